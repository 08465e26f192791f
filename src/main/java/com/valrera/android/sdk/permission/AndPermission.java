/*
 * The builder calls fill in one fresh instance. start either calls onGranted at once, or parks the
 * instance in the static pending slot and launches PermissionActivity. That activity reads
 * getMissing, asks the system and feeds the answer to onResult. Only one request can wait at a
 * time, so a second start before the first finishes replaces pending.
 */
package com.valrera.android.sdk.permission;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A runtime permission request: with(context).runtime().permission(...).onGranted(...).onDenied(...).start().
 * Asks for the permissions not yet granted through PermissionActivity; when all are granted it calls onGranted at once.
 */
public class AndPermission {
    /**
     * Shared with PermissionActivity, which clears it before calling onResult, so a callback that
     * starts a new request keeps its own pending entry.
     */
    static AndPermission pending;

    private final Context context;
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    private AndPermission(Context context) {
        this.context = context;
    }

    public static AndPermission with(Context context) {
        return new AndPermission(context);
    }

    /**
     * True only when every named permission is granted to this process; an empty list gives true
     * and a null context gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context == null) {
            return false;
        }
        for (String permission : permissions) {
            if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public AndPermission runtime() {
        return this;
    }

    public AndPermission permission(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public AndPermission onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public AndPermission onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        if (hasPermissions(context, permissions)) {
            if (granted != null) {
                granted.onAction(new ArrayList<>(Arrays.asList(permissions)));
            }
            return;
        }
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as the application, start the
        // activity.
        pending = this;
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Keeps request order: {A, B} with A already granted gives {B}.
     */
    String[] getMissing() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermissions(context, permission)) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    /**
     * Splits the request's permissions by the answer (the ones not asked count as they are now) and calls back.
     */
    void onResult(String[] asked, int[] results) {
        List<String> askedList = Arrays.asList(asked);
        List<String> grantedList = new ArrayList<>();
        List<String> deniedList = new ArrayList<>();
        for (String permission : permissions) {
            // Example: permissions {A, B}, asked {B}, results {DENIED}. A was not asked, so it
            // counts by its current state, say granted. B sits at index 0 and is denied, so
            // granted gets [A] and then denied gets [B]. A result missing from a short array
            // counts as denied.
            int i = askedList.indexOf(permission);
            boolean ok = i < 0 ? hasPermissions(context, permission)
                    : i < results.length && results[i] == PackageManager.PERMISSION_GRANTED;
            (ok ? grantedList : deniedList).add(permission);
        }
        if (!grantedList.isEmpty() && granted != null) {
            granted.onAction(grantedList);
        }
        if (!deniedList.isEmpty() && denied != null) {
            denied.onAction(deniedList);
        }
    }
}
