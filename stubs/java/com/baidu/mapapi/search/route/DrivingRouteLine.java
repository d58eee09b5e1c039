// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search; not on any registry, and it asks a route server):
// a straight route from start to end, cut into a few steps at evenly interpolated points.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteLine extends RouteLine<DrivingRouteLine.DrivingStep> {
    private static final int STEPS = 4;

    DrivingRouteLine(LatLng from, LatLng to) {
        super(RouteNode.location(from), RouteNode.location(to), steps(from, to), distance(from, to));
    }

    private static List<DrivingStep> steps(LatLng from, LatLng to) {
        List<DrivingStep> steps = new ArrayList<>();
        LatLng last = from;
        for (int i = 1; i <= STEPS; i++) {
            LatLng next = i == STEPS ? to : new LatLng(from.latitude + (to.latitude - from.latitude) * i / STEPS,
                    from.longitude + (to.longitude - from.longitude) * i / STEPS);
            steps.add(new DrivingStep(last, next));
            last = next;
        }
        return steps;
    }

    // Rough straight-line length in metres (flat-earth approximation).
    private static int distance(LatLng from, LatLng to) {
        double dLat = Math.toRadians(to.latitude - from.latitude);
        double dLng = Math.toRadians(to.longitude - from.longitude) * Math.cos(Math.toRadians((from.latitude + to.latitude) / 2));
        return (int) Math.round(6371000 * Math.sqrt(dLat * dLat + dLng * dLng));
    }

    public static class DrivingStep {
        private final List<LatLng> wayPoints = new ArrayList<>();

        DrivingStep(LatLng entrance, LatLng exit) {
            wayPoints.add(entrance);
            wayPoints.add(exit);
        }

        public List<LatLng> getWayPoints() {
            return wayPoints;
        }
    }
}
