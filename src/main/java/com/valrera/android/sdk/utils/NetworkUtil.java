package com.valrera.android.sdk.utils;

import android.content.Context;

/**
 * Whether the device is online over a fast link: wifi, ethernet or a 3G-or-better mobile network (HSPA, LTE, NR...).
 */
public class NetworkUtil {

    public static boolean checkHighNet(Context context) {
        String type = UtilsHelper.getNetWorkType(context);
        return "wifi".equals(type) || "ethernet".equals(type)
                || "3g".equals(type) || "4g".equals(type) || "5g".equals(type);
    }
}
