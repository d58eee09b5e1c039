/*
 * Turns one driving route into map overlay options for the base overlay manager. setData stores
 * the route, and buildOverlayOptions reads whatever route is stored at the moment it is called. It
 * returns a start marker, a terminal marker and one polyline through all step points. Clicks on
 * markers and lines are left unhandled.
 */
package com.callevel.tourism.overlay;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车路线图层：起点、终点两个标记，加一条经过路线各步骤点的折线
 */
public class MapOverlayManager extends MapOverlayManager2 {
    private DrivingRouteLine routeLine = null;

    public MapOverlayManager(BaiduMap map) {
        super(map);
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    @Override
    public List<OverlayOptions> buildOverlayOptions() {
        // No route set yet, so there is nothing to build and the result is null rather than an
        // empty list.
        if (routeLine == null) {
            return null;
        }
        // The order is fixed: start marker at index 0, terminal marker at 1, polyline last.
        List<OverlayOptions> options = new ArrayList<OverlayOptions>();
        // 起点、终点
        options.add(new MarkerOptions().position(routeLine.getStarting().getLocation())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.presence_online)));
        options.add(new MarkerOptions().position(routeLine.getTerminal().getLocation())
                .icon(BitmapDescriptorFactory.fromResource(android.R.drawable.presence_busy)));
        // 路线
        List<LatLng> points = new ArrayList<LatLng>();
        // Way points are appended step by step in route order, so steps with 3 and 4 points give
        // one polyline of 7 points.
        for (DrivingRouteLine.DrivingStep step : routeLine.getAllStep()) {
            points.addAll(step.getWayPoints());
        }
        options.add(new PolylineOptions().points(points));
        return options;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns false for every marker, so nothing here handles the click; the polyline handler
        // below does the same.
        return false;
    }

    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
