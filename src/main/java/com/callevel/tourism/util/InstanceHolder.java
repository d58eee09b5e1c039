package com.callevel.tourism.util;

import com.lidroid.xutils.HttpUtils;

public class InstanceHolder {
    private static HttpUtils instance;

    public static HttpUtils getInstance() {
        // Creates an HttpUtils on the first call and returns the stored object on later calls.
        if (instance == null) {
            instance = new HttpUtils();
        }
        return instance;
    }
}
