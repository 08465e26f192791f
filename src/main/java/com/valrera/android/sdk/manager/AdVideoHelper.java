package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.valrera.android.sdk.utils.UnityNative;

import java.lang.ref.WeakReference;

/**
 * Holds the game's main activity, on which the ads and popups show, and reports video plays.
 */
public class AdVideoHelper {
    public static WeakReference<Activity> mainActivity;
    private static final AdVideoHelper instance = new AdVideoHelper();

    public static AdVideoHelper getInstance() {
        return instance;
    }

    public void onVideoPlay(double ecpm) {
        UnityNative.OnEventString("VideoPlay", "{\"ecpm\":\"" + ecpm + "\"}");
    }
}
