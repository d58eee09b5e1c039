/*
 * Custom AdapterView that lays every adapter item side by side and scrolls by shifting the
 * children themselves rather than calling scrollTo. onLayout rebuilds all children from the
 * adapter on every pass, reusing the previous child at the same index as convertView. It then
 * reapplies scrollOffset through moveBy. Touch handling tells drags from taps: drags move the
 * content through moveBy, and taps are mapped to a child and reported with performItemClick.
 */
package com.callevel.tourism.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向列表：把 adapter 的全部 item 从左到右排开(宽度自适应，高度占满)，手指拖动横向滚动，
 * 点击 item 回调 OnItemClickListener(parent 为本控件)。item 数量不多(首页分类)，不做回收。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Kept within 0 .. max(0, contentWidth - width); apart from resets, only moveBy changes it.
     */
    private int scrollOffset;// 已向左滚动的距离
    /**
     * Total laid-out width including left and right padding, set by onLayout.
     */
    private int contentWidth;
    /**
     * downX is where the gesture began, used for the slop test; lastX is the previous move
     * position, used for the per-move delta.
     */
    private float downX, lastX;
    private boolean dragging;
    private final int touchSlop;

    /**
     * Any data change or invalidation schedules a full relayout, and that relayout rebuilds all
     * children.
     */
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Unregistering stops changes in the old adapter from laying out this view again after
            // the switch.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // A new adapter always starts at the left edge. Old children are dropped, so none of them
        // is passed as convertView to the new adapter.
        scrollOffset = 0;
        removeAllViewsInLayout();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the default size; only the height is replaced below, and only when it is not
        // exact.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 高度不是固定值时，取第一个 item 的高度
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            // getChildAt(0) is null before the first layout; when a child exists, it is passed as
            // convertView.
            View child = adapter.getView(0, getChildAt(0), this);
            if (child.getLayoutParams() == null) {
                child.setLayoutParams(generateDefaultLayoutParams());
            }
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Example: an 80 px item with 10 px top and bottom padding gives 100 px; under AT_MOST
            // 90 the height becomes 90.
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Kept by index, so item i reuses the view that showed item i in the previous pass.
        List<View> oldChildren = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            oldChildren.add(getChildAt(i));
        }
        removeAllViewsInLayout();
        if (adapter == null) {
            return;
        }
        int childTop = getPaddingTop();
        int childHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, i < oldChildren.size() ? oldChildren.get(i) : null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            addViewInLayout(child, -1, params, true);
            // Width is left free so each item takes its own width; height is forced to the inner
            // height of this view.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
            // These positions ignore scrolling; the offset is applied afterwards by moveBy.
            child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + childHeight);
            x += child.getMeasuredWidth();
        }
        contentWidth = x + getPaddingRight();
        // 数据变少时滚动距离可能超出内容，先复位再按新内容限制
        int offset = scrollOffset;
        scrollOffset = 0;
        // Example: scrolled by 700 px, the data shrinks to 900 px of content in a 400 px view.
        // moveBy(700) clamps to 500, and all children shift 500 px left.
        moveBy(offset);
    }

    /**
     * 横向滚动 dx(正数向左)，限制在内容范围内。
     */
    private void moveBy(int dx) {
        int maxOffset = Math.max(0, contentWidth - getWidth());
        // Example: offset 100 with a maximum of 600. dx 50 gives 150 and moves the children 50 px
        // left; dx -200 clamps to 0 and moves them 100 px right.
        int target = Math.max(0, Math.min(maxOffset, scrollOffset + dx));
        int delta = target - scrollOffset;
        if (delta == 0) {
            return;
        }
        scrollOffset = target;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(-delta);
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // item 自己可点击时，横向拖动超过阈值后由本控件接管
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A DOWN always passes through here, even when a child will consume it, so the
                // slop test also works over clickable items.
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                    lastX = ev.getX();
                    // Intercepting sends CANCEL to the child and routes later moves to
                    // onTouchEvent with dragging already true. lastX was just reset, so the first
                    // drag delta is measured from this point.
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag();
                }
                if (dragging) {
                    // lastX - x is positive when the finger moves left, which scrolls the content
                    // left: a move from 300 to 280 gives moveBy(20).
                    moveBy((int) (lastX - ev.getX()));
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Reached only when no child consumed the gesture; a release that never
                    // crossed the slop counts as an item click.
                    clickChildAt((int) ev.getX(), (int) ev.getY());
                }
                dragging = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        // Returning true keeps the whole gesture here, even over empty space.
        return true;
    }

    private void startDrag() {
        dragging = true;
        if (getParent() != null) {
            // Stops an enclosing scrolling parent from taking over the rest of this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void clickChildAt(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child bounds already include the scroll shift, so the test uses on-screen
            // coordinates. Children are added in adapter order, so index i is also the adapter
            // position.
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                performItemClick(child, i, adapter.getItemId(i));
                return;
            }
        }
    }
}
