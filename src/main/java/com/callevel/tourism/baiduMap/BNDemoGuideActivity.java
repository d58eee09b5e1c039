/*
 * Hosts the route-guidance screen of the Baidu navigation SDK and keeps BNRouteGuideManager in
 * step with the activity lifecycle. onCreate registers the screen in the static
 * MapActivity.guideActivities list, shows the NaviEventHelper dialog and installs the view the
 * manager builds. Each later lifecycle callback is forwarded to the same manager singleton.
 * onDestroy releases the helper and takes the screen out of the list again.
 */
package com.callevel.tourism.baiduMap;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.baidu.navisdk.adapter.BNRouteGuideManager;
import com.callevel.tourism.activity.details.MapActivity;

/**
 * 导航界面：显示百度导航的路线引导视图（由MapActivity带着"routePlanNode"启动）
 */
public class BNDemoGuideActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is static and shared, so this add must stay paired with the remove in
        // onDestroy, or a closed screen would remain referenced.
        MapActivity.guideActivities.add(this);
        NaviEventHelper.getInstance().getDialog(this).show();
        View view = BNRouteGuideManager.getInstance().onCreate(this, new BNRouteGuideManager.OnNavigationListener() {
            @Override
            public void onNaviGuideEnd() {
                // Ending guidance closes the screen, which then runs onDestroy and its cleanup.
                finish();
            }
        });
        setContentView(view);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        BNRouteGuideManager.getInstance().onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        BNRouteGuideManager.getInstance().onPause();
    }
    
    @Override
    protected void onStop() {
        BNRouteGuideManager.getInstance().onStop();
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BNRouteGuideManager.getInstance().onDestroy();
        NaviEventHelper.getInstance().release();
        MapActivity.guideActivities.remove(this);
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BNRouteGuideManager.getInstance().onBackPressed(false);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BNRouteGuideManager.getInstance().onConfigurationChanged(newConfig);
    }
}
