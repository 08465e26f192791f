/*
 * Keeps the player's bean balance in a UserAccount config and tracks related daily and in-memory
 * counters. Balance changes call restoreConfig, and most also send "beans_add_sync" over the
 * bridge with the change and the new balance. Daily gains are a JSON object in DataCenter that
 * resets when the yy-MM-dd date from TimeService changes. Red-packet close counts and random
 * counts live only in static maps. Real-time rewards also build up in a persisted cache that
 * syncUserAccount posts and restores on failure.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.valrera.android.sdk.utils.NetworkUtil;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.UserAccount;
import com.valrera.android.xsbusi.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GameDataService extends BaseService<UserAccount> {
    private static final String TFJID = "tfjid";

    /**
     * Keys are "red_close_" + rewardId, for example "red_close_3". The map is static, shared by
     * all instances and never persisted.
     */
    public static Map<String, Integer> closeRecord = new HashMap<>();

    public static final String KEY_PREFIX_RED_CLOSE = "red_close_";
    /**
     * Same string as RED_BEANS_GAIN_RECORD. Inside the record JSON the total uses this key bare,
     * and each reward id appends its number, as in "red_bean_record1".
     */
    public static final String RED_BEANS_GAIN_RECORD_PREFIX = "red_bean_record";
    public static final String RED_BEANS_GAIN_RECORD = "red_bean_record";
    public static final String RED_BEANS_GAIN_DATE = "red_bean_date";
    private static SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");

    private static Map<Integer, Integer> randomCount = new HashMap<>();

    /**
     * Pending amount set by onVideoReward and handed out, then zeroed, by onRedPacketReward.
     */
    private static int redPacketReward = 0;

    public GameDataService() {
        if (config == null) {
            config = new UserAccount();
        }
    }

    public void init(String userid) {
        // An empty or null userid keeps the current balance; otherwise the balance is replaced by
        // Utils.getIntValue of the string. restoreConfig runs in both cases.
        if (!TextUtils.isEmpty(userid)) {
            config.amount = Utils.getIntValue(userid);
        }
        restoreConfig();
    }

    public int getAmount() {
        return config.amount;
    }

    /**
     * Adds to the balance and to today's per-reward and total gains, holding the instance lock
     * shared with onRTReward and syncUserAccount.
     */
    public synchronized void onReward(int rewardId, int count) {
        onAmountAdd(count);
        addTodayGain(rewardId, count);
    }

    public void onWithdrawBack(int count) {
        onAmountAdd(count);
    }

    public void onWithdraw(int count) {
        onAmountAdd(-count);
    }

    private void onAmountAdd(int count) {
        // Applies count with its sign, so a balance of 100 with onWithdraw(30) becomes 70 and is
        // reported as addAmount -30, userAmount 70. A failing bridge call is swallowed after
        // restoreConfig has already run.
        config.amount += count;
        restoreConfig();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addAmount", count);
            jsonObject.put("userAmount", config.amount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", jsonObject.toString());
        } catch (Exception ex) {
        }
    }

    public static int getRedPacketCloseCount(int rewardId) {
        String key = KEY_PREFIX_RED_CLOSE + rewardId;
        if (closeRecord.containsKey(key)) {
            return closeRecord.get(key);
        }
        return 0;
    }

    public static void setRedPacketCloseCount(int rewardId, int closeCount) {
        String key = KEY_PREFIX_RED_CLOSE + rewardId;
        closeRecord.put(key, closeCount);
    }

    public static void clearRedPacketCloseCount(int rewardId) {
        String key = KEY_PREFIX_RED_CLOSE + rewardId;
        closeRecord.put(key, 0);
    }

    /**
     * Bumps both the per-reward key and the total, then saves with today's date. Starting from {},
     * addTodayGain(1, 50) then addTodayGain(5, 20) gives
     * {"red_bean_record1":50,"red_bean_record5":20,"red_bean_record":70}.
     */
    public static void addTodayGain(int rewardId, int count) {
        try {
            JSONObject record = new JSONObject(getGainRecord());
            record.put(RED_BEANS_GAIN_RECORD_PREFIX + rewardId, record.optInt(RED_BEANS_GAIN_RECORD_PREFIX + rewardId, 0) + count);
            record.put(RED_BEANS_GAIN_RECORD, record.optInt(RED_BEANS_GAIN_RECORD, 0) + count);
            saveGainRecord(record.toString());
        } catch (Exception ex) {
        }
    }

    public static int getTodayGain(int rewardId) {
        try {
            JSONObject record = new JSONObject(getGainRecord());
            return record.optInt(RED_BEANS_GAIN_RECORD_PREFIX + rewardId, 0);
        } catch (Exception ex) {
        }
        // A record that cannot be parsed yields Integer.MAX_VALUE rather than 0, here and in the
        // total overload below.
        return Integer.MAX_VALUE;
    }

    public static int getTodayGain() {
        try {
            JSONObject record = new JSONObject(getGainRecord());
            return record.optInt(RED_BEANS_GAIN_RECORD, 0);
        } catch (Exception ex) {
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Unlike the other reward paths, this one does not add to today's gain. The bridge call sits
     * outside the try, so an exception from it reaches the caller after the balance has changed.
     */
    public void onTaskReward(int count) {
        onAmountAdd(count);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", 0);
            jsonObject.put("msg", "");
            jsonObject.put("configId", "");
            jsonObject.put("reward", count);
            jsonObject.put("piggy", 0);
        } catch (Exception ex) {
        }
        BridgeHelper.getBridge().XSSdkCallback("redpacket_reward_close", jsonObject.toString());
    }

    private static String getGainRecord() {
        String curr = sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime()));
        String record = null;
        // A missing date never equals today, so a first run or a new day takes the else branch.
        // The old record is removed, today's date is written, and {} is returned.
        if (curr.equals(DataCenter.getString(RED_BEANS_GAIN_DATE, null))) {
            record = DataCenter.getString(RED_BEANS_GAIN_RECORD, "{}");
        } else {
            DataCenter.remove(RED_BEANS_GAIN_RECORD);
            DataCenter.putString(RED_BEANS_GAIN_DATE, curr);
        }
        if (TextUtils.isEmpty(record)) {
            return "{}";
        }
        return record;
    }

    private static void saveGainRecord(String json) {
        DataCenter.putString(RED_BEANS_GAIN_DATE, sdf.format(new Date(ServiceManager.getService(TimeService.class).getCurrentTime())));
        DataCenter.putString(RED_BEANS_GAIN_RECORD, json);
    }

    public static int getRandomCount(int id) {
        if (randomCount.get(id) == null) {
            return 0;
        }
        return randomCount.get(id);
    }

    public static void setRandomCount(int id, int count) {
        randomCount.put(id, count);
    }

    public String bindUserInfo(final String id) {
        try {
            // The request is sent only until one succeeds. Only onPostRequestSuccess stores the
            // id, so failures and server errors leave the key empty and the next call tries again.
            if (TextUtils.isEmpty(DataCenter.getString(TFJID, ""))) {
                Map<String, Object> map = new HashMap<>();
                map.put("deviceId", UnityNative.getTdid());
                map.put("tfjId", id);
                postRequest(Constant.ACTION_BINDUSER, map, new RequestHandler<BaseRespBean>() {
                    @Override
                    public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                        DataCenter.putString(TFJID, id);
                    }

                    @Override
                    public void onPostRequestFail(String action, int errCode, String reponseData) {
                    }

                    @Override
                    public void onPostRequestServerError(String action, String msg, String serverCode) {

                    }
                });
            }
        } catch (Exception ex) {
        }
        // The returned JSON is built the same way whether or not a bind request was sent; "" comes
        // back only if building it throws.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userId", UnityNative.getUdid());
            jsonObject.put("deviceid", UnityNative.getTdid());
            jsonObject.put("wx_uname", UnityNative.getUserWxName());
            jsonObject.put("wx_uavatar", UnityNative.getUserWxAvatar());
            return jsonObject.toString();
        } catch (Exception e) {
        }
        return "";
    }

    @Override
    public void checkConfigUpdate() {

    }

    /**
     * Overwrites the balance with totalCoin instead of adding to it, and sends no sync. randomCoin
     * waits in redPacketReward until onRedPacketReward reports it.
     */
    public void onVideoReward(int randomCoin, int totalCoin) {
        config.amount = totalCoin;
        redPacketReward = randomCoin;
        restoreConfig();
    }


    /**
     * Reports the pending amount against the balance already set, records it as today's gain, then
     * returns and zeroes it. After onVideoReward(30, 530), onRedPacketReward(1) syncs addAmount 30
     * and userAmount 530 and returns 30; a second call returns 0.
     */
    public int onRedPacketReward(int rewardId) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addAmount", redPacketReward);
            jsonObject.put("userAmount", config.amount);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", jsonObject.toString());
        } catch (Exception ex) {
        }
        if (ServiceManager.getService(WithdrawServiceV3.class).hasWithdrawItem()) {
            BridgeHelper.getBridge().XSSdkCallback("withdraw_redot", "{}");
        }
        addTodayGain(rewardId, redPacketReward);
        int ret = redPacketReward;
        redPacketReward = 0;
        return ret;
    }

    /**
     * The balance is overwritten with all, and addition is reported as a negative addAmount.
     */
    public void onWithdraw(int addition, int all) {
        // For example, onWithdraw(30, 70) stores 70 and reports addAmount -30, whatever the
        // previous balance was.
        config.amount = all;
        restoreConfig();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("addAmount", -addition);
            jsonObject.put("userAmount", all);
            BridgeHelper.getBridge().XSSdkCallback("beans_add_sync", jsonObject.toString());
        } catch (Exception ex) {
        }
    }

    private static final String KEY_RT_CACHE = "RT_REWARD";

    /**
     * Like onReward, but the count is also added to the persisted RT cache that syncUserAccount
     * later posts.
     */
    public synchronized void onRTReward(int rewardId, int count) {
        onAmountAdd(count);
        addTodayGain(rewardId, count);
        addRTRewardToCache(count);
    }

    public synchronized void addRTRewardToCache(int count) {
        int val = DataCenter.getInt(KEY_RT_CACHE, 0);
        DataCenter.putInt(KEY_RT_CACHE, val + count);
    }

    public int getCachedRTReward() {
        return DataCenter.getInt(KEY_RT_CACHE, 0);
    }

    /**
     * The balance for a total from the server, which lacks the beans still waiting in the RT
     * cache for syncUserAccount.
     */
    public int withCachedRTReward(int serverTotal) {
        // For example, a server total of 500 with 40 cached gives 540.
        return serverTotal + getCachedRTReward();
    }

    /**
     * Runs only on a high-speed network. The cache is cleared before posting, and a failed post
     * or a server error puts the amount back for the next sync.
     */
    public synchronized void syncUserAccount() {
        try {
            if (!NetworkUtil.checkHighNet(XSBusi.context)) {
                return;
            }
            int reward = DataCenter.getInt(KEY_RT_CACHE, 0);
            if (reward > 0) {
                //reset immediately
                DataCenter.remove(KEY_RT_CACHE);

                // For example, a cache of 40 is removed and posted as amount 40 with type 23. If
                // the post fails after 10 more were cached meanwhile, the cache becomes 50.
                Map<String, Object> map = new HashMap<>();
                map.put("amount", reward);
                map.put("type", 23);
                postRequest(Constant.ACTION_REWARD, map, new RequestHandler<BaseRespBean>() {
                    @Override
                    public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                    }

                    @Override
                    public void onPostRequestFail(String action, int errCode, String reponseData) {
                        addRTRewardToCache(reward);
                    }

                    @Override
                    public void onPostRequestServerError(String action, String msg, String serverCode) {
                        addRTRewardToCache(reward);
                    }
                });

            }
        } catch (Exception ex) {
        }
    }
}
