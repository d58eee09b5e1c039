// Stand-in for the Baidu navigation SDK (com.baidu.navisdk; not on any registry, and a native navigation engine):
// the settings are only stored.
package com.baidu.navisdk.adapter;

import android.os.Bundle;

public class BNaviSettingManager {
    private static int showTotalRoadConditionBar;
    private static int voiceMode;
    private static int realRoadCondition;
    private static boolean isAutoQuitWhenArrived;
    private static Bundle naviSdkParam;

    public static void setShowTotalRoadConditionBar(int mode) {
        showTotalRoadConditionBar = mode;
    }

    public static void setVoiceMode(int mode) {
        voiceMode = mode;
    }

    public static void setRealRoadCondition(int mode) {
        realRoadCondition = mode;
    }

    public static void setIsAutoQuitWhenArrived(boolean autoQuit) {
        isAutoQuitWhenArrived = autoQuit;
    }

    public static void setNaviSdkParam(Bundle param) {
        naviSdkParam = param;
    }
}
