package com.valrera.android.xsbusi.view;

/**
 * The ranking popup.
 */
public class RankHelper {

    public static void showRankPopup() {
    }
}
