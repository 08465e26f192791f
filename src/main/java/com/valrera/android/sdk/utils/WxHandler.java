package com.valrera.android.sdk.utils;

/**
 * WeChat login for the withdraw bind.
 */
public class WxHandler {
    private static final WxHandler instance = new WxHandler();

    public static WxHandler getInstance() {
        return instance;
    }

    public void wxLoginWithdraw() {
    }
}
