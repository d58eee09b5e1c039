// Stand-in for the load-more fork of Ultra Pull-To-Refresh (in.srain.cube:ptr-load-more), which is not
// served on Maven Central (the served ultra-ptr 1.0.11 has no load-more and is not used).
// Takes its single child as the content, puts a header above it and a footer below it, and moves
// all three by the finger distance: pull down to refresh, pull up (PtrHandler2) to load more.
// No animation: views jump to their place (the durations are only stored).
package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PtrFrameLayout extends ViewGroup {

    // states handed to onStatusChange (PtrClassicFrameLayout shows them as text)
    protected static final int STATUS_IDLE = 0;
    protected static final int STATUS_PULL_DOWN = 1;
    protected static final int STATUS_RELEASE_TO_REFRESH = 2;
    protected static final int STATUS_REFRESHING = 3;
    protected static final int STATUS_PULL_UP = 4;
    protected static final int STATUS_LOADING = 5;

    private View mContent;
    private View mHeaderView;
    private View mFooterView;
    private PtrHandler mPtrHandler;
    private float mRatioOfHeaderHeightToRefresh = 1.2f;
    private int mDurationToClose = 200;
    private int mDurationToCloseHeader = 1000;
    private boolean mPullToRefresh = false;
    private boolean mKeepHeaderWhenRefresh = true;
    private int mStatus = STATUS_IDLE;
    private int mOffset; // > 0: header pulled into view, < 0: footer pulled into view
    private int mDragging; // 1: pulling down, -1: pulling up, 0: the content has the gesture
    private float mDownY;
    private final int mTouchSlop;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected void setHeaderView(View header) {
        mHeaderView = header;
    }

    protected void setFooterView(View footer) {
        mFooterView = footer;
    }

    /**
     * Hook that exists only in this stub: the library reports refresh stages to PtrUIHandler
     * objects registered with addPtrUIHandler, not through a method a subclass overrides.
     */
    protected void onStatusChange(int status) {
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatioOfHeaderHeightToRefresh = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setDurationToCloseHeader(int duration) {
        mDurationToCloseHeader = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keepOrNot) {
        mKeepHeaderWhenRefresh = keepOrNot;
    }

    public void setPtrHandler(PtrHandler ptrHandler) {
        mPtrHandler = ptrHandler;
    }

    // 结束刷新或加载更多，头部/底部收回
    public final void refreshComplete() {
        moveTo(0);
        setStatus(STATUS_IDLE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        if (mHeaderView != null) {
            addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        if (mFooterView != null) {
            addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = mContent == null ? 0 : mContent.getMeasuredWidth();
        int height = height(mContent);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    private void layoutChildren() {
        int left = getPaddingLeft();
        int top = getPaddingTop() + mOffset;
        place(mHeaderView, left, top - height(mHeaderView));
        place(mContent, left, top);
        place(mFooterView, left, top + height(mContent));
    }

    private static void place(View view, int left, int top) {
        if (view != null) {
            view.layout(left, top, left + view.getMeasuredWidth(), top + view.getMeasuredHeight());
        }
    }

    private static int height(View view) {
        return view == null ? 0 : view.getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        // The library also hands the gesture straight on when the layout is disabled (isEnabled()
        // false). This stub never checks isEnabled, so it still pulls after setEnabled(false) and
        // steps aside only when there is no content or no handler.
        if (mContent == null || mPtrHandler == null) {
            return super.dispatchTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                mDragging = 0;
                super.dispatchTouchEvent(e);
                return true; // keep getting the rest of the gesture
            case MotionEvent.ACTION_MOVE:
                float dy = e.getY() - mDownY;
                if (mDragging == 0) {
                    if (mStatus != STATUS_IDLE || Math.abs(dy) < mTouchSlop) {
                        break;
                    }
                    if (dy > 0 && mPtrHandler.checkCanDoRefresh(this, mContent, mHeaderView)) {
                        mDragging = 1;
                    } else if (dy < 0 && mPtrHandler instanceof PtrHandler2
                            && ((PtrHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooterView)) {
                        mDragging = -1;
                    } else {
                        mDownY = e.getY(); // the content scrolls; check again from here
                        break;
                    }
                    // 拖动归本控件：取消内容（ListView）的按下/滚动
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                    MotionEvent cancel = MotionEvent.obtain(e);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                // The offset is the raw finger distance. The library divides the distance by a
                // resistance factor (setResistance), so there the header moves more slowly than
                // the finger.
                onDrag(mDragging > 0 ? Math.max(0, (int) dy) : Math.min(0, (int) dy));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging != 0) {
                    mDragging = 0;
                    onRelease();
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(e);
    }

    private void onDrag(int offset) {
        moveTo(offset);
        if (mStatus == STATUS_REFRESHING || mStatus == STATUS_LOADING) {
            return; // already started (pull-to-refresh mode)
        }
        if (mDragging > 0) {
            boolean past = offset >= height(mHeaderView) * mRatioOfHeaderHeightToRefresh;
            if (past && mPullToRefresh) {
                startRefresh();
            } else {
                setStatus(past ? STATUS_RELEASE_TO_REFRESH : STATUS_PULL_DOWN);
            }
        } else {
            if (-offset >= height(mFooterView) && mPullToRefresh) {
                startLoadMore();
            } else {
                setStatus(STATUS_PULL_UP);
            }
        }
    }

    private void onRelease() {
        if (mStatus == STATUS_RELEASE_TO_REFRESH) {
            startRefresh();
        } else if (mStatus == STATUS_PULL_UP && -mOffset >= height(mFooterView)) {
            startLoadMore();
        } else if (mStatus == STATUS_REFRESHING || mStatus == STATUS_LOADING) {
            settle();
        } else {
            moveTo(0); // spring back
            setStatus(STATUS_IDLE);
        }
    }

    private void startRefresh() {
        setStatus(STATUS_REFRESHING);
        if (mDragging == 0) {
            settle();
        }
        mPtrHandler.onRefreshBegin(this);
    }

    private void startLoadMore() {
        setStatus(STATUS_LOADING);
        if (mDragging == 0) {
            settle();
        }
        ((PtrHandler2) mPtrHandler).onLoadMoreBegin(this);
    }

    // while refreshing the header stays (if kept), while loading the footer stays
    private void settle() {
        if (mStatus == STATUS_REFRESHING) {
            moveTo(mKeepHeaderWhenRefresh ? height(mHeaderView) : 0);
        } else if (mStatus == STATUS_LOADING) {
            moveTo(-height(mFooterView));
        }
    }

    private void moveTo(int offset) {
        if (offset != mOffset) {
            mOffset = offset;
            layoutChildren();
            invalidate();
        }
    }

    private void setStatus(int status) {
        if (status != mStatus) {
            mStatus = status;
            onStatusChange(status);
        }
    }
}
