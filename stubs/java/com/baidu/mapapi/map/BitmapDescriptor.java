/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * An image for the map (a marker icon or an info window), held as a Bitmap.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Frees the bitmap; calling it again does nothing.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
