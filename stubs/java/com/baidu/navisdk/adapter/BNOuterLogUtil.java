// Stand-in for the Baidu navigation SDK (com.baidu.navisdk; not on any registry, and a native navigation engine):
// the log switch is only stored.
package com.baidu.navisdk.adapter;

public class BNOuterLogUtil {
    private static boolean logSwitcher;

    public static void setLogSwitcher(boolean on) {
        logSwitcher = on;
    }
}
