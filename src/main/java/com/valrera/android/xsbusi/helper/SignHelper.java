/*
 * Shows the sign-in popup over the main activity. On first use it builds default 7-day sign data
 * and saves it as JSON through UnityNative. Otherwise it parses the saved JSON with Gson. The
 * resulting SignDayBean goes to SignPopup, which is added full screen to the content view, and a
 * sign_popup_show event is logged.
 */
package com.valrera.android.xsbusi.helper;

import android.widget.FrameLayout;

import com.google.gson.Gson;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.SignDayBean;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.view.SignPopup;

import java.util.ArrayList;
import java.util.List;

public class SignHelper {

    public static void showSignPopup() {
        if (AdVideoHelper.mainActivity != null && AdVideoHelper.mainActivity.get() != null)
            AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SignDayBean signDayBean;

                    // An empty saved string means no sign data exists yet, which is the same test
                    // XSSdk uses to decide to open this popup.
                    if (UnityNative.getSignDayData().length() <= 0) {
                        signDayBean = new SignDayBean();
                        signDayBean.setMyPhoneMoney(0);
                        // 28800000 ms is 8 hours and 86400000 ms is one day, so the modulo gives
                        // the milliseconds since midnight in UTC+8. For example, time 100000000
                        // gives 128800000 % 86400000 = 42400000, and the result is 57600000. Being
                        // today's midnight, this lets the first sign happen at once.
                        long time = ServiceManager.getService(TimeService.class).getCurrentTime();
                        // 当天零点（UTC+8）
                        signDayBean.setNextCanSignDate(time - (time + 28800000) % 86400000);
                        signDayBean.setAllSignNum(0);
                        List<SignDayBean.SignDayListBean> listBeans = new ArrayList<>();
                        // Builds seven day entries: day one gets 4 vouchers with status 1, and
                        // each later day gets 5 vouchers with status 2.
                        for (int i = 0; i < 7; i++) {
                            SignDayBean.SignDayListBean signDayListBean = new SignDayBean.SignDayListBean();
                            signDayListBean.setVouchers(i == 0 ? 4 : 5);
                            signDayListBean.setStatus(i == 0 ? 1 : 2);
                            listBeans.add(signDayListBean);
                        }
                        signDayBean.setListBeans(listBeans);
                        // The defaults are saved at once, so later calls and XSSdk's startup check
                        // read them instead of rebuilding them.
                        UnityNative.setSignDayData(new Gson().toJson(signDayBean));
                    } else {
                        Gson gson = new Gson();
                        signDayBean = gson.fromJson(UnityNative.getSignDayData(), SignDayBean.class);
                    }


                    FrameLayout frameLayout = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    // The popup receives the container it is added to and the parsed or newly
                    // built sign data.
                    SignPopup signPopup = new SignPopup(AdVideoHelper.mainActivity.get(), frameLayout, signDayBean);
                    frameLayout.addView(signPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    UnityNative.OnEvent("sign_popup_show");
                }
            });
    }
}
