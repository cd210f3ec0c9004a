/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.util.Log;

/**
 * Start-up of the map library. Here it only notes that it ran.
 */
public class SDKInitializer {

    private static final String TAG = "SDKInitializer";

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "map stand-in initialized");
    }
}
