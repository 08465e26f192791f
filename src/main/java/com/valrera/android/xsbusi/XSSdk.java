/*
 * Entry points called by the game. onGameLoadOver logs main_open, notifies XSAdSdk, then decides
 * from data saved through UnityNative whether to show the sign-in and lucky wheel popups
 * automatically. Other methods expose user info as JSON, start an activity by class name through
 * XSBusi.context, and forward analytics events to UnityNative.
 */
package com.valrera.android.xsbusi;

import android.content.ComponentName;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.module.LuckBean;
import com.valrera.android.xsbusi.module.SignDayBean;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

/**
 * SDK入口，此类方法名不可修改
 */
public class XSSdk {

    /**
     * 游戏加载完成后调用
     */
    public static void onGameLoadOver() {
        // Any exception is caught and reported through XSSDKDebug, so a failure stops the later
        // steps; for example, an error in XSAdSdk.onGameLoadOver means no popup is checked.
        try {
            UnityNative.OnEvent("main_open");
            XSAdSdk.onGameLoadOver();
            isShowSign();
            isShowLuckPan();
        } catch (Exception e) {
            XSSDKDebug.onError("ERROR_onGameLoadOver", e);
        }
    }

    /**
     * 此方法Unity不可使用
     */
    public static String bindUserInfo(String userId) {
        return ServiceManager.getService(GameDataService.class).bindUserInfo(userId);
    }

    public static String getUserInfo() {
        try {
            // Collects the phone id as userId, the WeChat name and avatar, and the app version;
            // any exception makes the method return null.
            JSONObject obj = new JSONObject();
            obj.put("userId", UnityNative.getPhoneID());
            obj.put("wx_uname", UnityNative.getUserWxName());
            obj.put("wx_uavatar", UnityNative.getUserWxAvatar());
            obj.put("app_ver", UtilsHelper.getVersionName(XSBusi.context));
            return obj.toJSONString();
        } catch (Exception e) {
        }
        return null;
    }

    public static void startLocalPage(String className) {
        // className must be a fully qualified activity class name. FLAG_ACTIVITY_NEW_TASK is set
        // because the start goes through XSBusi.context rather than through an activity.
        Intent intent = new Intent();
        ComponentName componentName = new ComponentName(XSBusi.context, className);
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        XSBusi.context.startActivity(intent);
    }

    public static void onEvent(String event) {
        UnityNative.OnEvent(event);
    }

    public static void onEvent(String event, String value) {
        UnityNative.OnEventString(event, value);
    }

    /**
     * Opens the sign popup when sign-in is enabled and either no data is saved, or the current
     * time is past nextCanSignDate with fewer than 7 days signed; allSignNum 7 stops it from
     * opening automatically.
     */
    private static void isShowSign() {
        if (XSBusiSdk.isSignOpen()) {
            if (UnityNative.getSignDayData().length() <= 0) {
                XSBusiSdk.openSignPopup();
            } else {
                Gson gson = new Gson();
                SignDayBean signDayBean = gson.fromJson(UnityNative.getSignDayData(), SignDayBean.class);
                long time = ServiceManager.getService(TimeService.class).getCurrentTime();
                if (time > signDayBean.getNextCanSignDate()
                        && signDayBean.getAllSignNum() < 7) {
                    XSBusiSdk.openSignPopup();
                }
            }
        }
    }

    /**
     * Opens the lucky wheel when it is enabled and either no data is saved or the saved num is
     * positive; a num of 0 suppresses it.
     */
    private static void isShowLuckPan() {
        if (XSBusiSdk.isLuckPanOpen()) {
            String luckData = UnityNative.getLuckData();
            if (luckData.length() > 0) {
                Gson gson = new Gson();
                LuckBean luckBean = gson.fromJson(luckData, LuckBean.class);
                if (luckBean.getNum() > 0) {
                    XSBusiSdk.openLuckPanPopup();
                }
            } else {
                XSBusiSdk.openLuckPanPopup();
            }
        }
    }
}
