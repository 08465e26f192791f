/*
 * Static wrapper over one private SharedPreferences file. Each call fetches the preferences
 * through XSBusi.context, so init must have run first. Writes use commit, which writes
 * synchronously and blocks the calling thread until the file is saved.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.service.Constant;

/**
 * The SDK's key-value store: the SharedPreferences named Constant.COMMON_SHARE.
 */
public class DataCenter {

    private static SharedPreferences prefs() {
        return XSBusi.context.getSharedPreferences(Constant.COMMON_SHARE, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return prefs().getString(key, def);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).commit();
    }

    public static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).commit();
    }

    public static void remove(String key) {
        prefs().edit().remove(key).commit();
    }
}
