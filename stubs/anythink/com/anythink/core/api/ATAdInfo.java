// Stand-in for the ad network SDK's ATAdInfo: fixed values instead of a real network's answer; the placement id
// and the "user_custom_data" of the load that made the ad are kept as given.
package com.anythink.core.api;

public class ATAdInfo {
    private final String placementId;
    private final String customData;

    public ATAdInfo(String placementId, String customData) {
        this.placementId = placementId;
        this.customData = customData;
    }

    public double getEcpm() {
        return 10.0;
    }

    public String getAdsourceId() {
        return "1";
    }

    public String getRewardUserCustomData() {
        return customData;
    }

    public int getNetworkFirmId() {
        return 1;
    }

    public String getNetworkPlacementId() {
        return placementId;
    }
}
