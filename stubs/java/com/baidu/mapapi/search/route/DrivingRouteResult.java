// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search; not on any registry, and it asks a route server):
// a successful result holding the one route the stand-in plans.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines = new ArrayList<>();

    DrivingRouteResult(DrivingRouteLine routeLine) {
        error = ERRORNO.NO_ERROR;
        routeLines.add(routeLine);
    }

    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
