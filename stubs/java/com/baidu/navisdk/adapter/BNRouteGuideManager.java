// Stand-in for the Baidu navigation SDK (com.baidu.navisdk; not on any registry, and a native navigation engine):
// onCreate returns a plain TextView in place of the guidance view and starts guidance (BaiduNaviManager reports
// the position fix to the navigation's event listener); the lifecycle calls do nothing.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.View;
import android.widget.TextView;

public class BNRouteGuideManager {
    private static final BNRouteGuideManager instance = new BNRouteGuideManager();

    public interface OnNavigationListener {
        void onNaviGuideEnd();
    }

    private BNRouteGuideManager() {
    }

    public static BNRouteGuideManager getInstance() {
        return instance;
    }

    public View onCreate(Activity activity, OnNavigationListener listener) {
        TextView view = new TextView(activity);
        view.setText("路线引导");
        BaiduNaviManager.getInstance().guideStarted();
        return view;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onBackPressed(boolean isLastPage) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
}
