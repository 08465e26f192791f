// Stand-in for the ad network SDK's NativeAd: renders its plain texts through the app's renderer into the
// ATNativeAdView; no tracking, so prepare, onResume, onPause and destory do nothing.
package com.anythink.nativead.api;

import android.view.View;

import com.anythink.nativead.unitgroup.api.CustomNativeAd;

public class NativeAd {
    private final CustomNativeAd ad;
    private final int networkFirmId;

    NativeAd(CustomNativeAd ad, int networkFirmId) {
        this.ad = ad;
        this.networkFirmId = networkFirmId;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public void renderAdView(ATNativeAdView view, ATNativeAdRenderer renderer) {
        view.removeAllViews();
        View adView = renderer.createView(view.getContext(), networkFirmId);
        renderer.renderAdView(adView, ad);
        view.addView(adView);
    }

    public void prepare(ATNativeAdView view) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void destory() {
    }
}
