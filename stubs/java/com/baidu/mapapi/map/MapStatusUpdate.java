/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

/**
 * A change of the map camera: here always a jump to one MapStatus.
 */
public final class MapStatusUpdate {

    private final MapStatus mapStatus;

    MapStatusUpdate(MapStatus mapStatus) {
        this.mapStatus = mapStatus;
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }
}
