// Stand-in for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube:ptr-load-more), which is not
// served on Maven Central: the handler that can also load more.
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler2 extends PtrHandler {

    boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer);

    void onLoadMoreBegin(PtrFrameLayout frame);
}
