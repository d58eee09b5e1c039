// Stand-in for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube:ptr-load-more), which is not
// served on Maven Central (the served ultra-ptr 1.0.11 has no load-more and is not used).
package in.srain.cube.views.ptr;

import android.view.View;

public interface PtrHandler {

    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
