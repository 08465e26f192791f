/*
 * Shows the ranking list as a popup over the main activity's content view. The list comes from the
 * day's cache in UnityNative, or, when that cache is missing or from another day, from one server
 * request whose list then becomes the new cache. Only a successful response shows a popup; a
 * failed request or a missing activity shows nothing. Rendering is posted to the UI thread because
 * show is also called from the request's callback.
 */
package com.valrera.android.xsbusi.view;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.Constant;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.TimeService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

/**
 * The ranking popup. The list is kept for the day with setRankData as {"day":"yy-MM-dd","list":[...]},
 * so the server is asked at most once a day.
 */
public class RankHelper {

    public static void showRankPopup() {
        // A missing or collected activity ends the call before any cache read or request.
        if (AdVideoHelper.mainActivity == null || AdVideoHelper.mainActivity.get() == null) {
            return;
        }
        final Activity activity = AdVideoHelper.mainActivity.get();
        // The day comes from TimeService's clock, formatted as two-digit year, month and day in
        // the device's default time zone, so the cache rolls over at local midnight.
        final String today = new SimpleDateFormat("yy-MM-dd").format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String stored = UnityNative.getRankData();
        JSONObject cache = TextUtils.isEmpty(stored) ? null : JSON.parseObject(stored);
        // A cache from an earlier day, or one without a day, falls through to the request, so the
        // server is asked again only once the day has changed.
        if (cache != null && today.equals(cache.getString("day"))) {
            show(activity, cache.getJSONArray("list"));
            return;
        }
        // Failures are ignored, which leaves the old cache untouched, so the next call tries
        // again.
        ServiceManager.getService(GameDataService.class).postRequest(Constant.ACTION_RANK_DATA, new HashMap<String, Object>(), new BaseService.RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                JSONObject day = new JSONObject();
                day.put("day", today);
                // Only the list from the response's data is kept, stamped with the day computed
                // before the request.
                day.put("list", JSON.parseObject(reponseData).getJSONObject("data").getJSONArray("list"));
                UnityNative.setRankData(day.toJSONString());
                show(activity, day.getJSONArray("list"));
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String reponseData) {
            }

            @Override
            public void onPostRequestServerError(String action, String msg, String serverCode) {
            }
        });
    }

    /**
     * Each call inflates and adds its own popup, and that popup's close button removes only that
     * popup.
     */
    private static void show(final Activity activity, final JSONArray list) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final FrameLayout frameLayout = activity.findViewById(android.R.id.content);
                final View popup = LayoutInflater.from(activity).inflate(R.layout.rank_popup, frameLayout, false);
                LinearLayout rows = popup.findViewById(R.id.ll_list);
                // Rows are numbered from 1 in list order; an empty list gives a popup with no
                // rows.
                for (int i = 0; i < list.size(); i++) {
                    View row = LayoutInflater.from(activity).inflate(R.layout.item_row, rows, false);
                    ((TextView) row.findViewById(R.id.tv_name)).setText((i + 1) + ". " + list.getJSONObject(i).getString("name"));
                    ((TextView) row.findViewById(R.id.tv_value)).setText(list.getJSONObject(i).getString("value"));
                    rows.addView(row);
                }
                popup.findViewById(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        frameLayout.removeView(popup);
                    }
                });
                // The popup is added last, once its rows and its close listener are in place.
                frameLayout.addView(popup);
            }
        });
    }
}
