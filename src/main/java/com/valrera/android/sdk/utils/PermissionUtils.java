package com.valrera.android.sdk.utils;

import android.Manifest;
import android.content.Context;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.permission.AndPermission;

import java.util.List;

/**
 * The runtime permissions the SDK asks for and the outcome, kept with UnityNative.savePermission:
 * 1 = all granted, 0 = some denied (-1, the default, = never asked).
 */
public class PermissionUtils {
    public static final String[] PERMISSIONS_NEED = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static boolean needPermissionRequest() {
        return !AndPermission.hasPermissions(ValreRaApplication.mApplication, PERMISSIONS_NEED);
    }

    public static void onPermissionGranted(List<String> permissions) {
        // a partly granted request is followed by onPermissionDenied, which keeps 0
        UnityNative.savePermission(needPermissionRequest() ? 0 : 1);
    }

    public static void onPermissionDenied(List<String> permissions) {
        UnityNative.savePermission(0);
    }

    /**
     * "1" when all are granted now, "-1" when never asked, else "0" (asked, some denied or revoked).
     */
    public static String getPermissionState() {
        try {
            if (!needPermissionRequest()) {
                return "1";
            }
            int code = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE)
                    .getInt(UnityNative.PMCODE, -1);
            return code == -1 ? "-1" : "0";
        } catch (Exception e) {
            return "-1";
        }
    }
}
