package com.valrera.android.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.XSBusi;

/**
 * Checks the update server for a newer version. An offered one is kept until the game's main
 * activity exists, then shown there as a dialog whose button opens the download link.
 */
public class UpgradeHelper {
    private static final UpgradeHelper instance = new UpgradeHelper();

    /** The offered version's name and link, kept until its dialog shows. */
    private volatile String versionName;
    private volatile String url;
    private AlertDialog dialog;

    private final Runnable showDialog = new Runnable() {
        @Override
        public void run() {
            Activity activity = getMainActivity();
            final String link = url;
            if (link == null || activity == null || activity.isFinishing()) {
                return;
            }
            url = null;
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("发现新版本 " + versionName)
                    .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            Activity activity = getMainActivity();
                            if (activity != null) {
                                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                            }
                        }
                    })
                    .show();
        }
    };

    public static UpgradeHelper getInstance() {
        return instance;
    }

    public void checkUpdate() {
        RequestHelper.checkUpdate("" + UtilsHelper.getVersionCode(XSBusi.context), new RequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String text) {
                JSONObject data = JSON.parseObject(text).getJSONObject("data");
                if (data != null && data.getBooleanValue("update")) {
                    versionName = data.getString("versionName");
                    url = data.getString("url");
                    new Handler(Looper.getMainLooper()).post(showDialog);
                }
            }

            @Override
            public void onRequestError() {
            }
        });
    }

    /**
     * Whether the update dialog is showing. An offer that came before the main activity existed
     * shows now, on the main activity's UI thread.
     */
    public boolean checkUpdateDialogShow() {
        Activity activity = getMainActivity();
        if (url != null && activity != null) {
            activity.runOnUiThread(showDialog);
            return true;
        }
        return dialog != null && dialog.isShowing();
    }

    private static Activity getMainActivity() {
        return AdVideoHelper.mainActivity == null ? null : AdVideoHelper.mainActivity.get();
    }
}
