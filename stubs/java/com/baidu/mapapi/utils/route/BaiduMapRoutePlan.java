/*
 * Stand-in for the map renderer SDK. This is a stand-in, not the real SDK: it draws no map
 * tiles and talks to no server; it only keeps what the app hands to it so a run can read it.
 */
package com.baidu.mapapi.utils.route;

import android.content.ActivityNotFoundException;
import android.content.Context;

/**
 * Opens a route in the map app.
 */
public class BaiduMapRoutePlan {

    private BaiduMapRoutePlan() {
    }

    /**
     * No map app is installed here, so this always throws.
     *
     * @throws ActivityNotFoundException always: there is no map app to open the route
     */
    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context)
            throws ActivityNotFoundException {
        throw new ActivityNotFoundException("no map app is installed to show the transit route");
    }
}
