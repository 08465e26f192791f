package com.valrera.android.sdk.utils;

/**
 * Checks the update server for a newer version.
 */
public class UpgradeHelper {
    private static final UpgradeHelper instance = new UpgradeHelper();

    public static UpgradeHelper getInstance() {
        return instance;
    }

    public void checkUpdate() {
    }

    public boolean checkUpdateDialogShow() {
        return false;
    }
}
