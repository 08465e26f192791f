package com.valrera.android.sdk;

import android.util.Log;

import java.util.Map;

/**
 * The analytics sink: logs each event with its values.
 */
public class StatisticsHelper {
    private static final String TAG = "StatisticsHelper";

    public static void onEvent(String event) {
        Log.i(TAG, event);
    }

    public static void onEvent(String event, Map<String, Object> map) {
        Log.i(TAG, event + " " + map);
    }
}
