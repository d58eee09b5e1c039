// Stand-in for the Baidu map SDK (com.baidu.mapapi; not on any registry, and a native map renderer):
// makes BitmapDescriptors; no bitmap is loaded.
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
