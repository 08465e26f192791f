// Stand-in for the ad network SDK's native ad loader: no network. makeAdRequest() makes a text-only ad
// ("Ad <placementId>") 1000 ms later on the main looper (empty placement: fails with "4001").
package com.anythink.nativead.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.AdError;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class ATNative {
    private final String placementId;
    private final ATNativeNetworkListener listener;
    private NativeAd loaded;

    public ATNative(Context context, String placementId, ATNativeNetworkListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void makeAdRequest() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onNativeAdLoadFail(new AdError("4001", "no fill"));
                    return;
                }
                CustomNativeAd ad = new CustomNativeAd("Ad " + placementId, "Stand-in native ad");
                loaded = new NativeAd(ad, new ATAdInfo(placementId, "").getNetworkFirmId());
                if (listener != null) listener.onNativeAdLoaded();
            }
        }, 1000);
    }

    /** The loaded ad, handed out once; null when none is loaded. */
    public NativeAd getNativeAd() {
        NativeAd ad = loaded;
        loaded = null;
        return ad;
    }
}
