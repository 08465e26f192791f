package com.valrera.android.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valrera.android.sdk.ValreRaApplication;

/**
 * A long toast from the application context, shown on the main thread from any thread.
 */
public class SafeToast {

    public static void toastLong(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ValreRaApplication.mApplication, text, Toast.LENGTH_LONG).show();
            }
        });
    }
}
