/*
 * Stand-in for the push service client. This is a stand-in, not the real SDK: no push
 * connection is made; it only remembers whether push is stopped, and names the broadcasts and
 * extras with which the service hands a push to the app.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Entry point of the push service. Here it keeps the stopped state in memory.
 */
public class JPushInterface {

    /** Broadcast to the app for a custom message: its text in EXTRA_MESSAGE, its JSON in EXTRA_EXTRA. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Broadcast to the app when its notification is tapped: the JSON in EXTRA_EXTRA. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String TAG = "JPushInterface";

    private static boolean debugMode;
    private static boolean pushStopped;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /**
     * Starts the (absent) push service: push counts as running afterwards.
     */
    public static void init(Context context) {
        pushStopped = false;
        log("init");
    }

    public static void stopPush(Context context) {
        pushStopped = true;
        log("stopPush");
    }

    public static void resumePush(Context context) {
        pushStopped = false;
        log("resumePush");
    }

    /**
     * Whether stopPush was called last (true) or init/resumePush (false).
     */
    public static boolean isPushStopped(Context context) {
        return pushStopped;
    }

    private static void log(String message) {
        if (debugMode) {
            Log.d(TAG, message);
        }
    }
}
