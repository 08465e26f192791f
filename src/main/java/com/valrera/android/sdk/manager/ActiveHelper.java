/*
 * Both public calls put the same four ad fields into a map and post it through
 * GameDataService.postRequest. onActive adds the red packet source last set by setSource and
 * credits the answer's coins. onReward posts to the daily watch action and ignores the answer.
 * Failures and server errors are dropped in both.
 */
package com.valrera.android.sdk.manager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.Constant;
import com.valrera.android.xsbusi.service.GameDataService;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports reward video plays to the game server. The answer to a play start carries the red
 * packet's beans, which go to GameDataService.
 */
public class ActiveHelper {
    /**
     * volatile because setSource and onActive may run on different threads; the value is read when
     * onActive builds its request, not when the answer comes back.
     */
    private static volatile String source = "";

    /**
     * The red packet source of the video about to play, "" when it pays none.
     */
    public static void setSource(String redPacketSource) {
        // null becomes "", so the request always carries a non-null source.
        source = redPacketSource == null ? "" : redPacketSource;
    }

    public static void onActive(String adsourceId, String customData, int firmId, String placementId) {
        Map<String, Object> params = getParams(adsourceId, customData, firmId, placementId);
        params.put("source", source);
        post(Constant.ACTION_ONACTIVE, params, new BaseService.RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                // Takes randomCoin and totalCoin from the answer's data object, where getIntValue
                // gives 0 for a missing field. totalCoin goes through withCachedRTReward before
                // onVideoReward gets both.
                JSONObject data = JSON.parseObject(reponseData).getJSONObject("data");
                GameDataService gameData = ServiceManager.getService(GameDataService.class);
                gameData.onVideoReward(data.getIntValue("randomCoin"), gameData.withCachedRTReward(data.getIntValue("totalCoin")));
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String reponseData) {
            }

            @Override
            public void onPostRequestServerError(String action, String msg, String serverCode) {
            }
        });
    }

    public static void onReward(String adsourceId, String customData, int firmId, String placementId) {
        post(Constant.DAILY_WATCHTV, getParams(adsourceId, customData, firmId, placementId), new BaseService.RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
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
     * Builds a fresh map on every call, so the source key that onActive adds never reaches an
     * onReward request.
     */
    private static Map<String, Object> getParams(String adsourceId, String customData, int firmId, String placementId) {
        Map<String, Object> params = new HashMap<>();
        params.put("adsourceId", adsourceId);
        params.put("customData", customData);
        params.put("firmId", firmId);
        params.put("placementId", placementId);
        return params;
    }

    /**
     * Every request here goes through GameDataService, and the handler gets the raw answer text as
     * reponseData.
     */
    private static void post(String action, Map<String, Object> params, BaseService.RequestHandler<BaseRespBean> handler) {
        ServiceManager.getService(GameDataService.class).postRequest(action, params, handler);
    }
}
