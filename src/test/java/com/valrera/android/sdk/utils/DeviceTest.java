/*
 * Robolectric tests of the device and storage helpers reached through UnityNative: the device-info
 * JSON, the user-agent suffix, the fallback from TDID to UDID, and the permission flow that
 * PermissionActivity runs. The permission tests share askPermissions, which must run after any
 * permissions are pre-granted, because checkPermission decides at that moment which ones to
 * request. Outcomes are read back through PermissionUtils.getPermissionState and the anti-fraud
 * code, which is the TD code and the permission state joined by a colon, with -1 for an unset
 * part.
 */
package com.valrera.android.sdk.utils;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.permission.PermissionActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class DeviceTest extends TestSupport {

    @Test
    public void deviceInfoFillsEveryKey() throws Exception {
        // GetDeviceInfo returns a JSON string, and every listed key must be present even where the
        // emulator has no value, such as the empty imei.
        JSONObject info = new JSONObject(UnityNative.GetDeviceInfo());
        for (String key : new String[]{"is_root", "imei", "mac", "is_emulator", "channel", "carrier", "net", "android_ver",
                "android_sdk", "brand", "model", "version_code", "version_name", "package_name", "android_id", "permission",
                "oaid", "phoneid", "udid", "tdid", "report"}) {
            assertTrue(key, info.has(key));
        }
        assertEquals("com.valrera.android.sdk", info.getString("package_name"));
        assertEquals("1", info.getString("version_code"));
        assertEquals("", info.getString("imei"));
        assertEquals(UnityNative.GetAndroidId(), info.getString("android_id"));
        // -1 is the permission state before any request outcome is stored; 0 and 1 appear in the
        // permission tests below.
        assertEquals("-1", info.getString("permission"));
        // report must have three flags of 0 or 1, such as d0r1e0, followed by two parts of -1
        // each.
        assertTrue(info.getString("report"), info.getString("report").matches("d[01]r[01]e[01]:-1:-1"));
    }

    @Test
    public void uaParamKeepsRandomIdAndActiveTime() {
        String ua = UnityNative.GetUAParam();
        int random = UnityNative.GetRandomId();
        // GetRandomId is drawn once and then kept, so a second call returns the same number that
        // the suffix carries after r=.
        assertEquals(random, UnityNative.GetRandomId());
        // The suffix opens with a space and a bar, then gives the package name, version code 1,
        // sv=2, an empty field, the random ID and the active TTL.
        assertTrue(ua, ua.startsWith(" | [com.valrera.android.sdk,1,sv=2,,r=" + random + ",t=" + UnityNative.getActiveTTL() + "]"));
        // getActiveTime is a millisecond timestamp and must lie within one minute of the wall
        // clock.
        assertTrue(Math.abs(System.currentTimeMillis() - UnityNative.getActiveTime()) < 60000);
        assertEquals("", UnityNative.GetImei());
    }

    @Test
    public void idsFallBackToUdidAndFeedTheAntiFraudCode() {
        // The UDID is written straight into the preferences file that UnityNative reads; commit,
        // unlike apply, finishes the write before the next line runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE)
                .edit().putString(UnityNative.UDID, "u1").commit();
        assertFalse(UnityNative.hasTDID());
        // With no TDID saved, the phone ID falls back to the UDID; once a TDID exists, it takes
        // precedence.
        assertEquals("u1", UnityNative.getPhoneID());
        UnityNative.saveTDID("t1");
        assertTrue(UnityNative.hasTDID());
        assertEquals("t1", UnityNative.getTdid());
        assertEquals("t1", UnityNative.getPhoneID());
        UnityNative.saveTDCode(5);
        UnityNative.savePermission(1);
        // The TD code and the permission state are joined with a colon, so 5 and 1 give 5:1.
        assertEquals("5:1", UnityNative.getAntiFraund());
    }

    /**
     * Runs checkPermission, builds the PermissionActivity from the intent it started, and checks
     * that exactly the missing permissions were requested, in this order.
     */
    private static PermissionActivity askPermissions(String... missing) {
        UnityNative.checkPermission();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, intent).setup().get();
        assertArrayEquals(missing, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities(); // the system's permission dialog
        return activity;
    }

    @Test
    public void checkPermissionKeepsDeniedOutcome() {
        // Phone state is already granted, so only storage is left to ask for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PermissionActivity activity = askPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PERMISSION_DENIED});
        // A denial still closes the activity and stores state 0; the TD code part stays -1 because
        // this test saves none.
        assertTrue(activity.isFinishing());
        assertEquals("0", PermissionUtils.getPermissionState());
        assertEquals("-1:0", UnityNative.getAntiFraund());
    }

    @Test
    public void checkPermissionKeepsGrantedOutcomeThenAsksNothing() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionActivity activity = askPermissions(PermissionUtils.PERMISSIONS_NEED);
        shadowOf(app).grantPermissions(PermissionUtils.PERMISSIONS_NEED); // the system grants before it answers
        activity.onRequestPermissionsResult(1, PermissionUtils.PERMISSIONS_NEED, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertEquals("1", PermissionUtils.getPermissionState());
        assertEquals("-1:1", UnityNative.getAntiFraund());
        // Every needed permission is now granted, so a second check starts no activity.
        UnityNative.checkPermission();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void storedUserDataReadsBack() {
        UnityNative.setUserWx("name", "avatar");
        assertEquals("name", UnityNative.getUserWxName());
        assertEquals("avatar", UnityNative.getUserWxAvatar());
        // The sync flag starts false and turns true only through onSyncUserAccountSuccess.
        assertFalse(UnityNative.hasSyncUserAccount());
        UnityNative.onSyncUserAccountSuccess();
        assertTrue(UnityNative.hasSyncUserAccount());
        UnityNative.setSignDayData("s");
        UnityNative.setExchangeBindTel("t");
        UnityNative.setLuckData("l");
        UnityNative.setTaskList("k");
        UnityNative.setRankData("r");
        // The five getters are joined in setter order, which checks that each returns its own
        // stored value and that none overwrites another.
        assertEquals("stlkr", UnityNative.getSignDayData() + UnityNative.getExchangeBindTel() + UnityNative.getLuckData()
                + UnityNative.getTaskList() + UnityNative.getRankData());
    }
}
