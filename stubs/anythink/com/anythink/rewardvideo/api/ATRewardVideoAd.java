// Stand-in for the ad network SDK's reward video ad: no network. load() makes the ad ready 1000 ms later on the
// main looper (empty placement: fails with "4001"); show() plays it: play start at once, then 5000 ms later
// play end, reward and closed; show() of an ad that is not ready fails with "4005".
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAdStatusInfo;
import com.anythink.core.api.AdError;

import java.util.Map;

public class ATRewardVideoAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object loadToken = new Object();
    private final String placementId;
    private ATRewardVideoListener listener;
    private Map<String, Object> extra;
    private ATAdInfo ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setLocalExtra(Map<String, Object> extra) {
        this.extra = extra;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Every load ends on its own and carries the custom data given before it.
        Object value = extra == null ? null : extra.get("user_custom_data");
        final String customData = value == null ? "" : value.toString();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    if (listener != null) listener.onRewardedVideoAdFailed(new AdError("4001", "no fill"));
                    return;
                }
                ready = new ATAdInfo(placementId, customData);
                if (listener != null) listener.onRewardedVideoAdLoaded();
            }
        }, loadToken, 1000);
    }

    public boolean isAdReady() {
        return ready != null;
    }

    public ATAdStatusInfo checkAdStatus() {
        return new ATAdStatusInfo(handler.hasMessages(0, loadToken), isAdReady());
    }

    public void show(Activity activity) {
        final ATAdInfo info = ready;
        if (info == null) {
            if (listener != null) {
                listener.onRewardedVideoAdPlayFailed(new AdError("4005", "ad not ready"), new ATAdInfo(placementId, ""));
            }
            return;
        }
        ready = null;
        if (listener != null) listener.onRewardedVideoAdPlayStart(info);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onRewardedVideoAdPlayEnd(info);
                if (listener != null) listener.onReward(info);
                if (listener != null) listener.onRewardedVideoAdClosed(info);
            }
        }, 5000);
    }
}
