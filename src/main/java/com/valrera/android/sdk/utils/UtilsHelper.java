/*
 * Static helpers that read device and app facts from Android: MD5 hex digests, the package
 * version, IMEI, ANDROID_ID, operator name, a network type label, root and emulator checks, and
 * raw Build fields. The try-wrapped readers turn a null or a thrown failure into a fixed fallback,
 * so callers can send the result without null checks. The version code falls back to 0 and the
 * network label to "none". isEmulator uses getOperatorName as a last check. getIMEI reads the
 * application held in ValreRaApplication.mApplication instead of taking a context.
 */
package com.valrera.android.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.permission.AndPermission;

import java.io.File;
import java.security.MessageDigest;

/**
 * Device and app facts read with plain Android calls; "" where a permission is missing or a call fails.
 */
public class UtilsHelper {
    /**
     * Files that isDeviceRooted looks for; one existing path is enough to report root.
     */
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
            "/data/local/xbin/su", "/system/app/Superuser.apk"};

    /**
     * Hashes the UTF-8 bytes of text and prints each of the 16 digest bytes as two lowercase hex
     * digits, giving 32 characters; a null text throws inside the try and yields "".
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask maps the signed byte to 0..255, e.g. a byte of -1 becomes 255 and
                // prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        try {
            // The manifest may set no versionName, which leaves it null; that case is returned as
            // "".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getImei(Context context) {
        try {
            // The permission is checked first, so without it getDeviceId is never called and ""
            // comes back directly.
            if (!AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
                return "";
            }
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            // SecurityException from Android 10 on, or no telephony
            return "";
        }
    }

    /**
     * Form for callers without a Context; if ValreRaApplication.mApplication is still null, the
     * NullPointerException is caught in getImei and "" is returned.
     */
    public static String getIMEI() {
        return getImei(ValreRaApplication.mApplication);
    }

    public static String getAndroidid(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Stops at the first sign found: test-keys in the build tags, then each path in SU_PATHS in
     * order. A false result only means none of these signs was seen.
     */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator(Context context) {
        // String.valueOf turns a null Build field into "null", which matches none of the checks
        // below instead of throwing.
        String fingerprint = String.valueOf(Build.FINGERPRINT);
        String model = String.valueOf(Build.MODEL);
        String hardware = String.valueOf(Build.HARDWARE);
        String product = String.valueOf(Build.PRODUCT);
        // Any single match returns true; the generic brand counts only together with a generic
        // device.
        if (fingerprint.startsWith("generic") || fingerprint.startsWith("unknown") || fingerprint.contains("emulator")
                || model.contains("google_sdk") || model.contains("Emulator") || model.contains("Android SDK built for")
                || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                || hardware.contains("goldfish") || hardware.contains("ranchu") || hardware.contains("vbox")
                || product.equals("sdk") || product.contains("sdk_gphone") || product.contains("google_sdk")
                || (String.valueOf(Build.BRAND).startsWith("generic") && String.valueOf(Build.DEVICE).startsWith("generic"))) {
            return true;
        }
        // Reached only when no Build field matched; getOperatorName returns "" on failure, and ""
        // never equals "android".
        return "android".equalsIgnoreCase(getOperatorName(context));
    }

    public static String getOperatorName(Context context) {
        try {
            // Runs with no permission check; a null service makes this call throw, and the catch
            // turns that into "".
            String name = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * "wifi", "ethernet", "2g", "3g", "4g", "5g", "mobile" (unknown generation) or "none" when not connected.
     */
    public static String getNetWorkType(Context context) {
        try {
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // No active network, or one that is not yet connected, counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return "ethernet";
            }
            // Any connection that is neither Wi-Fi nor ethernet is classed by its subtype; an
            // unlisted subtype such as 0 (unknown) falls to "mobile".
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case 16: // NETWORK_TYPE_GSM
                    return "2g";
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case 17: // NETWORK_TYPE_TD_SCDMA
                    return "3g";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case 18: // NETWORK_TYPE_IWLAN
                    return "4g";
                case 20: // NETWORK_TYPE_NR
                    return "5g";
                default:
                    return "mobile";
            }
        } catch (Exception e) {
            // Any failure, such as a missing ConnectivityManager, is reported as "none", the same
            // label as being offline.
            return "none";
        }
    }

    /**
     * These Build readers have no try and no "" substitution; they return the field unchanged.
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDKInt() {
        return Build.VERSION.SDK_INT;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
