/*
 * Contract for one video ad kind: show it on an activity with a listener, report its
 * ATAdStatusInfo, preload, clear a play and name its type.
 */
package com.valrera.android.sdk.manager;

import android.app.Activity;

import com.anythink.core.api.ATAdStatusInfo;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.xsbusi.XSAdSdk;

public interface IAdVideoService {
    void showVideo(Activity activity, AdData adData, XSAdSdk.OnAdShowListner listner);

    ATAdStatusInfo checkAdStatus();

    void clearPlay();

    void preLoad();

    String getVideoType();
}
