/*
 * Puts itself in a static field before starting XSBusi, so code reached from XSBusi.init can
 * already read mApplication.
 */
package com.valrera.android.sdk;

import android.app.Application;

import com.valrera.android.xsbusi.XSBusi;

public class ValreRaApplication extends Application {
    public static ValreRaApplication mApplication;

    @Override
    public void onCreate() {
        super.onCreate();
        mApplication = this;
        XSBusi.init(this);
    }
}
