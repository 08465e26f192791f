/*
 * Builds a short device report from three flags: the app's debuggable bit, UtilsHelper's root
 * check and its emulator check.
 */
package com.valrera.android.sdk.scheck;

import android.content.pm.ApplicationInfo;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UtilsHelper;

public class XXXProtector {

    /**
     * "d{debuggable}r{rooted}e{emulator}", each 1 or 0, e.g. "d0r0e1".
     */
    public static String getProtectorReport() {
        ValreRaApplication app = ValreRaApplication.mApplication;
        // Before the application is set, debuggable reads 0.
        boolean debuggable = app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return "d" + (debuggable ? 1 : 0)
                + "r" + (UtilsHelper.isDeviceRooted() ? 1 : 0)
                + "e" + (UtilsHelper.isEmulator(app) ? 1 : 0);
    }
}
