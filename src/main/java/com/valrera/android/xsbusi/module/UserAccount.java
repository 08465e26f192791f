/*
 * Holds a single int amount with no logic.
 */
package com.valrera.android.xsbusi.module;

public class UserAccount {
    public int amount;
}
