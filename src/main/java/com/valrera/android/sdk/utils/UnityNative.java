package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.valrera.android.sdk.SplashActivity;
import com.valrera.android.sdk.StatisticsHelper;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.manager.TrackingIOHelper;
import com.valrera.android.sdk.permission.Action;
import com.valrera.android.sdk.permission.AndPermission;
import com.valrera.android.sdk.scheck.XXXProtector;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class UnityNative {
    public static final String UDID = "udid";
    public static final String TDID = "tdid";

    public static final String TDCODE = "tdcode";
    public static final String PMCODE = "pmcode";

    public static final String KEY_HAS_REGISTER = "hasRegister";
    public static final String KEY_USER_ACCOUNT = "user_account_sync";

    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_USER_AVATAR = "user_avatar";
    public static final String KEY_SIGN_DAY_DATA = "sign_day_data";
    public static final String KEY_EXCHANGE_BIND_TEL = "exchange_bind_tel";
    public static final String KEY_LUCK_DATA = "luck_data";
    public static final String KEY_TASK_LIST = "task_list";
    public static final String KEY_RANK_DATA = "rank_day_data";

    public static void OnGameStart() {
        try {
            if (!UpgradeHelper.getInstance().checkUpdateDialogShow()) {
                Intent intent = new Intent(ValreRaApplication.mApplication, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ValreRaApplication.mApplication.startActivity(intent);
            }
        } catch (Exception e) {
        }
    }

    public static void checkPermission() {
        if (PermissionUtils.needPermissionRequest()) {
            AndPermission.with(ValreRaApplication.mApplication)
                    .runtime()
                    .permission(PermissionUtils.PERMISSIONS_NEED)
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            PermissionUtils.onPermissionGranted(data);
                        }
                    })
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            PermissionUtils.onPermissionDenied(data);
                        }
                    })
                    .start();
        }
    }


    public static void OnEvent(String action) {
        try {
            RequestHelper.mvt(getMvtParam(action, null));
            StatisticsHelper.onEvent(action);
        } catch (Throwable ex) {

        }
    }

    public static void OnEvent(String action, String params) {
        try {
            RequestHelper.mvt(getMvtParam(action, params));
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                int value = jsonObject.optInt(key);
                map.put(key, value);
            }
            StatisticsHelper.onEvent(action, map);
        } catch (Throwable ex) {
        }
    }

    public static void OnEventString(String action, String params) {
        try {
            RequestHelper.mvt(getMvtParamString(action, params));
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> map = new HashMap<>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.optString(key);
                map.put(key, value);
            }
            StatisticsHelper.onEvent(action, map);
        } catch (Throwable ex) {
        }
    }

    //    私有mvt日志
    private static String getMvtParam(String action, String params) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        if (!TextUtils.isEmpty(action)) {
            buffer.append("action=" + action);
        }
        if (params != null) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.length() > 0) {
                    buffer.append(",");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        buffer.append(key);
                        buffer.append("=");
                        buffer.append(jsonObject.optInt(key));
                        buffer.append(",");
                    }
                    // 最后一个, 去除
                    buffer.deleteCharAt(buffer.length() - 1);
                }
            } catch (Exception ex) {

            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    //    私有mvt日志值类型String
    private static String getMvtParamString(String action, String params) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");
        if (!TextUtils.isEmpty(action)) {
            buffer.append("action=" + action);
        }
        if (params != null) {
            try {
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.length() > 0) {
                    buffer.append(",");
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        buffer.append(key);
                        buffer.append("=");
                        buffer.append(jsonObject.optString(key));
                        buffer.append(",");
                    }
                    // 最后一个, 去除
                    buffer.deleteCharAt(buffer.length() - 1);
                }
            } catch (Exception ex) {

            }
        }
        buffer.append("]");
        return buffer.toString();
    }

    public static String GetDeviceInfo() {
        try {
            Context context = ValreRaApplication.mApplication;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("is_root", UtilsHelper.isDeviceRooted());
            jsonObject.put("imei", UtilsHelper.getImei(context));
            jsonObject.put("mac", DeviceUtils.getMacAddress(context));
            jsonObject.put("is_emulator", UtilsHelper.isEmulator(context));
            jsonObject.put("channel", ChannelTools.getChannel());
            jsonObject.put("carrier", UtilsHelper.getOperatorName(context));
            jsonObject.put("net", UtilsHelper.getNetWorkType(context));
            jsonObject.put("android_ver", UtilsHelper.getSystemVersion());
            jsonObject.put("android_sdk", UtilsHelper.getSDKInt());
            jsonObject.put("brand", UtilsHelper.getDeviceBrand());
            jsonObject.put("model", UtilsHelper.getDeviceModel());
            jsonObject.put("version_code", String.valueOf(UtilsHelper.getVersionCode(context)));
            jsonObject.put("version_name", UtilsHelper.getVersionName(context));
            jsonObject.put("package_name", context.getPackageName());
            jsonObject.put("os", "android");
            jsonObject.put("android_id", UtilsHelper.getAndroidid(context));
            jsonObject.put("permission", PermissionUtils.getPermissionState());
            jsonObject.put("oaid", IDT.getDeviceID(context));
            jsonObject.put("timer", "" + System.nanoTime());
            jsonObject.put("phoneid", "" + getPhoneID());
            jsonObject.put("udid", "" + getUdid());
            jsonObject.put("tdid", "" + getTdid());
            jsonObject.put("report", XXXProtector.getProtectorReport() + ":" + getAntiFraund());
            jsonObject.put("sdk_version", "2");
            return jsonObject.toString();
        } catch (Throwable ex) {
            return "12345";
        }
    }

    public static String GetImei() {
        return UtilsHelper.getImei(ValreRaApplication.mApplication);
    }

    public static String GetAndroidId() {
        return UtilsHelper.getAndroidid(ValreRaApplication.mApplication);
    }

    public static String GetUAParam() {
        try {
            Context context = ValreRaApplication.mApplication;
            StringBuffer ua = new StringBuffer();
            ua.append(" | ");
            ua.append("[");
            ua.append(context.getPackageName());
            ua.append(",");
            ua.append(UtilsHelper.getVersionCode(context));
            ua.append(",");

            ua.append("sv=2");
            ua.append(",");

            ua.append(ChannelTools.getChannel());
            ua.append(",");
            ua.append("r=");
            ua.append(GetRandomId());
            ua.append(",");
            ua.append("t=");
            ua.append(getActiveTTL());
            ua.append("]");

            ua.append(" | ");
            ua.append("[");
            ua.append(UtilsHelper.getDeviceBrand());
            ua.append(",");
            ua.append(UtilsHelper.getDeviceModel());
            ua.append(",");
            ua.append(UtilsHelper.getSDKInt());
            ua.append(",");
            ua.append(XXXProtector.getProtectorReport());
            ua.append(",");
            ua.append(getAntiFraund());
            ua.append("]");

            ua.append(" | ");
            ua.append("[");
            ua.append(UtilsHelper.getAndroidid(context));
            ua.append(",");
            ua.append(DeviceUtils.getMacAddress(context));
            ua.append(",");
            ua.append(UtilsHelper.getIMEI());
            ua.append(",");
            ua.append(IDT.getDeviceID(context));
            ua.append(",");
            ua.append(getUdid());
            ua.append(",");
            ua.append(getTdid());
            ua.append("]");

            ua.append(" | ");
            ua.append("[");
            ua.append(TrackingIOHelper.getMVTPromotionInfo());
            ua.append("]");
            return ua.toString();
        } catch (Exception ex) {
            return "";
        }
    }

    public static synchronized String getActiveTTL() {
        try {
            Context context = ValreRaApplication.mApplication;
            SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            String activeT = sharedPreferences.getString("active_ttl", "");
            if (TextUtils.isEmpty(activeT)) {
                SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                activeT = sf.format(new Date());
                sharedPreferences.edit().putString("active_ttl", activeT).commit();
            }
            return activeT;
        } catch (Exception ex) {
            return "";
        }
    }

    public static long getActiveTime() {
        try {
            String activeTTL = getActiveTTL();
            SimpleDateFormat sf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
            Date date = sf.parse(activeTTL);
            return date.getTime();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static synchronized int GetRandomId() {
        try {
            Context context = ValreRaApplication.mApplication;
            SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            int res = sharedPreferences.getInt("randomid", -1);
            if (res == -1) {
                res = new Random().nextInt(1000);
                sharedPreferences.edit().putInt("randomid", res).commit();
            }
            return res;
        } catch (Exception ex) {
            return 0;
        }
    }

    public static String getPhoneID() {
        Context context = ValreRaApplication.mApplication;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        String tdid = sharedPreferences.getString(TDID, "");
        if (TextUtils.isEmpty(tdid)) {
            tdid = sharedPreferences.getString(UDID, "");
        }
        return tdid;
    }

    public static String getTdid() {
        Context context = ValreRaApplication.mApplication;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sharedPreferences.getString(TDID, "");
    }

    public static String getUdid() {
        Context context = ValreRaApplication.mApplication;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        return sharedPreferences.getString(UDID, "");
    }

    public static boolean hasTDID() {
        Context context = ValreRaApplication.mApplication;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        String tdID = sharedPreferences.getString(TDID, null);
        return !TextUtils.isEmpty(tdID);
    }

    public static void saveTDCode(int code) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putInt(TDCODE, code).commit();
    }

    public static void saveTDID(String id) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putString(TDID, id).commit();
    }

    public static void savePermission(int code) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putInt(PMCODE, code).commit();
    }

    public static String getAntiFraund() {
        Context context = ValreRaApplication.mApplication;
        SharedPreferences sharedPreferences = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        int tdCode = sharedPreferences.getInt(TDCODE, -1);
        int pmCode = sharedPreferences.getInt(PMCODE, -1);
        return "" + tdCode + ":" + pmCode;
    }

    public static boolean hasRegister() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getBoolean(KEY_HAS_REGISTER, false);
    }

    public static void onRegisterSuccess() {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putBoolean(KEY_HAS_REGISTER, true).commit();
    }

    public static boolean hasSyncUserAccount() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getBoolean(KEY_USER_ACCOUNT, false);
    }

    public static void onSyncUserAccountSuccess() {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putBoolean(KEY_USER_ACCOUNT, true).commit();
    }

    public static void setUserWx(String name, String avatar) {
        SharedPreferences sp = ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
        sp.edit().putString(KEY_USER_NAME, name).commit();
        sp.edit().putString(KEY_USER_AVATAR, avatar).commit();
    }

    public static String getUserWxName() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_USER_NAME, "");
    }

    public static String getUserWxAvatar() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_USER_AVATAR, "");
    }

    public static String getSignDayData() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_SIGN_DAY_DATA, "");
    }

    public static void setSignDayData(String data) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putString(KEY_SIGN_DAY_DATA, data).commit();
    }

    public static String getExchangeBindTel() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_EXCHANGE_BIND_TEL, "");
    }

    public static void setExchangeBindTel(String tel) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putString(KEY_EXCHANGE_BIND_TEL, tel).commit();
    }

    public static String getLuckData() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_LUCK_DATA, "");
    }

    public static void setLuckData(String data) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putString(KEY_LUCK_DATA, data).commit();
    }

    public static void setTaskList(String data) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putString(KEY_TASK_LIST, data).commit();
    }

    public static String getTaskList() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_TASK_LIST, "");
    }

    public static String getRankData() {
        return ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).getString(KEY_RANK_DATA, "");
    }

    public static void setRankData(String data) {
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE).edit().putString(KEY_RANK_DATA, data).commit();
    }

}
