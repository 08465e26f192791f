package com.valrera.android.xsbusi;

import android.util.Log;

/**
 * Holds the game's callback object. Unity hands it in through setBridge (an AndroidJavaProxy of
 * XSSdkBridge); until then the callbacks are only logged.
 */
public class BridgeHelper {

    public interface XSSdkBridge {
        void XSSdkCallback(String action, String json);
    }

    private static final XSSdkBridge LOG_BRIDGE = new XSSdkBridge() {
        @Override
        public void XSSdkCallback(String action, String json) {
            Log.i("XSSdkCallback", action + " " + json);
        }
    };

    private static volatile XSSdkBridge bridge;

    public static void setBridge(XSSdkBridge xsSdkBridge) {
        bridge = xsSdkBridge;
    }

    public static XSSdkBridge getBridge() {
        XSSdkBridge current = bridge;
        return current != null ? current : LOG_BRIDGE;
    }
}
