/*
 * Finds the wifi MAC address in two steps, first the WifiManager answer and then the wlan0
 * interface, and treats the placeholder address as unknown.
 */
package com.valrera.android.sdk.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtils {
    // what Android 6+ hands to apps instead of the real address
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The wifi MAC address from WifiManager, else from the wlan0 interface; "" when unknown or hidden.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // A null, empty or placeholder answer falls through to the interface lookup, and so
            // does any exception thrown here.
            if (mac != null && mac.length() > 0 && !HIDDEN_MAC.equals(mac)) {
                return mac;
            }
        } catch (Throwable e) {
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Only wlan0 is read, and the first match ends the loop whatever it yields.
                if (!"wlan0".equalsIgnoreCase(ni.getName())) {
                    continue;
                }
                byte[] bytes = ni.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : bytes) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking with 0xff stops a negative byte from widening into extra ff digits,
                    // so each octet is exactly two hex digits, e.g. (byte) 0xAB gives "ab".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return HIDDEN_MAC.equals(sb.toString()) ? "" : sb.toString();
            }
        } catch (Throwable e) {
        }
        return "";
    }
}
