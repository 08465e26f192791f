/*
 * Runs only while AndPermission has a pending request: it asks once for the missing permissions,
 * passes the answer back and finishes.
 */
package com.valrera.android.sdk.permission;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;

/**
 * Asks for the pending AndPermission request's missing permissions, hands back the answer and finishes.
 */
public class PermissionActivity extends Activity {
    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AndPermission.pending == null) {
            finish();
            return;
        }
        // A recreated activity, e.g. after rotation, has a saved state and does not ask again; the
        // answer to the first request still arrives.
        if (savedInstanceState == null) {
            if (Build.VERSION.SDK_INT >= 23) {
                requestPermissions(AndPermission.pending.getMissing(), REQUEST_CODE);
            } else {
                // Below API 23, permissions are granted at install, so an empty answer goes
                // straight to onResult, which judges each permission by its current state.
                onRequestPermissionsResult(REQUEST_CODE, new String[0], new int[0]);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission request = AndPermission.pending;
        AndPermission.pending = null;
        if (request != null) {
            request.onResult(permissions, grantResults);
        }
        finish();
    }
}
