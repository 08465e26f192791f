package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.service.InitConfigService;

/**
 * The splash page that UnityNative.OnGameStart starts: while the splash is on it shows a full
 * screen ad (on the game's main activity, as XSAdSdk plays every ad) and finishes when that ends
 * or fails; otherwise it finishes at once.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ServiceManager.getService(InitConfigService.class).isSplashOpen()) {
            finish();
            return;
        }
        AdData adData = new AdData();
        adData.setType(AdID.FULL_VIDEO);
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
            }

            @Override
            public void onAdOver() {
                finish();
            }

            @Override
            public void onAdOver(String result) {
                finish();
            }

            @Override
            public void onAdError() {
                finish();
            }

            @Override
            public void onAdCD() {
                finish();
            }
        });
    }
}
