// Stand-in for the Baidu route search SDK (com.baidu.mapapi.search; not on any registry, and it asks a route server):
// a route holding its start and end nodes, its steps and its length in metres.
package com.baidu.mapapi.search.core;

import java.util.List;

public class RouteLine<T> {
    private final RouteNode starting;
    private final RouteNode terminal;
    private final List<T> steps;
    private final int distance;

    protected RouteLine(RouteNode starting, RouteNode terminal, List<T> steps, int distance) {
        this.starting = starting;
        this.terminal = terminal;
        this.steps = steps;
        this.distance = distance;
    }

    public RouteNode getStarting() {
        return starting;
    }

    public RouteNode getTerminal() {
        return terminal;
    }

    public List<T> getAllStep() {
        return steps;
    }

    public int getDistance() {
        return distance;
    }
}
