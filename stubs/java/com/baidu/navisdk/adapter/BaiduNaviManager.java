// Stand-in for the Baidu navigation SDK (com.baidu.navisdk; not on any registry, and a native navigation engine):
// init() reports success and launchNavigator() jumps straight to the navigator (or reports a failed route plan while
// the system property baidu.navi.routePlanFails is "true", as with no route or no network), both on the main looper. When the
// guide view is created (BNRouteGuideManager.onCreate) the device reports its position fix to the launch's event
// listener as guidance event 5 (located); no other guidance (roads, distances) is made up.
package com.baidu.navisdk.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class BaiduNaviManager {
    private static final BaiduNaviManager instance = new BaiduNaviManager();
    private static boolean naviInited = false;
    private NavEventListener eventListener;

    public interface NaviInitListener {
        void onAuthResult(int status, String msg);

        void initStart();

        void initSuccess();

        void initFailed();
    }

    public interface TTSPlayStateListener {
        void playEnd();

        void playStart();
    }

    public interface NavEventListener {
        void onCommonEventCall(int what, int arg1, int arg2, Bundle bundle);
    }

    public interface RoutePlanListener {
        void onJumpToNavigator();

        void onRoutePlanFailed();
    }

    private BaiduNaviManager() {
    }

    public static BaiduNaviManager getInstance() {
        return instance;
    }

    public static boolean isNaviInited() {
        return naviInited;
    }

    public void init(Activity activity, String sdcardRootPath, String appFolderName, final NaviInitListener listener,
                     BNOuterTTSPlayerCallback ttsCallback, Handler ttsHandler, TTSPlayStateListener ttsStateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.initStart();
                listener.onAuthResult(0, "");
                naviInited = true;
                listener.initSuccess();
            }
        });
    }

    public boolean launchNavigator(Activity activity, List<BNRoutePlanNode> nodes, int preference, boolean isGPSNav,
                                   final RoutePlanListener listener, NavEventListener eventListener) {
        this.eventListener = eventListener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (Boolean.getBoolean("baidu.navi.routePlanFails")) listener.onRoutePlanFailed();
                else listener.onJumpToNavigator();
            }
        });
        return true;
    }

    void guideStarted() {
        final NavEventListener listener = eventListener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onCommonEventCall(5, 0, 0, null);
                }
            });
        }
    }
}
