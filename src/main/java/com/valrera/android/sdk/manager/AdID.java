/*
 * Gives the placement id for each ad type key, letting a per-channel map replace the built-in
 * default. getAdID reads the current channel on every call, looks it up in the map for the
 * requested type, and falls back to the fixed constant when that channel has no entry. The maps
 * are public and mutable, so entries added at any time affect later lookups.
 */
package com.valrera.android.sdk.manager;

import com.valrera.android.sdk.utils.ChannelTools;

import java.util.HashMap;

public class AdID {


    public static final  String FULL_VIDEO="full_video";
    public static final  String REWARD_VIDEO="reward_video";
    public static final  String INTERSTITIAL="interstitial";
    public static final  String NATIVE_AD="native";
    public static final  String BANNER_AD="banner";


    private static final  String FULL_PLACEMENTID = "b60c8546fb7d12";

    private static final  String INTERSTITIAL_PLACEMENTID="b60c8546f18a0c";

    private static final  String BANNER_PLACEMENTID="b60c8546ebcaff";

    private static final  String REWARD_PLACEMENTID = "b60c8547063601";

    private static final  String REWARD_PLACEMENTID2 = "b60c8547013701";

    private static final  String NATIVE_PLACEMENTID = "b60c8546e5b909";


    /**
     * Returns the fixed second reward placement with no channel lookup.
     */
    public static String getReward2AdId(){
        return REWARD_PLACEMENTID2;
    }
    /**
     * Channel name to placement id; each type below has its own map, and all start empty.
     */
    public static HashMap<String, String> hashMapFull = new HashMap<>();//全屏广告

    public static HashMap<String, String> hashMapReward = new HashMap<>();//视频广告

    public static HashMap<String, String> hashMapInterstitial = new HashMap<>();

    public static HashMap<String, String> hashMapNative = new HashMap<>();

    public static HashMap<String, String> hashMapBanner = new HashMap<>();

    public static void init() {
    }

    /**
     * Unknown type keys return null. Comparing with id.equals means a null id throws.
     */
    public static String getAdID(String id) {
        // Read on every call, so a channel change takes effect on the next lookup.
        String ch = ChannelTools.getChannel();
        if (id.equals(FULL_VIDEO)) {
            // With no entry for the channel, the default is used; if the reward map maps that
            // channel to some id, that id is returned instead.
            if (hashMapFull.get(ch) == null) {
                return FULL_PLACEMENTID;
            }
            return hashMapFull.get(ch);
        }
        if (id.equals(REWARD_VIDEO)) {
            if (hashMapReward.get(ch) == null) {
                return REWARD_PLACEMENTID;
            }
            return hashMapReward.get(ch);
        }
        if (id.equals(INTERSTITIAL)) {
            if (hashMapInterstitial.get(ch) == null) {
                return INTERSTITIAL_PLACEMENTID;
            }
            return hashMapInterstitial.get(ch);
        }
        if (id.equals(NATIVE_AD)) {
            if (hashMapNative.get(ch) == null) {
                return NATIVE_PLACEMENTID;
            }
            return hashMapNative.get(ch);
        }
        if (id.equals(BANNER_AD)) {
            if (hashMapBanner.get(ch) == null) {
                return BANNER_PLACEMENTID;
            }
            return hashMapBanner.get(ch);
        }
        return null;
    }

}
