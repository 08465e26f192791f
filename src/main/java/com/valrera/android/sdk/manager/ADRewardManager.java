/*
 * Keeps one shared rewarded-video ad, loaded ahead through loadRewardAd or preLoad and played
 * through showRewardedVideo or the IAdVideoService entry points. Every load goes through the
 * private loadRewardAd, which attaches the phone id and a fresh hashed custom token before calling
 * load. Show calls and the first load replace the single listener, so the latest AdData and
 * OnAdShowListner receive the callbacks. A show with no ready ad loads with isPlay set and shows
 * once loaded. Play start and close also go to ActiveHelper with the ad's source, custom data and
 * network ids.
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

public class ADRewardManager implements IAdVideoService{
    private static ADRewardManager adManager;

    /**
     * Created on the first call; every caller shares this instance and its one ad object.
     */
    public static ADRewardManager getInstance(){
        if(adManager==null){
            adManager=new ADRewardManager();
        }
        return adManager;
    }


    /**
     * Uses the channel-mapped reward placement from AdID, built with the first activity that loads
     * or shows.
     */
    private ATRewardVideoAd mRewardVideoAd;

    //加载激励广告
    public void loadRewardAd(final Activity activity, final AdData adData) {
        // The first load installs a listener without a show intent or callback target, so a
        // finished load only records its timing.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, AdID.getAdID(AdID.REWARD_VIDEO));
            setListner(false, adData, null);
            loadRewardAd();
            onAdLoadStart();

        } else {
            // Reloads only when no ad is ready, so a cached ad is not replaced.
            if (!mRewardVideoAd.isAdReady()) {
                loadRewardAd();
                onAdLoadStart();
            }

        }
    }

    /**
     * Sets the extras before load() so this request carries them.
     */
    private void loadRewardAd() {
        String userId = UnityNative.getPhoneID();
        String rewardId=getVideoType();
        // The MD5 input is the phone id, the current millis, the video type and a random UUID, so
        // each load gets a different token even for the same user and millisecond.
        String userCustomData = UtilsHelper.md5(userId + System.currentTimeMillis()+rewardId+ UUID.randomUUID().toString());
        Map<String, Object> extra = new HashMap<>();
        extra.put("user_id", userId);
        extra.put("user_custom_data", userCustomData);
        mRewardVideoAd.setLocalExtra(extra);
        mRewardVideoAd.load();
    }

    /**
     * Zero means no load is being timed; it is cleared after a successful load and after errors
     * accepted by isMindError.
     */
    private volatile long loadStart = 0L;

    /**
     * Keeps the earliest start while loads overlap. A start at 1000, a second at 1400 and a load
     * at 2000 report 1000 ms.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            this.loadStart = System.currentTimeMillis();
        }

    }


    /**
     * Replaces the ad's only listener; isPlay true makes the next successful load call
     * showRewardedVideo.
     */
    private void setListner(final boolean isPlay, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        mRewardVideoAd.setAdListener(new ATRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                // Auto-show needs a main activity held by the helper; without one the ad stays
                // ready for a later call.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showRewardedVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                }
                // The elapsed value is in milliseconds, reported with the channel-mapped reward
                // placement id.
                UnityNative.OnEvent("ADLOAD_REWARD_TIME:" +AdID.getAdID(AdID.REWARD_VIDEO) + ":" + (System.currentTimeMillis() - loadStart));
                ADRewardManager.this.loadStart = 0;
            }

            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
                // Other error codes keep the start time, so the next load's reported time includes
                // this attempt.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    ADRewardManager.this.loadStart = 0L;
                }

            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                // Records the eCPM and at once loads the next ad, which gets a new custom token.
                AdVideoHelper.getInstance().onVideoPlay(atAdInfo.getEcpm());
                loadRewardAd();
                onAdLoadStart();
                if (listner != null) {
                    if (atAdInfo != null) {
                        adData.setAdSourceId(atAdInfo.getAdsourceId());
                        // Uses the custom data of the ad being played, which was set when that ad
                        // loaded, not the new token just created.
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

            // The reward is reported on close, always as true; the onReward callback below does
            // nothing.
            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                if (listner != null) {
                    listner.reward(true, adData);
                    if (atAdInfo != null) {
                        // Only reached when a listener was attached, so after clearPlay no reward
                        // is forwarded here.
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
        // A show is allowed without an earlier load; the ad object is created here if needed.
        if (mRewardVideoAd == null) {
            mRewardVideoAd = new ATRewardVideoAd(activity, AdID.getAdID(AdID.REWARD_VIDEO));
        }
        if (mRewardVideoAd.isAdReady()) {
            setListner(false, adData, listner);
            mRewardVideoAd.show(activity);

        } else {
            // The loaded callback calls this method again, finds the ad ready and shows it.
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
        // A listener with no data or target, so later callbacks notify no one and a pending
        // auto-show is cancelled.
        setListner(false,null,null);
    }

    @Override
    public void preLoad() {
        // Has no effect until a load or show has created the ad; it reloads even when an ad is
        // already ready.
        if (mRewardVideoAd != null) {
            clearPlay();
            loadRewardAd();
            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
        // Also part of the MD5 input for each load's custom token.
        return "Reward1";
    }
}
