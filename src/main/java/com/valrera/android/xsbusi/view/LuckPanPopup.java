/*
 * Runs a lucky-wheel popup with a daily spin limit: each spin first requests a red-packet reward,
 * then plays the wheel animation, and when the animation ends it spends one chance and may show a
 * reward popup. The constructor loads the LuckBean counter from UnityNative as JSON. It resets the
 * counter to 20 chances when it is missing or stamped with an earlier day, and writes it back so
 * the count survives reopening. startVideo fetches and caches the wheel config, requests a reward
 * through RedPacketService, and on code 0 hands the result to startLucky. onAnimEnd decrements and
 * persists the counter, then clears result and config.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.utils.MyCustomToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.module.LuckBean;
import com.valrera.android.xsbusi.module.RedPacketRewardResult;
import com.valrera.android.xsbusi.service.Constant;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.TimeService;

import java.util.Random;

public class LuckPanPopup extends FrameLayout implements View.OnClickListener, LuckPan.LuckPanAnimEndCallBack {

    private final LuckPan luckPan;
    private final ImageView imvStart;
    private final TextView tvRemainingNum;
    private final ImageView imvClose;
    private final Context context;
    private final FrameLayout container;
    /**
     * result and config are set before the animation starts and are consumed and cleared in
     * onAnimEnd, tying each spin to the reward it requested.
     */
    private RedPacketRewardResult result;
    private RedPacketRewardConfig config;
    private final LuckBean luckBean;

    public LuckPanPopup(Context context, FrameLayout container) {
        super(context);
        this.context = context;
        this.container = container;
        View view = LayoutInflater.from(context).inflate(R.layout.luck_popup, this);
        luckPan = view.findViewById(R.id.luckPan);
        luckPan.setLuckPanAnimEndCallBack(this);
        imvStart = view.findViewById(R.id.imv_start);
        imvStart.setOnClickListener(this);
        tvRemainingNum = view.findViewById(R.id.tv_remaining_num);
        imvClose = view.findViewById(R.id.imv_close);
        imvClose.setOnClickListener(this);
        String luckData = UnityNative.getLuckData();
        long time = ServiceManager.getService(TimeService.class).getCurrentTime();
        // Start of the current day at UTC+8 in epoch milliseconds, because the 8-hour shift moves
        // the modulo boundary to that midnight. For example, time 86,400,000 gives 115,200,000 %
        // 86,400,000 = 28,800,000, so day is 57,600,000, which is 16:00 UTC.
        long day = time - (time + 8 * 60 * 60 * 1000) % (24 * 60 * 60 * 1000);
        // A first run gets a fresh counter of 20 chances, stamped with today and persisted at
        // once.
        if (luckData.length() <= 0) {
            luckBean = new LuckBean();
            luckBean.setNum(20);
            luckBean.setTime(day);
            UnityNative.setLuckData(new Gson().toJson(luckBean));
        } else {
            luckBean = new Gson().fromJson(luckData, LuckBean.class);
            // A stored day older than today resets the chances to 20; a bean from the same day
            // keeps its remaining count.
            if (day > luckBean.getTime()) {
                luckBean.setNum(20);
                luckBean.setTime(day);
                UnityNative.setLuckData(new Gson().toJson(luckBean));
            }
            // With no chances left the start icon is disabled, so onClick cannot reach startVideo.
            if (luckBean.getNum() <= 0) {
                imvStart.setEnabled(false);
            }
        }
        tvRemainingNum.setText("剩余" + luckBean.getNum() + "次机会");
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imv_close) {
            container.removeView(this);
        } else if (id == R.id.imv_start) {
            startVideo();
        }
    }

    public void startVideo() {
        // The config is fetched lazily and kept until onAnimEnd clears it; a null config or
        // configId stops here with a loading toast and sends no reward request.
        if (config == null) {
            config = ServiceManager.getService(RedPacketService.class).getRedPacketRewardConfig(Constant.REWARD_ID_WHEEL, 0);
        }

        if (config == null || config.configId == null) {
            MyCustomToast.showToast(context, "正在加载红包配置,请稍后再试", 2500);
            return;
        }
        // The callback spins the wheel only on code 0; any other code shows result.msg and leaves
        // the counter untouched.
        ServiceManager.getService(RedPacketService.class).getRedPacketReward(config.configId, true, new RedPacketService.RedPacketRewardCallback() {
            @Override
            public void onRedPacketReward(RedPacketRewardResult result) {
                if (result.code == 0) {
                    startLucky(result);
                } else {
                    MyCustomToast.showToast(context, result.msg, 2500);
                }
            }
        });
    }

    private void startLucky(RedPacketRewardResult result) {
        this.result = result;
        // Close and start stay disabled until onAnimEnd, so the popup cannot be removed and no
        // other spin starts mid-spin.
        luckPan.startAnim();
        imvClose.setEnabled(false);
        imvStart.setEnabled(false);
    }

    @Override
    public void onAnimEnd(String luckNum) {
        // Start is re-enabled here and disabled again below when the count reaches zero, so its
        // final state depends on the remaining chances.
        imvClose.setEnabled(true);
        imvStart.setEnabled(true);
        // Each finished animation costs one chance, clamped at zero: 1 becomes 0 and disables
        // start, while a stray 0 stays 0.
        luckBean.setNum(luckBean.getNum() - 1);

        if (luckBean.getNum() < 0) {
            luckBean.setNum(0);
        }
        UnityNative.setLuckData(new Gson().toJson(luckBean));
        tvRemainingNum.setText("剩余" + luckBean.getNum() + "次机会");
        if (luckBean.getNum() <= 0) {
            imvStart.setEnabled(false);
        }

        if (result != null && config != null) {
            Random random = new Random();
            // getRandomRewardPage works as a percentage: nextInt(100) yields 0 to 99, so a value
            // of 30 shows the reward popup on about 30 of 100 spins, and 100 or more shows it on
            // every spin.
            if (random.nextInt(100) < ServiceManager.getService(InitConfigService.class).getRandomRewardPage()) {
                RewardPopup.showRewardPopup(config, result.reward);
                UnityNative.OnEvent("lucky_get_success");
            }
            // Both are cleared whether or not the popup showed, so a reward is offered at most
            // once and the next startVideo fetches the config again.
            result = null;
            config = null;
        }
    }
}
