/*
 * Checks a withdrawal locally before posting it: first that the player is registered, then that a
 * configured item of that amount exists, then that it fits the player's balance. Every outcome,
 * local refusal or server answer, goes back to the game through sendCallback on one result object
 * per call. Both requests go through ResultHandler, whose onData adds to the result or updates the
 * game data before the success answer. getItem reads the inherited config, which getRequestAction
 * ties to the v3 config action, so while config is null no item is found.
 */
package com.valrera.android.xsbusi.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.WithdrawConfigV3;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Withdraw items from withdraw/config/v3, withdrawals and their records. Outcomes reach the game
 * through the bridge callbacks "withdraw_result" {code,msg,amount} and "withdraw_record"
 * {code,msg,page,list}; code 0 is success.
 */
public class WithdrawServiceV3 extends BaseService<WithdrawConfigV3> {

    public WithdrawConfigV3 getGameConfig() {
        return config;
    }

    /**
     * The item of that amount (any amount when it is negative) within the balance; null when none.
     */
    private WithdrawConfigV3.WithdrawItem getItem(int amount, int balance) {
        // A null config, data or item list all mean no item, so callers treat a missing config
        // like an empty list.
        if (config != null && config.data != null && config.data.items != null) {
            for (WithdrawConfigV3.WithdrawItem item : config.data.items) {
                // The first match in list order wins; with amount -1 and balance 500, items [1000,
                // 300] give 300, because 1000 exceeds the balance.
                if ((amount < 0 || item.amount == amount) && item.amount <= balance) {
                    return item;
                }
            }
        }
        return null;
    }

    public boolean hasWithdrawItem() {
        // Amount -1 asks whether any item at all fits the current balance.
        return getItem(-1, ServiceManager.getService(GameDataService.class).getAmount()) != null;
    }

    public boolean isWithdrawRedotShow() {
        return hasWithdrawItem();
    }

    public void withdraw(final int coinAmount) {
        final JSONObject result = new JSONObject();
        result.put("amount", coinAmount);
        String refusal = null;
        // The order decides which refusal the game sees: registration first, then whether the
        // amount is an item at all (Integer.MAX_VALUE leaves the balance out), then whether it
        // fits the balance.
        if (!UnityNative.hasRegister()) {
            refusal = "请先绑定微信";
        } else if (getItem(coinAmount, Integer.MAX_VALUE) == null) {
            refusal = "没有该提现档位";
        } else if (getItem(coinAmount, ServiceManager.getService(GameDataService.class).getAmount()) == null) {
            refusal = "余额不足";
        }
        if (refusal != null) {
            // A refusal answers with code -1 and sends no request.
            sendCallback("withdraw_result", result, -1, refusal);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("amount", coinAmount);
        postRequest(Constant.ACTION_WITHDRAW, map, new ResultHandler("withdraw_result", result) {
            @Override
            void onData(JSONObject data) {
                GameDataService gameData = ServiceManager.getService(GameDataService.class);
                // The balance update uses the server's amount and totalCoin, not coinAmount, and
                // passes totalCoin through withCachedRTReward first.
                gameData.onWithdraw(data.getIntValue("amount"), gameData.withCachedRTReward(data.getIntValue("totalCoin")));
            }
        });
    }

    public void getWithdrawRecord(int page) {
        final JSONObject result = new JSONObject();
        result.put("page", page);
        // The empty list is set up front so that a failed request still answers with a list field.
        result.put("list", new JSONArray());
        Map<String, Object> map = new HashMap<>();
        map.put("page", page);
        postRequest(Constant.ACTION_WITHDRAW_RECORD, map, new ResultHandler("withdraw_record", result) {
            @Override
            void onData(JSONObject data) {
                // Replaces the placeholder list with the server's list before the success answer
                // is sent.
                result.put("list", data.getJSONArray("list"));
            }
        });
    }

    /**
     * Answers the game with the result: on success after onData, else with the failure's code.
     */
    private abstract static class ResultHandler implements RequestHandler<BaseRespBean> {
        private final String callback;
        private final JSONObject result;

        ResultHandler(String callback, JSONObject result) {
            this.callback = callback;
            this.result = result;
        }

        abstract void onData(JSONObject data);

        @Override
        public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
            // onData runs before sendCallback so the success answer already carries what onData
            // put into the result.
            onData(JSON.parseObject(reponseData).getJSONObject("data"));
            sendCallback(callback, result, 0, "");
        }

        @Override
        public void onPostRequestFail(String action, int errCode, String reponseData) {
            // A transport failure keeps the request's own error code and shows a generic retry
            // message.
            sendCallback(callback, result, errCode, "网络异常，请重试");
        }

        @Override
        public void onPostRequestServerError(String action, String msg, String serverCode) {
            // serverCode is parsed with Utils.getIntValue, so a blank or non-numeric code becomes
            // 0.
            sendCallback(callback, result, Utils.getIntValue(serverCode), msg);
        }
    }

    private static void sendCallback(String callback, JSONObject result, int code, String msg) {
        // Writes code and msg into the caller's result object in place, then sends its JSON text
        // through the bridge under the callback name.
        result.put("code", code);
        result.put("msg", msg);
        BridgeHelper.getBridge().XSSdkCallback(callback, result.toJSONString());
    }

    @Override
    protected String getRequestAction() {
        // Names the config action whose response the base class keeps as config.
        return Constant.ACTION_WITHDRAW_CONFIG_V3;
    }
}
