// Stand-in for the AVOS Cloud (LeanCloud) analytics SDK, which is not served here: it only logs.
package com.avos.avoscloud;

import android.content.Context;
import android.util.Log;

/**
 * Each call only writes a debug log line; nothing is recorded or uploaded as the real SDK does.
 */
public class AVAnalytics {

    private static final String TAG = "AVAnalytics";

    public static void onResume(Context context) {
        Log.d(TAG, "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String event) {
        Log.d(TAG, "onEvent " + event);
    }

    public static void onEvent(Context context, String event, String label) {
        Log.d(TAG, "onEvent " + event + " " + label);
    }
}
