/*
 * onKeyLevel posts the reached level to the server only while fewer hours have passed since
 * UnityNative's activation time than InitConfigService.getDeepHours allows, measured on
 * TimeService's clock. A successful reply's data.mode replaces deepMode. deepMode starts at "1"
 * and is volatile, so a write from the reply callback is seen by later readers.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports key levels while the user is within the deep hours after activation; the server's
 * answer gives the deep mode.
 */
public class DeepService extends BaseService<BaseRespBean> {
    private volatile String deepMode = "1";

    public String getDeepMode() {
        return deepMode;
    }

    public void onKeyLevel(int level) {
        // Integer division floors to whole hours, e.g. 5,400,000 ms counts as 1 hour, so reports
        // stop once the full configured hour count is reached.
        long hours = (ServiceManager.getService(TimeService.class).getCurrentTime() - UnityNative.getActiveTime()) / (60 * 60 * 1000);
        if (hours >= ServiceManager.getService(InitConfigService.class).getDeepHours()) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("gateNumber", level);
        postRequest(Constant.ACTION_DEEP, params, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                String mode = JSON.parseObject(reponseData).getJSONObject("data").getString("mode");
                // A reply without a mode keeps the previous value.
                if (mode != null) {
                    deepMode = mode;
                }
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String reponseData) {
            }

            @Override
            public void onPostRequestServerError(String action, String msg, String serverCode) {
            }
        });
    }
}
