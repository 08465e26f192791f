package com.valrera.android.xsbusi.utils;

import android.util.Log;

import com.valrera.android.sdk.utils.UnityNative;

/**
 * Logs an SDK error and reports it as an event.
 */
public class XSSDKDebug {
    private static final String TAG = "XSSDKDebug";

    public static void onError(String tag) {
        Log.e(TAG, tag);
        UnityNative.OnEvent(tag);
    }

    public static void onError(String tag, Exception e) {
        Log.e(TAG, tag, e);
        UnityNative.OnEvent(tag + ":" + e);
    }
}
