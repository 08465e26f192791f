// Stand-in for the ad network SDK's interstitial ad: no network. load() makes the ad ready 1000 ms later on the
// main looper (empty placement: fails with "4001"); show() plays it: show and video start at once, then
// 5000 ms later video end and close; show() of an ad that is not ready gives a video error "4005".
package com.anythink.interstitial.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

public class ATInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object loadToken = new Object();
    private final String placementId;
    private ATInterstitialListener listener;
    private ATAdInfo ready;

    public ATInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onInterstitialAdLoadFail(new AdError("4001", "no fill"));
                    return;
                }
                ready = new ATAdInfo(placementId, "");
                if (listener != null) listener.onInterstitialAdLoaded();
            }
        }, loadToken, 1000);
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(handler.hasMessages(0, loadToken), isAdReady());
    }

    public void show(Activity activity) {
        final ATAdInfo info = ready;
        if (info == null) {
            if (listener != null) listener.onInterstitialAdVideoError(new AdError("4005", "ad not ready"));
            return;
        }
        ready = null;
        if (listener != null) listener.onInterstitialAdShow(info);
        if (listener != null) listener.onInterstitialAdVideoStart(info);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onInterstitialAdVideoEnd(info);
                if (listener != null) listener.onInterstitialAdClose(info);
            }
        }, 5000);
    }
}
