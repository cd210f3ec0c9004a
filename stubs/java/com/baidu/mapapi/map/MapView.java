/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/**
 * A plain view for the map: a light background with each marker drawn as a dot around the
 * camera's centre.
 */
public class MapView extends View {

    private static final int BACKGROUND = Color.rgb(0xEE, 0xEB, 0xE3);

    private final BaiduMap map;
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean scaleControlShown = true;
    private boolean zoomControlsShown = true;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        markerPaint.setColor(Color.rgb(0xE0, 0x40, 0x30));
    }

    /**
     * No scale bar is drawn here; the wish is only kept.
     */
    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }

    /**
     * No zoom buttons are drawn here; the wish is only kept.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onPause() {
    }

    public void onResume() {
        invalidate();
    }

    public void onDestroy() {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(BACKGROUND);
        MapStatus status = map.getMapStatus();
        LatLng centre = status.getTarget();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Pixels per degree for a 256 px world at this zoom.
        double scale = 256.0 * Math.pow(2, status.getZoom()) / 360.0;
        List<Marker> markers = map.getMarkers();
        for (Marker marker : markers) {
            LatLng position = marker.getPosition();
            float x = cx;
            float y = cy;
            if (position != null && centre != null) {
                x = (float) (cx + (position.longitude - centre.longitude) * scale);
                y = (float) (cy - (position.latitude - centre.latitude) * scale);
            }
            canvas.drawCircle(x, y, 8f, markerPaint);
        }
    }
}
