/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

/**
 * Something drawn on the map. addOverlay returns one; for MarkerOptions it is a Marker.
 */
public abstract class Overlay {

    int zIndex;

    Overlay() {
    }

    public int getZIndex() {
        return zIndex;
    }
}
