/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

/**
 * The start, the end and the strategy of a route to open in the map app.
 */
public class RouteParaOption {

    LatLng startPoint;
    String startName;
    LatLng endPoint;
    String endName;
    EBusStrategyType busStrategyType = EBusStrategyType.bus_recommend_way;

    public RouteParaOption() {
    }

    public RouteParaOption startPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RouteParaOption startName(String startName) {
        this.startName = startName;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteParaOption endName(String endName) {
        this.endName = endName;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType busStrategyType) {
        this.busStrategyType = busStrategyType;
        return this;
    }

    /**
     * How a transit route is chosen.
     */
    public enum EBusStrategyType {
        bus_recommend_way,
        bus_time_first,
        bus_transfer_little,
        bus_walk_little,
        bus_no_subway
    }
}
