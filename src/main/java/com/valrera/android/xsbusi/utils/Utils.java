package com.valrera.android.xsbusi.utils;

import android.text.TextUtils;

import java.util.Random;

public class Utils {

    public static int getIntValue(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * types is a comma-separated list of weights, e.g. "0,50,50,0". Returns an index picked with
     * those weights, or -1 when the string is empty or every weight is 0.
     */
    public static int randomArrayIndex(String types) {
        if (TextUtils.isEmpty(types)) {
            return -1;
        }
        String[] parts = types.split(",");
        int total = 0;
        for (String part : parts) {
            total += Math.max(0, getIntValue(part));
        }
        if (total <= 0) {
            return -1;
        }
        int r = new Random().nextInt(total);
        for (int i = 0; i < parts.length; i++) {
            r -= Math.max(0, getIntValue(parts[i]));
            if (r < 0) {
                return i;
            }
        }
        return -1;
    }
}
