/*
 * Hands out one lasting id per install, made on the first request.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * A device id made once (a random UUID) and kept in the SDK's SharedPreferences.
 */
public class IDT {
    private static final String KEY_DEVICE_ID = "idt_device_id";

    /**
     * synchronized so two first calls can't store different ids, and commit writes before
     * returning. Any exception, e.g. from a null context, returns "" without storing anything.
     */
    public static synchronized String getDeviceID(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences("xsbusisdk_common", Context.MODE_PRIVATE);
            String id = sp.getString(KEY_DEVICE_ID, "");
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                sp.edit().putString(KEY_DEVICE_ID, id).commit();
            }
            return id;
        } catch (Exception e) {
            return "";
        }
    }
}
