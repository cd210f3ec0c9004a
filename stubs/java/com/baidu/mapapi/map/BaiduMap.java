/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map model behind one MapView: its camera status, its markers and the shown info window.
 */
public class BaiduMap {

    /**
     * The status a new map starts with: a fixed centre at zoom 12.
     */
    private static final MapStatus DEFAULT_STATUS =
            new MapStatus.Builder().target(new LatLng(39.915, 116.404)).zoom(12f).build();

    private final MapView mapView;
    private final List<Marker> markers = new ArrayList<Marker>();
    private MapStatus mapStatus = DEFAULT_STATUS;
    private InfoWindow infoWindow;
    private OnMarkerClickListener onMarkerClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * Moves the camera to the update's status. A null update or status is ignored.
     */
    public void setMapStatus(MapStatusUpdate update) {
        if (update == null || update.getMapStatus() == null) {
            return;
        }
        mapStatus = update.getMapStatus();
        mapView.invalidate();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    /**
     * Adds the overlay the options describe and returns it (a Marker for MarkerOptions).
     */
    public Overlay addOverlay(OverlayOptions options) {
        if (options == null) {
            return null;
        }
        Overlay overlay = options.createOverlay();
        if (overlay instanceof Marker) {
            markers.add((Marker) overlay);
        }
        mapView.invalidate();
        return overlay;
    }

    /**
     * The markers in the order they were added.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<Marker>(markers));
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    /**
     * Stands for the user's tap on the marker: calls the marker click listener.
     *
     * @return what the listener returned, or false without a listener
     */
    public boolean performMarkerClick(Marker marker) {
        if (onMarkerClickListener == null) {
            return false;
        }
        return onMarkerClickListener.onMarkerClick(marker);
    }

    /**
     * Shows the info window, replacing the one shown before.
     */
    public void showInfoWindow(InfoWindow infoWindow) {
        this.infoWindow = infoWindow;
        mapView.invalidate();
    }

    /**
     * The info window shown last, or null.
     */
    public InfoWindow getInfoWindow() {
        return infoWindow;
    }

    /**
     * Told when a marker is tapped; returning true marks the tap as handled.
     */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
