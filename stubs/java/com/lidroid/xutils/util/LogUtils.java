// Stand-in for xUtils 2's LogUtils (com.lidroid.xutils), which no registry serves (not on Maven Central).
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    /**
     * Every message goes under this fixed tag here, while xUtils 2 builds the tag from the calling
     * class, method and line.
     */
    private static final String TAG = "xUtils";

    public static void e(String content) {
        Log.e(TAG, content);
    }

    public static void e(String content, Throwable tr) {
        Log.e(TAG, content, tr);
    }

    public static void i(String content) {
        Log.i(TAG, content);
    }
}
