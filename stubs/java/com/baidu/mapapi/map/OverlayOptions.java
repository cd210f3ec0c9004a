/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

/**
 * Describes an overlay before it is added to the map.
 */
public abstract class OverlayOptions {

    OverlayOptions() {
    }

    /**
     * Makes the overlay these options describe.
     */
    abstract Overlay createOverlay();
}
