/*
 * The ad SDK calls createView for a blank native_ad_item view, then renderAdView to fill its title
 * and description text views from the loaded ad.
 */
package com.valrera.android.sdk.manager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdRenderer;
import com.anythink.nativead.unitgroup.api.CustomNativeAd;
import com.valrera.android.sdk.R;

/**
 * Draws a native ad's title and text into the native_ad_item layout.
 */
public class NativeRender implements ATNativeAdRenderer<CustomNativeAd> {
    private final Context context;

    public NativeRender(Context context) {
        this.context = context;
    }

    @Override
    public View createView(Context ctx, int networkFirmId) {
        // Inflates with the constructor's context rather than ctx and with no parent, so the SDK
        // places the view. networkFirmId is ignored, so every network gets the same layout.
        return LayoutInflater.from(context).inflate(R.layout.native_ad_item, null);
    }

    @Override
    public void renderAdView(View view, CustomNativeAd ad) {
        ((TextView) view.findViewById(R.id.tv_ad_title)).setText(ad.getTitle());
        ((TextView) view.findViewById(R.id.tv_ad_desc)).setText(ad.getDescriptionText());
    }
}
