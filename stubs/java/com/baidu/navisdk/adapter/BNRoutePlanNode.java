// Stand-in for the Baidu navigation SDK (com.baidu.navisdk; not on any registry, and a native navigation engine):
// a route end holding its coordinates; Serializable so it can travel in an Intent.
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {
    private final double longitude;
    private final double latitude;
    private final String name;
    private final String description;
    private final CoordinateType coordinateType;

    public enum CoordinateType {
        BD09LL
    }

    public BNRoutePlanNode(double longitude, double latitude, String name, String description, CoordinateType coordinateType) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
        this.description = description;
        this.coordinateType = coordinateType;
    }
}
