package com.valrera.android.sdk.utils;

/**
 * The request sign: md5 hex of the sign string.
 */
public class Panda {

    public static String panda2(String text) {
        return UtilsHelper.md5(text);
    }
}
