// Stand-in for the Baidu map SDK (com.baidu.mapapi; not on any registry, and a native map renderer):
// initialising does nothing; the coordinate type is only stored.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static CoordType coordType = CoordType.BD09LL;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
