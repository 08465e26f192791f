/*
 * Runs a second rewarded-video slot on the fixed placement from AdID.getReward2AdId, which ignores
 * the channel maps. Loads go through the private loadRewardAd, which sends the phone id and a
 * per-load hashed token that includes the type Reward2. Show calls and the first load replace the
 * one listener, so the latest AdData and OnAdShowListner get every later callback. A show with no
 * ready ad loads with isPlay set and shows on load. Each play start starts the next load, and
 * start and close are also reported to ActiveHelper.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.XSAdSdk;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ADRewardManager2 implements IAdVideoService{
    private static ADRewardManager2 adManager;

    /**
     * The private constructor leaves getInstance as the only way to obtain the manager.
     */
    private ADRewardManager2() {
    }

    public static ADRewardManager2 getInstance(){
        if(adManager==null){
            adManager=new ADRewardManager2();
        }
        return adManager;
    }


    /**
     * Built on the first load or show with that call's activity and the fixed second reward
     * placement.
     */
    private ATRewardVideoAd mRewardVideoAd;

    //加载激励广告
    public void loadRewardAd(final Activity activity, final AdData adData) {
        if (mRewardVideoAd == null) {
            // The first load's listener has no callback target, so only the timing is recorded.
            mRewardVideoAd = new ATRewardVideoAd(activity, AdID.getReward2AdId());
            setListner(false, adData, null);
            loadRewardAd();
            onAdLoadStart();

        } else {
            // Skips the reload while an ad is ready, keeping the cached one.
            if (!mRewardVideoAd.isAdReady()) {
                loadRewardAd();
                onAdLoadStart();
            }

        }
    }

    /**
     * The extras are set right before load() so they go with this request.
     */
    private void loadRewardAd() {
        String userId = UnityNative.getPhoneID();
        String rewardId=getVideoType();
        // Hashes the phone id, the current millis, Reward2 and a random UUID, giving each load its
        // own token.
        String userCustomData = UtilsHelper.md5(userId + System.currentTimeMillis()+rewardId+ UUID.randomUUID().toString());
        Map<String, Object> extra = new HashMap<>();
        extra.put("user_id", userId);
        extra.put("user_custom_data", userCustomData);
        mRewardVideoAd.setLocalExtra(extra);
        mRewardVideoAd.load();
    }

    /**
     * Zero means no load is being timed.
     */
    private volatile long loadStart = 0L;

    /**
     * Only the first start of overlapping loads counts. Loads begun at 200 and 700 and loaded at
     * 900 report 700 ms.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            this.loadStart = System.currentTimeMillis();
        }

    }


    /**
     * The anonymous listener captures these three values, so callbacks use the data from whichever
     * call installed it last.
     */
    private void setListner(final boolean isPlay, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // Auto-show only happens while the helper holds a main activity.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                }
                // The event uses the reward-time name with the second placement id, so the two
                // reward slots can be told apart by id.
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:" + AdID.getReward2AdId() + ":" + (System.currentTimeMillis() - loadStart));
                ADRewardManager2.this.loadStart = 0;
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
                // Non-matching errors keep the start, so the next reported time covers this failed
                // attempt too.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    ADRewardManager2.this.loadStart = 0L;
                }

            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // Loading the next ad here means the following show may find one ready.
                AdVideoHelper.getInstance().onVideoPlay(atAdInfo.getEcpm());
                loadRewardAd();
                onAdLoadStart();
                if (listner != null) {
                    if (atAdInfo != null) {
                        adData.setAdSourceId(atAdInfo.getAdsourceId());
                        // Passes the played ad's own custom data, set at its load, to
                        // ActiveHelper.
                        ActiveHelper.onActive(atAdInfo.getAdsourceId(), atAdInfo.getRewardUserCustomData(), atAdInfo.getNetworkFirmId(), atAdInfo.getNetworkPlacementId());
                    }
                    listner.startPlay(adData);
                }
            }

            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo atAdInfo) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                if (listner != null) {
                    // Reward is always reported as true and only on close, and only when a
                    // listener was attached.
                    listner.reward(true, adData);
                    if (atAdInfo != null) {
                        ActiveHelper.onReward(atAdInfo.getAdsourceId(), atAdInfo.getRewardUserCustomData(), atAdInfo.getNetworkFirmId(), atAdInfo.getNetworkPlacementId());
                    }
                }

            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {
            }
        });
    }

    //展示激励广告
    public void showRewardedVideo(final Activity activity, AdData adData, final XSAdSdk.OnAdShowListner listner) {
        if (mRewardVideoAd == null) {
            // Lets a show run first; the ad object is made on demand.
            mRewardVideoAd = new ATRewardVideoAd(activity, AdID.getReward2AdId());
        }
        if (mRewardVideoAd.isAdReady()) {
            setListner(false, adData, listner);
            mRewardVideoAd.show(activity);

        } else {
            // The loaded callback calls back into this method, which then shows the ready ad.
            setListner(true, adData, listner);
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData,  XSAdSdk.OnAdShowListner listner) {
        showRewardedVideo(activity,adData,listner);
    }

    @Override
    public ATAdStatusInfo checkAdStatus() {
        if (mRewardVideoAd != null) {
            return mRewardVideoAd.checkAdStatus();
        }
        return null;
    }

    @Override
    public void clearPlay() {
        setListner(false,null,null);
    }

    @Override
    public void preLoad() {
        // Does nothing until the ad exists; otherwise it drops any pending show and always
        // reloads.
        if (mRewardVideoAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
        // Feeds the custom token and tells this slot apart from the first reward slot.
        return "Reward2";
    }
}
