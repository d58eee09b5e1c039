// Stand-in for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube:ptr-load-more), which is not
// served on Maven Central.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler2 extends PtrDefaultHandler implements PtrHandler2 {

    // 内容已滚到底部（不能再向下滚）时才能上拉加载更多
    @Override
    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }
}
