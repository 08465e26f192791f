/*
 * Reads the CHANNEL meta-data entry from the application's manifest info.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.sdk.ValreRaApplication;

public class ChannelTools {

    /**
     * The application meta-data "CHANNEL" from the manifest, "" when there is none.
     */
    public static String getChannel() {
        try {
            ValreRaApplication app = ValreRaApplication.mApplication;
            // Without GET_META_DATA, metaData stays null. Any failure, including mApplication not
            // yet being set, lands in the catch and gives "". A numeric value comes back as text,
            // e.g. 100 gives "100".
            ApplicationInfo ai = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
            Object channel = ai.metaData == null ? null : ai.metaData.get("CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
