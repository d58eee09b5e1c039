/*
 * Subclass of PtrClassicFrameLayout that adds no behaviour and only forwards its constructors.
 */
package com.callevel.tourism.view;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * 首页用的下拉刷新/上拉加载布局，行为同 PtrClassicFrameLayout。
 */
public class PtrClassicRefreshLayout extends PtrClassicFrameLayout {

    public PtrClassicRefreshLayout(Context context) {
        super(context);
    }

    /**
     * Needed for inflation from XML layouts, which supply the attribute set.
     */
    public PtrClassicRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
