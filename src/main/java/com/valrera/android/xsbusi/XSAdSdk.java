package com.valrera.android.xsbusi;

import android.app.Activity;

import com.anythink.core.api.ATAdStatusInfo;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.ADFullManager;
import com.valrera.android.sdk.manager.ADNativeManager;
import com.valrera.android.sdk.manager.ADRewardManager;
import com.valrera.android.sdk.manager.ADRewardManager2;
import com.valrera.android.sdk.manager.ActiveHelper;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.IAdVideoService;
import com.valrera.android.xsbusi.service.InitConfigService;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays the ads on the game's main activity: reward videos through the two reward slots, full
 * screen videos and interstitials through ADFullManager, each kind with its own cooldown.
 */
public class XSAdSdk {
    private static final Map<String, Long> lastClose = new HashMap<>();

    public interface VideoRewardCallback {
        void onAdPlay();

        void onAdOver();

        void onAdOver(String result);

        void onAdError();

        void onAdCD();
    }

    public interface OnAdShowListner {
        void startPlay(AdData adData);

        void reward(boolean isReward, AdData adData);

        void error(String code, AdData adData);
    }

    public static void showAd(final AdData adData, final VideoRewardCallback callback) {
        final Activity activity = AdVideoHelper.mainActivity == null ? null : AdVideoHelper.mainActivity.get();
        if (activity == null) {
            callback.onAdError();
            return;
        }
        final String type = adData.getType();
        if (getCD(type) > 0) {
            callback.onAdCD();
            return;
        }
        final IAdVideoService service = AdID.REWARD_VIDEO.equals(type) ? getRewardService() : ADFullManager.getInstance();
        if (AdID.REWARD_VIDEO.equals(type)) {
            // Only reward videos post add/active/v2; another kind must not clear the source of one loading.
            ActiveHelper.setSource(adData.isRedPacket() ? adData.getSource() : "");
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                service.showVideo(activity, adData, new OnAdShowListner() {
                    @Override
                    public void startPlay(AdData data) {
                        callback.onAdPlay();
                    }

                    @Override
                    public void reward(boolean isReward, AdData data) {
                        lastClose.put(type, System.currentTimeMillis());
                        if (isReward) {
                            callback.onAdOver();
                        } else {
                            callback.onAdOver("");
                        }
                    }

                    @Override
                    public void error(String code, AdData data) {
                        callback.onAdError();
                    }
                });
            }
        });
    }

    /**
     * The first reward slot, unless only the second one has an ad ready.
     */
    private static IAdVideoService getRewardService() {
        ATAdStatusInfo first = ADRewardManager.getInstance().checkAdStatus();
        ATAdStatusInfo second = ADRewardManager2.getInstance().checkAdStatus();
        if ((first == null || !first.isReady()) && second != null && second.isReady()) {
            return ADRewardManager2.getInstance();
        }
        return ADRewardManager.getInstance();
    }

    /**
     * Seconds left before another ad of this type may show, counted from the last one's close.
     */
    private static long getCD(String type) {
        Long closed = lastClose.get(type);
        if (closed == null) {
            return 0;
        }
        InitConfigService configService = ServiceManager.getService(InitConfigService.class);
        int interval;
        if (AdID.REWARD_VIDEO.equals(type)) {
            interval = configService.getRewardAdInterval();
        } else if (AdID.INTERSTITIAL.equals(type)) {
            interval = configService.getInterAdInterval();
        } else {
            interval = configService.getFullInterval();
        }
        long left = interval - (System.currentTimeMillis() - closed) / 1000;
        return left > 0 ? left : 0;
    }

    public static long getRewardCD() {
        return getCD(AdID.REWARD_VIDEO);
    }

    /**
     * The stand-in ad network's "no fill" code, which ends a load for good.
     */
    public static boolean isMindError(String code) {
        return "4001".equals(code);
    }

    /**
     * Preloads the reward and full screen ads, and the native ad of the reward popup.
     */
    public static void onGameLoadOver() {
        final Activity activity = AdVideoHelper.mainActivity == null ? null : AdVideoHelper.mainActivity.get();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ADRewardManager.getInstance().loadRewardAd(activity, new AdData());
                ADRewardManager2.getInstance().loadRewardAd(activity, new AdData());
                ADFullManager.getInstance().loadFullAd(activity, new AdData());
                // None is loaded at game load, so this only starts loading the reward popup's first native ad.
                ADNativeManager.getInstance().getNativeAd(activity, 0);
            }
        });
    }
}
