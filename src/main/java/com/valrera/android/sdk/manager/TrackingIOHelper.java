package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.sdk.utils.UnityNative;

public class TrackingIOHelper {

    /**
     * The attribution info kept by the app: "channel,activationTime".
     */
    public static String getMVTPromotionInfo() {
        return ChannelTools.getChannel() + "," + UnityNative.getActiveTTL();
    }
}
