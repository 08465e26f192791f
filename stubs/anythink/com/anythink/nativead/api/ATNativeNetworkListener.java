// Stand-in for the ad network SDK's native load listener: the callbacks that the stand-in ATNative makes.
package com.anythink.nativead.api;

import com.anythink.core.api.AdError;

public interface ATNativeNetworkListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
