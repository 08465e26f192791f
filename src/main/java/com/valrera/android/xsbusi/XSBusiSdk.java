/*
 * Static entry points through which the game queries and triggers red packet, withdraw, bonus,
 * sign-in, lucky wheel, task and ranking features. Most methods look up a service from
 * ServiceManager by its class and forward the call unchanged. Methods that return configuration
 * turn the service's object into a JSON string with fastjson, so callers receive plain text. Popup
 * methods delegate to helper classes that post the work to the main activity's UI thread. The
 * piggy bank, new-user packet and old withdraw config methods return constants or do nothing.
 */
package com.valrera.android.xsbusi;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.helper.LuckPanHelper;
import com.valrera.android.xsbusi.helper.SignHelper;
import com.valrera.android.xsbusi.module.RedPacketItem;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;
import com.valrera.android.xsbusi.view.RankHelper;
import com.valrera.android.xsbusi.view.task.DownloadActivity;

/**
 * 红包SDK，此类方法名不可修改
 */
public class XSBusiSdk {

    /**
     * （java）返回红包配置方法
     *
     * @param rewardType
     * @return
     */
    public static String getRedPacketRewardConfig(int rewardType) {
        // The second argument is fixed at 0, and the service's object is serialized with fastjson,
        // so the caller receives a JSON string rather than an object.
        return JSON.toJSONString(ServiceManager.getService(RedPacketService.class)
                .getRedPacketRewardConfig(rewardType, 0));
    }

    /**
     * （java）领取红包奖励
     *
     * @param configId  配置ID
     * @param needVideo 是否需要观看视频
     */
    public static void getRedPacketReward(String configId, boolean needVideo) {
        // Whether a video must be watched first is decided by the caller and passed through
        // unchanged to the red packet service.
        ServiceManager.getService(RedPacketService.class).getRedPacketReward(configId, needVideo);
    }

    /**
     * (java) 用户每次关闭红包之后
     *
     * @param redPacketId
     */
    public static void onRedPacketClosed(String redPacketId) {
        ServiceManager.getService(RedPacketService.class).onRedPacketClosed(redPacketId);
    }

    /**
     * （java）开宝箱需要扣除的金币
     *
     * @return
     */
    public static int getBeansAmount() {
        // Unlike the red packet calls around it, this amount comes from the game data service.
        return ServiceManager.getService(GameDataService.class).getAmount();
    }


    /**
     * （java）返回随机领券的值
     *
     * @return
     */
    public static int getCombineReward() {
        return ServiceManager.getService(RedPacketService.class).getCombineReward();
    }

    /**
     * （java）位置来源获取红包数据
     *
     * @param sourceId
     * @return
     */
    public static RedPacketItem getRedPacketItemBySource(int sourceId) {
        // The position source id is used directly as the item id for the lookup.
        return ServiceManager.getService(RedPacketService.class).getRedPacketItemById(sourceId);
    }

    /**
     * （java）判断用户是否已经绑定微信
     *
     * @return
     */
    public static boolean isWXBind() {
        // Binding status comes from UnityNative.hasRegister rather than from a service.
        return UnityNative.hasRegister();
    }

    /**
     * （java）微信绑定或更改
     */
    public static void wxBind() {
        // Starts the WeChat login flow through the WxHandler singleton and returns nothing, so the
        // caller gets no binding result here.
        WxHandler.getInstance().wxLoginWithdraw();
    }

    /**
     * （java）获取浮标红包冷却时间
     *
     * @return
     */
    public static long getFloatRewardCD() {
        // Each cooldown getter reads its own value from the red packet service and returns it as a
        // long without conversion.
        return ServiceManager.getService(RedPacketService.class).getFloatCDTime();
    }

    /**
     * （java）获取奖励红包冷却时间
     *
     * @return
     */
    public static long getCDRewardCD() {
        return ServiceManager.getService(RedPacketService.class).getCDRewardCD();
    }

    /**
     * （java）红车红包冷却时间
     *
     * @return
     */
    public static long getRedCarCD() {
        return ServiceManager.getService(RedPacketService.class).getRedCarCD();
    }

    /**
     * （java）红包打开时调此方法
     */
    public static void onRedPacketOpen(String redPacketId) {
        ServiceManager.getService(RedPacketService.class).onRedPacketOpen(redPacketId);
    }

    /**
     * （java）金币弹窗关闭时调此方法
     */
    public static void getNewReward() {

    }

    /**
     * （java）上报用户当前等级
     *
     * @param level 当前等级
     */
    public static void reportUserLevel(int level) {
        ServiceManager.getService(RedPacketService.class).reportUserLevel(level);
    }

    /**
     * （java）提现配置，当前始终为null
     *
     * @return
     */
    public static String getWithdrawConfig() {
        // Returns null unconditionally; withdraw configuration is served by getNewWithdrawConfig.
        return null;
    }

    /**
     * （java）获取存钱罐配置
     *
     * @return
     */
    public static String getPiggyBankConfig() {
        // Returns null unconditionally, and isPiggyOpen returns false, so piggy bank features
        // always report as unavailable.
        return null;
    }

    /**
     * （java）砸存钱罐
     */
    public static void smashPiggyBank() {
    }

    /**
     * 是否展示存钱罐红包
     *
     * @return
     */
    public static boolean isPiggyOpen() {
        return false;
    }

    /**
     * 是否有新人红包
     *
     * @return
     */
    public static boolean isNewRedOpen() {
        return false;
    }

    /**
     * 获取提现红点
     *
     * @return
     */
    public static boolean isWithdrawRedotShow() {
        // Withdraw state is read from WithdrawServiceV3, the same service used by the three
        // withdraw methods below.
        return ServiceManager.getService(WithdrawServiceV3.class).isWithdrawRedotShow();
    }

    /**
     * 获取提现配置
     *
     * @return
     */
    public static String getNewWithdrawConfig() {
        // The service's game config object is serialized to a JSON string with fastjson before
        // being returned.
        return JSON.toJSONString(ServiceManager.getService(WithdrawServiceV3.class).getGameConfig());
    }

    /**
     * 提现
     *
     * @param coinAmount 碎片数量
     */
    public static void withdraw(int coinAmount) {
        ServiceManager.getService(WithdrawServiceV3.class).withdraw(coinAmount);
    }

    /**
     * 提现记录
     *
     * @param page 页码
     */
    public static void getWithdrawRecord(int page) {
        // Returns nothing, so the records for the page are not delivered through this method.
        ServiceManager.getService(WithdrawServiceV3.class).getWithdrawRecord(page);
    }

    /**
     * 是否展示宝藏见面礼
     *
     * @return
     */
    public static boolean isBonusShow() {
        // The visibility flag comes from InitConfigService, while the bonus value itself comes
        // from BonusService.
        return ServiceManager.getService(InitConfigService.class).isBonusOpen();
    }

    /**
     * 获取宝藏见面礼最终的值
     *
     * @return
     */
    public static String getBonusAmount() {
        return ServiceManager.getService(BonusService.class).getBonusValue();
    }

    /**
     * 是否展示签到
     *
     * @return
     */
    public static boolean isSignOpen() {
        return ServiceManager.getService(InitConfigService.class).signOpen();
    }

    /**
     * 打开签到弹窗
     */
    public static void openSignPopup() {
        // Does nothing when no main activity is held; otherwise the popup is built on the UI
        // thread.
        SignHelper.showSignPopup();
    }


    /**
     * 是否展示幸运大转盘
     *
     * @return
     */
    public static boolean isLuckPanOpen() {
        return ServiceManager.getService(InitConfigService.class).luckPanOpen();
    }

    /**
     * 打开大转盘弹窗
     */
    public static void openLuckPanPopup() {
        LuckPanHelper.showLuckPan();
    }

    /**
     * 是否展示任务
     *
     * @return
     */
    public static boolean isTaskOpen() {
        return ServiceManager.getService(InitConfigService.class).getTaskOpen();
    }

    /**
     * 打开任务页面
     */
    public static void openTaskRedPackage() {
        // Requires AdVideoHelper.mainActivity to hold a live activity, which serves both as the
        // Intent's context and as the caller of startActivity.
        Intent intent = new Intent(AdVideoHelper.mainActivity.get(), DownloadActivity.class);
        AdVideoHelper.mainActivity.get().startActivity(intent);
    }

    /**
     * 是否展示排行榜
     *
     * @return
     */
    public static boolean isRankingOpen() {
        return ServiceManager.getService(InitConfigService.class).getRankingOpen();
    }

    /**
     * 打开排行榜弹窗
     */
    public static void openRanking() {
        RankHelper.showRankPopup();
    }

}
