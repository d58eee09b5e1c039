package com.callevel.tourism.util;

import com.c.a.a_2;

public class InstanceHolder {
    private static a_2 instance;

    public static a_2 getInstance() {
        // Creates an a_2 on the first call and returns the stored object on later calls.
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }
}
