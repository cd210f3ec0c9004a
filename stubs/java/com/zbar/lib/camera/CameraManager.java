/*
 * Stand-in for the camera access of the bar code scanner. This is a stand-in, not the real
 * library: there is no camera here; it only remembers the context it was given.
 */
package com.zbar.lib.camera;

import android.content.Context;

/**
 * Holds the one camera manager of the app.
 */
public final class CameraManager {

    private static CameraManager cameraManager;

    private final Context context;

    private CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Creates the manager once; later calls keep the first one.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    /**
     * The manager made by init, or null before init.
     */
    public static CameraManager get() {
        return cameraManager;
    }

    public Context getContext() {
        return context;
    }
}
