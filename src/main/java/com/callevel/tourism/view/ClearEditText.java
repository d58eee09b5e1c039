/*
 * EditText that shows a clear icon in its right compound-drawable slot and empties itself when a
 * tap is released over that slot. updateClearIcon is the single rule for the icon. It runs after
 * every text change, on every focus change and once at construction. The left, top and bottom
 * drawables are always kept as they are.
 */
package com.callevel.tourism.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends EditText {

    private Drawable clearIcon;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables uses the drawable's own bounds, so they are set once here to its
        // intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // A new view is not focused, so this first call leaves the right slot empty, replacing any
        // right drawable set in the layout.
        updateClearIcon();
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1],
                isFocused() && length() > 0 ? clearIcon : null, drawables[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Evaluated before super.onTouchEvent, so it reads the slot as it stood during the tap.
        // Example: with width 600, right padding 20 and an icon 48 wide, a release at x ≥ 532
        // counts, which includes the padding strip.
        boolean onIcon = event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width();
        boolean handled = super.onTouchEvent(event);
        // 抬起的位置落在清除图标上时清空
        if (onIcon) {
            // Clearing triggers afterTextChanged, which hides the icon again through
            // updateClearIcon.
            setText("");
        }
        return handled;
    }
}
