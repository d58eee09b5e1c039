// Stand-in for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube:ptr-load-more), which is not
// served on Maven Central.
package in.srain.cube.views.ptr;

import android.view.View;

public abstract class PtrDefaultHandler implements PtrHandler {

    // 内容已滚到顶部（不能再向上滚）时才能下拉刷新
    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }
}
