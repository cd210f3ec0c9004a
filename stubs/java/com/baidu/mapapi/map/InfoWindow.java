/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A bubble shown above a point of the map.
 */
public class InfoWindow {

    private final BitmapDescriptor bitmapDescriptor;
    private final LatLng position;
    private final int yOffset;
    private final OnInfoWindowClickListener listener;

    public InfoWindow(BitmapDescriptor bitmapDescriptor, LatLng position, int yOffset,
                      OnInfoWindowClickListener listener) {
        this.bitmapDescriptor = bitmapDescriptor;
        this.position = position;
        this.yOffset = yOffset;
        this.listener = listener;
    }

    public BitmapDescriptor getBitmapDescriptor() {
        return bitmapDescriptor;
    }

    public LatLng getPosition() {
        return position;
    }

    public int getYOffset() {
        return yOffset;
    }

    public OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return listener;
    }

    /**
     * Told when the bubble is tapped.
     */
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }
}
