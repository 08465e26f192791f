/*
 * Adds a full-screen lucky wheel popup over the main activity's content view and logs a
 * lucky_popup_show event.
 */
package com.valrera.android.xsbusi.helper;

import android.widget.FrameLayout;

import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.view.LuckPanPopup;

public class LuckPanHelper {

    public static void showLuckPan() {
        // Does nothing when no main activity is held; the view work is posted with runOnUiThread
        // because Android views may only be changed on the UI thread.
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null)
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // android.R.id.content is the activity's root content FrameLayout, so the
                    // MATCH_PARENT popup covers the whole screen. The popup is also handed this
                    // container.
                    FrameLayout frameLayout = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    LuckPanPopup luckPanPopup = new LuckPanPopup(AdVideoHelper.mainActivity.get(), frameLayout);
                    frameLayout.addView(luckPanPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    UnityNative.OnEvent("lucky_popup_show");
                }
            });
    }
}
