/*
 * One-method callback; AndPermission passes it granted or denied permission lists.
 */
package com.valrera.android.sdk.permission;

public interface Action<T> {
    void onAction(T data);
}
