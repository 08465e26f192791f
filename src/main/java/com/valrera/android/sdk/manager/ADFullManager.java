/*
 * Keeps one shared interstitial ad for the app, loading it ahead with loadFullAd or preLoad and
 * playing it through showFullVideo or the IAdVideoService entry points. Show calls and the first
 * load install a new listener through setListner, replacing the previous one, so the AdData and
 * OnAdShowListner of the most recent such call receive all later callbacks. When a show finds no
 * ready ad, it loads with isPlay set and the loaded callback shows the ad on
 * AdVideoHelper.mainActivity. loadStart tracks the earliest pending load so its duration can be
 * sent as a UnityNative event, and each video start immediately loads the next ad.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;
import com.anythink.interstitial.api.ATInterstitial;
import com.anythink.interstitial.api.ATInterstitialListener;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSAdSdk;

public class ADFullManager implements IAdVideoService{
    private static ADFullManager adManager;

    /**
     * Created on the first call; every caller shares this instance and its single ad object.
     */
    public static ADFullManager getInstance(){
        if(adManager==null){
            adManager=new ADFullManager();
        }
        return adManager;
    }

    /**
     * Built with the activity of whichever load or show call comes first; later calls reuse it
     * even when they pass another activity.
     */
    private ATInterstitial mInterstitialAd;


    //加载全屏广告
    public void loadFullAd(final Activity activity, final AdData adData) {
        // The first load installs a listener with no show intent and no callback target, so a
        // finished load only records its timing.
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, AdID.getAdID(AdID.FULL_VIDEO));
            setListner(false, adData, null);
            mInterstitialAd.load();
            onAdLoadStart();
        } else {
            // An ad that is already loaded is left as it is; a new load starts only when none is
            // ready.
            if (!mInterstitialAd.isAdReady()) {
                mInterstitialAd.load();
                onAdLoadStart();
            }
        }
    }

    /**
     * Zero means no load is being timed. Callbacks and onAdLoadStart both write it, and the reset
     * on success lets the next load start a fresh measurement.
     */
    private volatile long loadStart = 0L;

    /**
     * Keeps the earliest start while loads overlap. For loads started at 1000 and 1500 and loaded
     * at 2200, the reported time is 1200 ms.
     */
    private synchronized void onAdLoadStart() {
        if (loadStart == 0L) {
            this.loadStart = System.currentTimeMillis();
        }

    }


    /**
     * isPlay true means the next successful load should go straight to showFullVideo.
     */
    private void setListner(final boolean isPlay, final AdData adData, final XSAdSdk.OnAdShowListner listner) {
        mInterstitialAd.setAdListener(new ATInterstitialListener() {

            @Override
            public void onInterstitialAdLoaded() {
                // Auto-show happens only while the helper still holds a main activity; otherwise
                // the ad just stays ready for a later show call.
                if (isPlay && AdVideoHelper.mainActivity.get() != null) {
                    showFullVideo(AdVideoHelper.mainActivity.get(), adData, listner);
                }
                // Reports the event as ADLOAD_FULL_TIME, then the placement id, then the elapsed
                // milliseconds, each separated by a colon.
                UnityNative.OnEvent("ADLOAD_FULL_TIME:" + AdID.getAdID(AdID.FULL_VIDEO) + ":" + (System.currentTimeMillis() - loadStart));
                ADFullManager.this.loadStart = 0;
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
                // Timing is cleared only for codes XSAdSdk.isMindError accepts. For other failures
                // the start time is kept, so the next successful load's time includes this failed
                // attempt.
                if (XSAdSdk.isMindError(adError.getCode())) {
                    ADFullManager.this.loadStart = 0L;
                }
            }

            @Override
            public void onInterstitialAdClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdShow(ATAdInfo atAdInfo) {
            }

            // Closing the interstitial is what reports the reward, always with true.
            @Override
            public void onInterstitialAdClose(ATAdInfo atAdInfo) {
                if (listner != null) {
                    listner.reward(true, adData);
                }
            }

            @Override
            public void onInterstitialAdVideoStart(ATAdInfo atAdInfo) {
                // Reports the eCPM, then starts loading the next ad right away so one can be ready
                // for the following show.
                AdVideoHelper.getInstance().onVideoPlay(atAdInfo.getEcpm());
                mInterstitialAd.load();
                onAdLoadStart();
                if (listner != null) {
                    if (atAdInfo != null) {
                        // The source id is copied into adData before startPlay so the listener
                        // receives it.
                        adData.setAdSourceId(atAdInfo.getAdsourceId());
                    }
                    listner.startPlay(adData);
                }
            }

            @Override
            public void onInterstitialAdVideoEnd(ATAdInfo atAdInfo) {
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                if (listner != null) {
                    listner.error(adError.getCode(), adData);
                }
            }

        });
    }

    //展示全屏广告
    public void showFullVideo(final Activity activity, AdData adData, final XSAdSdk.OnAdShowListner listner) {
        // A show is allowed without an earlier load; the ad object is created here if needed.
        if (mInterstitialAd == null) {
            mInterstitialAd = new ATInterstitial(activity, AdID.getAdID(AdID.FULL_VIDEO));
        }
        if (mInterstitialAd.isAdReady()) {
            setListner(false, adData, listner);
            mInterstitialAd.show(activity);

        } else {
            // With isPlay true, the loaded callback calls this method again, now finds the ad
            // ready and shows it.
            setListner(true, adData, listner);
            mInterstitialAd.load();
            onAdLoadStart();
        }
    }

    @Override
    public void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner) {
        showFullVideo(activity,adData,listner);
    }

    @Override
    public ATAdStatusInfo checkAdStatus() {
        if (mInterstitialAd != null) {
            return mInterstitialAd.checkAdStatus();
        }
        // Returns null until a load or show has created the ad object.
        return null;
    }

    @Override
    public void clearPlay() {
        // The new listener has no data, target or show intent, so later callbacks notify no one
        // and a pending auto-show is dropped.
        setListner(false,null,null);
    }

    @Override
    public void preLoad() {
        // Does nothing before the ad object exists. Unlike loadFullAd, it reloads even when an ad
        // is already ready.
        if (mInterstitialAd != null) {
            clearPlay();
            mInterstitialAd.load();
            onAdLoadStart();
        }
    }

    @Override
    public String getVideoType() {
       // Label used to tell this service apart from the reward services.
       return "Full1";
    }

}
