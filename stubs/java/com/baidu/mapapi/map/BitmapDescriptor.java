// Stand-in for the Baidu map SDK (com.baidu.mapapi; not on any registry, and a native map renderer):
// a marker icon, holding only the drawable resource id it was made from.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
