/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.utils;

import android.content.Context;
import android.util.Log;

/**
 * Helps to get the map app.
 */
public class OpenClientUtil {

    private static final String TAG = "OpenClientUtil";

    private OpenClientUtil() {
    }

    /**
     * No map app can be fetched here, so this only logs.
     */
    public static void getLatestBaiduMapApp(Context context) {
        Log.i(TAG, "no map app can be fetched here");
    }
}
