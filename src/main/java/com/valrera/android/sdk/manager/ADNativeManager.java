package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.AdError;
import com.anythink.nativead.api.ATNative;
import com.anythink.nativead.api.ATNativeNetworkListener;
import com.anythink.nativead.api.NativeAd;

/**
 * Keeps one native ad loaded for the reward popup.
 */
public class ADNativeManager {
    public static final int NATIVE_AD_HEIGHT = 300;
    private static final ADNativeManager instance = new ADNativeManager();
    private ATNative atNative;

    public static ADNativeManager getInstance() {
        return instance;
    }

    /**
     * The loaded native ad, or null when none is loaded yet; either way the next one loads.
     */
    public NativeAd getNativeAd(Activity activity, int sourceId) {
        if (activity == null) {
            return null;
        }
        if (atNative == null) {
            atNative = new ATNative(activity, AdID.getAdID(AdID.NATIVE_AD), new ATNativeNetworkListener() {
                @Override
                public void onNativeAdLoaded() {
                }

                @Override
                public void onNativeAdLoadFail(AdError adError) {
                }
            });
        }
        NativeAd nativeAd = atNative.getNativeAd();
        atNative.makeAdRequest();
        return nativeAd;
    }
}
