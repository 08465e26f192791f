/*
 * Builds red packet reward offers from the server's red packet config, hands them to the game, and
 * turns claims, opens and closes into ad plays, reward credits and analytics events. A caller
 * first asks getRedPacketRewardConfig for an offer; the offer's value and type come from the
 * matching config item and per-day limits, and the offer is kept in rewardConfigMap under its
 * configId. Later calls to getRedPacketReward, onRedPacketOpen and onRedPacketClosed look the
 * offer up by that id. A claim plays a rewarded video, credits GameDataService when it finishes,
 * and reports the outcome either through a callback or over the bridge. The public entry points
 * check isConfigDataReady first, so nothing runs until the config data has loaded.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.module.RedPacketConfigV2;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.module.RedPacketRewardResult;
import com.valrera.android.xsbusi.utils.Utils;
import com.valrera.android.xsbusi.view.RewardPopup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

public class RedPacketService extends BaseService<RedPacketConfigV2> {
    /**
     * Starts true and only becomes false after a config update succeeds; isExpired reports it
     * directly.
     */
    private boolean expired = true;
    /**
     * Every offer that was handed out and is still claimable, keyed by its configId; entries leave
     * on a finished claim, on a close (except level and float offers) or, for float offers, on
     * game create.
     */
    private Map<String, RedPacketRewardConfig> rewardConfigMap = new HashMap<>();
    /**
     * ConfigIds whose reward video is in progress, so a repeated claim for the same id is ignored
     * until a result or an ad cooldown releases it.
     */
    private Set<String> rewardDoingMap = new HashSet<>();
    /**
     * Main-looper handler, used only to delay the interstitial shown after an offer is opened.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected boolean isUpdateBlocked() {
        return true;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_REDPACKET_V2_CONFIG;
    }

    private RedPacketRewardConfig getRewardConfig(int sourceId) {
        return getRewardConfig(sourceId, 0);
    }

    private RedPacketRewardConfig getRewardConfig(int sourceId, int rid) {
        return getRewardConfig(sourceId, rid, 0);
    }

    /**
     * Returns null, without storing anything, when the source item is missing, the value is 0 or
     * the type is NONE. For example, baseBeans "50" with isdouble 2 and a video type gives value
     * 50 and videovalue 100.
     */
    private RedPacketRewardConfig getRewardConfig(int sourceId, int rid, int index) {
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item == null) {
            UnityNative.OnEvent("GETREWARD_ERROR_SOURCENOTFOUND:" + sourceId);
            return null;
        }

        RedPacketRewardConfig rewardConfig = new RedPacketRewardConfig();
        rewardConfig.value = getRewardValue(item);
        rewardConfig.type = getRewardType(item);
        if (rewardConfig.type == Constant.REWARD_TYPE_GET_OR_VIDEO || rewardConfig.type == Constant.REWARD_TYPE_VIDEO_ONLY) {
            rewardConfig.videovalue = rewardConfig.value * item.isdouble;
        }
        rewardConfig.rid = rid;
        rewardConfig.closeable = item.hasClose == 1;
        rewardConfig.sourceId = sourceId;
        rewardConfig.index = index;
        rewardConfig.doublevalue = item.isdouble;

        // Only usable offers are registered, so later lookups by configId never see a zero or NONE
        // offer.
        if (rewardConfig.value != 0 && rewardConfig.type != Constant.REWARD_TYPE_NONE) {
            rewardConfigMap.put(rewardConfig.configId, rewardConfig);
        } else {
            // An empty float offer is expected when float slots are used up, so it is not reported
            // as an error.
            if (rewardConfig.sourceId != Constant.REWARD_ID_FLOAT) {
                UnityNative.OnEvent("GETREWARD_ERROR_VORT:" + rewardConfig.value + ":" + rewardConfig.type);
            }
            rewardConfig = null;
        }
        return rewardConfig;
    }

    /**
     * Limits come first: once today's total gain reaches totalLimit (when both it and excess are
     * set), or this item's own gain reaches redBeanLimit, the excess value is paid instead. An
     * excess of 0 then makes getRewardConfig drop the offer.
     */
    private int getRewardValue(RedPacketItem item) {
        if (config.data.totalLimit != 0 && item.excess != 0 && GameDataService.getTodayGain() >= config.data.totalLimit) {
            return item.excess;
        }

        if (item.redBeanLimit != 0 && GameDataService.getTodayGain(item.id) >= item.redBeanLimit) {
            return item.excess;
        }

        if (!TextUtils.isEmpty(item.baseBeans)) {
            String[] parts = item.baseBeans.split(",");
            if (parts.length == 1) {
                return Utils.getIntValue(parts[0]);
            } else if (parts.length > 1) {
                int min = Utils.getIntValue(parts[0]);
                int max = Utils.getIntValue(parts[1]);
                if (min >= max) {
                    return min;
                }
                int count = new Random().nextInt(max - min);
                return min + count;
            }
        }
        // An empty baseBeans, or one with no usable part, gives 0, which invalidates the offer.
        return 0;
    }

    /**
     * Linear scan of baseTvConfig; callers must have checked isConfigDataReady, since config.data
     * is dereferenced without a null check.
     */
    public RedPacketItem getRedPacketItemById(int id) {
        for (RedPacketItem item : config.data.baseTvConfig) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    public void onGameCreate() {
        // Keys are gathered first and removed afterwards because removing from a HashMap while
        // iterating its entry set would throw ConcurrentModificationException.
        Set<String> removeFloatReward = new HashSet<>();
        for (Map.Entry<String, RedPacketRewardConfig> entry : rewardConfigMap.entrySet()) {
            if (entry.getValue().sourceId == Constant.REWARD_ID_FLOAT) {
                removeFloatReward.add(entry.getKey());
            }
        }

        for (String key : removeFloatReward) {
            rewardConfigMap.remove(key);
        }
        // Claims left in progress from before are released so they can be retried.
        rewardDoingMap.clear();
    }

    /**
     * The randomly picked index from item.types is used directly as the reward type constant.
     */
    private int getRewardType(RedPacketItem item) {
        int selectIndex = Utils.randomArrayIndex(item.types);

        //没有加载随机到值，不显示
        if (selectIndex == -1) return Constant.REWARD_TYPE_NONE;

        //浮标需要额外判断
        if (item.id == Constant.REWARD_ID_FLOAT) {
            //控制浮标是否打开
            if (!ServiceManager.getService(InitConfigService.class).isFloatOpen()) return Constant.REWARD_TYPE_NONE;
            // Counts the float offers currently outstanding, and how many of them are video-only,
            // to enforce the caps in redPackets.
            int total = 0, floatVal = 0;
            for (Map.Entry<String, RedPacketRewardConfig> entry : rewardConfigMap.entrySet()) {
                if (entry.getValue().sourceId == Constant.REWARD_ID_FLOAT) {
                    if (entry.getValue().type == Constant.REWARD_TYPE_VIDEO_ONLY) {
                        floatVal++;
                    }
                    total++;
                }
            }

            if (!TextUtils.isEmpty(item.redPackets)) {
                String[] parts = item.redPackets.split(",");
                // redPackets is "maxTotal,maxVideoOnly". With "3,1", one video-only float and two
                // floats outstanding, a video-only pick is turned into GET; with three floats
                // outstanding the result is NONE.
                if (parts.length == 2 && total < Utils.getIntValue(parts[0])) {
                    if (floatVal >= Utils.getIntValue(parts[1])) {
                        //类型1的浮标已达上限，改为类型2
                        if (selectIndex == Constant.REWARD_TYPE_VIDEO_ONLY) {
                            selectIndex = Constant.REWARD_TYPE_GET;
                        }
                    }
                    return selectIndex;
                }
            }
            //不满足条件，不显示
            selectIndex = Constant.REWARD_TYPE_NONE;
        }
        return selectIndex;
    }

    public long getFloatCDTime() {
        return getCDRewardCD(Constant.REWARD_ID_FLOAT);
    }

    public long getCDRewardCD() {
        return getCDRewardCD(Constant.REWARD_ID_CD);
    }

    public long getRedCarCD() {
        return getCDRewardCD(Constant.REWARD_ID_CAR);
    }

    /**
     * Gives Integer.MAX_VALUE, widened to long, when config is not ready or the item has no cd;
     * the missing-source event is only sent when the config itself is ready.
     */
    private long getCDRewardCD(int sourceId) {
        if (isConfigDataReady()) {
            RedPacketItem redPacketItem = getRedPacketItemById(sourceId);
            if (redPacketItem != null && redPacketItem.cd != 0) {
                return redPacketItem.cd;
            }
            UnityNative.OnEvent("GETCD_ERROR_SOURCE:" + sourceId);
        }
        return Integer.MAX_VALUE;
    }

    /**
     * Notifies DeepService of the level and then reports it to the server.
     */
    public void reportUserLevel(final int level) {
        ServiceManager.getService(DeepService.class).onKeyLevel(level);
        reportLevel(level);
    }

    /**
     * Fire-and-forget report: starts is always 0 and every response handler ignores the outcome.
     */
    private void reportLevel(int level) {
        Map<String, Object> params = new HashMap<>();
        params.put("gateNumber", level);
        params.put("starts", 0);
        postRequest(Constant.ACTION_GATENUM, params, new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean bean, String req) {

            }

            @Override
            public void onPostRequestFail(String action, int code, String message) {

            }

            @Override
            public void onPostRequestServerError(String action, String req, String error) {

            }
        });
    }

    /**
     * The random source goes through a count or chance gate first, so it may return null even when
     * its item is valid.
     */
    public RedPacketRewardConfig getRedPacketRewardConfig(int sourceId, int rid) {
        if (!isConfigDataReady()) return null;
        RedPacketRewardConfig rewardConfig = null;
        //这个id代表随机场景
        if (sourceId == Constant.REWARD_ID_RANDOM) {
            rewardConfig = getRandomRewardConfig(sourceId);
        } else {
            rewardConfig = getRewardConfig(sourceId);
        }
        return rewardConfig;
    }

    /**
     * Returns null when the item is missing, the gate does not open, or the scene matches neither
     * constant.
     */
    private RedPacketRewardConfig getRandomRewardConfig(int sourceId) {
        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item == null) return null;

        RedPacketRewardConfig rewardConfig = null;
        if (item.scene == Constant.RANDOM_SCENE_COUNT) {
            //连续xx次给红包
            int count = GameDataService.getRandomCount(sourceId) + 1;
            // With sceneParmas 3, the first two calls store counts 1 and 2 and return null; the
            // third resets the count to 0 and builds an offer.
            if (count >= item.sceneParmas) {
                GameDataService.setRandomCount(sourceId, 0);
                rewardConfig = getRewardConfig(sourceId);
            } else {
                GameDataService.setRandomCount(sourceId, count);
            }
        } else if (item.scene == Constant.RANDOM_SCENE_RANDOM) {
            //随机xx%概率
            int randomSeed = new Random().nextInt(100);
            // nextInt(100) gives 0..99, so sceneParmas 30 opens the gate on 30 of 100 values,
            // about 30%.
            if (randomSeed < item.sceneParmas) {
                rewardConfig = getRewardConfig(sourceId);
            }
        }
        return rewardConfig;
    }

    public void getRedPacketReward(final String configId, boolean auto) {
        getRedPacketReward(configId, auto, null);
    }

    /**
     * With no callback, the result goes to the bridge as "redpacket_got"; with a callback, the
     * bridge is skipped. The offer stays registered until the video finishes, so a failed video
     * can be retried with the same configId.
     */
    public void getRedPacketReward(final String configId, boolean auto, final RedPacketRewardCallback callback) {
        if (!isConfigDataReady()) return;
        final RedPacketRewardConfig rewardConfig = rewardConfigMap.get(configId);
        if (rewardConfig == null) {
            if (callback == null) {
                sendGetRewardCallback(-1, "未找到对应的红包配置", configId, 0);
            } else {
                callback.onRedPacketReward(new RedPacketRewardResult(-1, "未找到对应的红包配置", configId, 0));
            }
            return;
        }

        // The start event is sent even for a repeated claim that the next check ignores.
        onRewardEvent(rewardConfig, "REWARD_START", auto);

        if (rewardDoingMap.contains(configId)) {
            return;
        }

        rewardDoingMap.add(configId);

        AdData data = new AdData();
        data.setId("" + rewardConfig.sourceId);
        data.setSource("" + rewardConfig.sourceId);
        data.setType(AdID.REWARD_VIDEO);
        data.setRedPacket(true);

        XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {

            }

            @Override
            public void onAdOver() {
                // Removing the offer before crediting means a second claim with the same id finds
                // no config and gets code -1.
                rewardConfigMap.remove(rewardConfig.configId);
                // The bean amount actually credited is returned by GameDataService and is what
                // gets reported, not the offer's stored value.
                int bean = ServiceManager.getService(GameDataService.class).onRedPacketReward(rewardConfig.sourceId);

                onRewardEvent(rewardConfig, "REWARD_OVER", true);
                if (callback == null) {
                    sendGetRewardCallback(0, "领取成功", rewardConfig.configId, bean);
                    int r = new Random().nextInt(100);
                    int randomRewardPage = ServiceManager.getService(InitConfigService.class).getRandomRewardPage();
                    // randomRewardPage acts as a percentage chance of showing the reward popup,
                    // and only on the bridge path.
                    if (r < randomRewardPage) {
                        RewardPopup.showRewardPopup(rewardConfig, bean);
                    }
                } else {
                    callback.onRedPacketReward(new RedPacketRewardResult(0, "领取成功", rewardConfig.configId, bean));
                }
            }

            @Override
            public void onAdOver(String result) {

            }

            @Override
            public void onAdError() {
                if (callback == null) {
                    // sendGetRewardCallback also removes the id from rewardDoingMap, so both
                    // branches release the claim.
                    sendGetRewardCallback(-2, "视频播放失败，请重试领取", configId, 0);
                } else {
                    rewardDoingMap.remove(configId);
                    callback.onRedPacketReward(new RedPacketRewardResult(-2, "视频播放失败，请重试领取", configId, 0));
                }
            }

            @Override
            public void onAdCD() {
                // A cooldown ends the claim silently, so no result is reported to either path.
                rewardDoingMap.remove(configId);
            }
        });
    }

    /*
        组合红包奖励
     */
    public int getCombineReward() {
        // Returns 0 when config is not ready or the combine item is missing; otherwise the value
        // is credited to GameDataService before it is returned.
        if (!isConfigDataReady()) return 0;
        RedPacketItem item = getRedPacketItemById(Constant.REWARD_ID_COMBINE);
        if (item == null) return 0;

        int reward = getRewardValue(item);
        ServiceManager.getService(GameDataService.class).onRTReward(Constant.REWARD_ID_COMBINE, reward);
        return reward;
    }

    /**
     * Decides whether closing a packet from this source should trigger a full-screen video. With
     * fullScreenparams 3 in count mode, every third close returns true and resets the stored
     * count.
     */
    private boolean isRedPackClosePlayFullVideo(int sourceId) {
        boolean is = false;

        RedPacketItem item = getRedPacketItemById(sourceId);
        if (item != null) {
            if (item.fullScreen == Constant.CLOSE_FULLSCREEN_COUNT) {
                //多少次关闭
                int closeCount = GameDataService.getRedPacketCloseCount(item.id) + 1;
                if (closeCount >= item.fullScreenparams) {
                    GameDataService.clearRedPacketCloseCount(item.id);
                    is = true;
                } else {
                    GameDataService.setRedPacketCloseCount(item.id, closeCount);
                }
            } else if (item.fullScreen == Constant.CLOSE_FULLSCREEN_RANDOM) {
                //xx%概率播放全屏视频
                int r = new Random().nextInt(100);
                // With fullScreenparams 40, values 0..39 of nextInt(100) pass, about 40%.
                if (item.fullScreenparams > r) {
                    is = true;
                }
            }
        }
        return is;
    }

    public void onRedPacketClosed(String configId) {
        if (!isConfigDataReady()) return;
        RedPacketRewardConfig config = rewardConfigMap.get(configId);
        if (config == null) return;
        // Level and float offers stay registered after a close, so they can still be claimed; all
        // others are dropped.
        if (config.sourceId != Constant.REWARD_ID_LEVEL && config.sourceId != Constant.REWARD_ID_FLOAT) {
            rewardConfigMap.remove(configId);
        }

        // The close count is kept per source item, so it advances even for offers that stay
        // registered.
        if (isRedPackClosePlayFullVideo(config.sourceId)) {
            playCloseFullVideo(config.sourceId, null);
        }

        onRedPacketEvent("PopClose", config.sourceId);
    }

    public void onRedPacketOpen(String configId) {
        if (!isConfigDataReady()) return;
        RedPacketRewardConfig config = rewardConfigMap.get(configId);
        if (config == null) return;
        // Only GET offers can trigger the interstitial; getRandomBefore is the percentage chance.
        if (config.type == Constant.REWARD_TYPE_GET) {
            //随机插屏广告
            int r = new Random().nextInt(100);
            int randomBefore = ServiceManager.getService(InitConfigService.class).getRandomBefore();
            if (r < randomBefore) {
                showIntersitialDelay(config.sourceId);
            }
        }
        onRedPacketEvent("PopOpen", config.sourceId);
    }

    /**
     * Waits 500 ms on the main thread before requesting the interstitial; every ad callback is
     * ignored.
     */
    public void showIntersitialDelay(final int sourceId) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdData data = new AdData();
                data.setId("" + sourceId);
                data.setSource("" + sourceId);
                data.setType(AdID.INTERSTITIAL);
                XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
                    @Override
                    public void onAdPlay() {

                    }

                    @Override
                    public void onAdOver() {

                    }

                    @Override
                    public void onAdOver(String result) {

                    }

                    @Override
                    public void onAdError() {

                    }

                    @Override
                    public void onAdCD() {

                    }
                });
            }
        }, 500);
    }

    /**
     * Forwards play, finish and error to the optional callback and also reports a FullAD event
     * with the source when playback starts.
     */
    private void playCloseFullVideo(final int sourceId, final XSAdSdk.VideoRewardCallback callback) {
        AdData data = new AdData();
        data.setId("" + sourceId);
        data.setSource("" + sourceId);
        data.setType(AdID.FULL_VIDEO);
        XSAdSdk.showAd(data, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
                if (callback != null) {
                    callback.onAdPlay();
                }

                try {
                    JSONObject object = new JSONObject();
                    object.put("source", "" + sourceId);
                    UnityNative.OnEventString("FullAD", object.toString());
                } catch (Exception e) {}
            }

            @Override
            public void onAdOver() {
                if (callback != null) {
                    callback.onAdOver();
                }
            }

            @Override
            public void onAdOver(String result) {

            }

            @Override
            public void onAdError() {
                if (callback != null) {
                    callback.onAdError();
                }
            }

            @Override
            public void onAdCD() {

            }
        });
    }

    public interface RedPacketRewardCallback {
        void onRedPacketReward(RedPacketRewardResult result);
    }

    /**
     * Always releases the claim guard for configId first, so any reported result allows a new
     * claim; any JSON or bridge exception is swallowed.
     */
    private void sendGetRewardCallback(int code, String msg, String configId, int reward) {
        try {
            rewardDoingMap.remove(configId);
            JSONObject object = new JSONObject();
            object.put("code", code);
            object.put("msg", msg);
            object.put("configId", configId);
            object.put("reward", reward);
            // piggy is always reported as 0.
            object.put("piggy", 0);

            BridgeHelper.getBridge().XSSdkCallback("redpacket_got", object.toString());

            if (code != 0) {
                UnityNative.OnEvent("REWARD_ERROR:" + configId + ":" + msg);
            }
        } catch (Exception e) {}
    }

    /**
     * Reports a config error on every failed check, so each public call made before config loads
     * sends another report.
     */
    private boolean isConfigDataReady() {
        if (config == null || config.data == null || config.data.baseTvConfig == null) {
            //配置数据不对，上报配置错误
            reportConfigError();
            return false;
        }
        return true;
    }

    /**
     * The video flag is sent as the string "1" or "0", as are the ids.
     */
    private void onRewardEvent(RedPacketRewardConfig config, String eventKey, boolean video) {
        try {
            JSONObject object = new JSONObject();
            object.put("cfgId", "" + config.configId);
            object.put("source", "" + config.sourceId);
            object.put("video", (video ? 1 : 0) + "");

            UnityNative.OnEventString(eventKey, object.toString());
        } catch (Exception e){}
    }

    /**
     * Events from open and close carry only the source id.
     */
    private void onRedPacketEvent(String eventKey, int sourceId) {
        try {
            JSONObject object = new JSONObject();
            object.put("source", "" + sourceId);
            UnityNative.OnEventString(eventKey, object.toString());
        } catch (Exception e){}
    }
}
