/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A point marker made from MarkerOptions.
 */
public final class Marker extends Overlay {

    private final String title;
    private final LatLng position;
    private final BitmapDescriptor icon;

    Marker(MarkerOptions options) {
        this.title = options.title;
        this.position = options.position;
        this.icon = options.icon;
        this.zIndex = options.zIndex;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
