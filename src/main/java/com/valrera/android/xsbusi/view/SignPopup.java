/*
 * Shows a seven-day sign-in dialog with the accumulated balance, a three-column grid of day items
 * and a sign button whose image and enabled state depend on the sign count and the next allowed
 * sign time. Pressing sign plays a rewarded video. When the video ends, the current signable day
 * is claimed, its vouchers are added, the next day becomes signable, the next sign time moves to
 * the coming UTC+8 midnight, and the whole bean is saved as JSON through UnityNative. A Handler
 * fills a scrolling barrage 500 ms after construction, and closing the dialog cancels that pending
 * fill. The exchange button opens an ExchangePopup over the activity content view.
 */
package com.valrera.android.xsbusi.view;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.adapter.SignDayAdapter;
import com.valrera.android.sdk.bean.AdData;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.SafeToast;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSAdSdk;
import com.valrera.android.xsbusi.module.SignDayBean;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.view.easybarrage.Barrage;
import com.valrera.android.xsbusi.view.easybarrage.BarrageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SignPopup extends FrameLayout implements View.OnClickListener {
    private SignDayBean signDayBean;
    private TextView tvMoney;
    private ImageView imvSeventhVouchers;
    private ImageView imvSign;
    private final SignDayAdapter signDayAdapter;
    private ImageView imvAlreadySign;
    /**
     * This is the parent the dialog removes itself from on close, so it must be the view the
     * dialog was added to.
     */
    private final FrameLayout container;
    private ImageView imvVouchersAn;
    private ImageView imvVouchers;
    /**
     * The handler and runnable hold the delayed barrage fill so that closing the dialog can cancel
     * it.
     */
    private final Handler handler;
    private final Runnable runnable;

    /**
     * The day list in info must not be empty, because the last item is read below.
     */
    public SignPopup(Context context, FrameLayout container, SignDayBean info) {
        super(context);

        this.container = container;
        this.signDayBean = info;
        View view = LayoutInflater.from(context).inflate(R.layout.sign_popup, this);
        tvMoney = view.findViewById(R.id.tv_money);
        tvMoney.setText(info.getMyPhoneMoney() + "元");
        LinearLayout ll_background = view.findViewById(R.id.ll_background);
        ll_background.setOnClickListener(this);
        ImageView imv_close = view.findViewById(R.id.imv_close);
        imv_close.setOnClickListener(this);
        ImageView imv_exchange = view.findViewById(R.id.imv_exchange);
        imv_exchange.setOnClickListener(this);
        imvSign = view.findViewById(R.id.imv_sign);
        imvSign.setOnClickListener(this);


        RecyclerView mRvDay = view.findViewById(R.id.rv_sign_day);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        mRvDay.setLayoutManager(gridLayoutManager);
        signDayAdapter = new SignDayAdapter(context, R.layout.item_sign_day);
        mRvDay.setAdapter(signDayAdapter);
        signDayAdapter.setNextCanSignDate(info.getNextCanSignDate());
        signDayAdapter.setData(info.getListBeans());
        imvSeventhVouchers = view.findViewById(R.id.imv_seventh_vouchers);
        imvAlreadySign = view.findViewById(R.id.imv_already);
        imvVouchersAn = view.findViewById(R.id.imv_vouchers_an);
        imvVouchers = view.findViewById(R.id.imv_vouchers);

        // Status 0 marks a claimed day and status 1 the day that can be signed next. A claimed
        // seventh day swaps its voucher image for the "already" mark.
        if (info.getListBeans().
                get(info.getListBeans().size() - 1).getStatus() == 0) {//已领取
            imvSeventhVouchers.setVisibility(GONE);
            imvAlreadySign.setVisibility(VISIBLE);
        }

        // There are three button states. Seven signs show "finished", disabled. A current time
        // strictly after the next sign time, with fewer than seven signs, shows "sign", enabled.
        // Anything else, including a time exactly equal to the next sign time, shows "tomorrow",
        // disabled.
        if (info.getAllSignNum() == 7) {
            imvSign.setImageResource(R.mipmap.ic_sign_finish);//签到结束
            imvSign.setEnabled(false);
        } else if (ServiceManager.getService(TimeService.class).getCurrentTime() > info.getNextCanSignDate() &&
                info.getAllSignNum() < 7) {//到第二天可签到
            imvSign.setImageResource(R.mipmap.ic_sign_sign);
            imvSign.setEnabled(true);
        } else {
            imvSign.setImageResource(R.mipmap.ic_sign_tomorrow);//明天可签到
            imvSign.setEnabled(false);
        }

        BarrageView barrageView = view.findViewById(R.id.barrageView);


        // The barrage starts empty and is filled later by the delayed runnable.
        barrageView.setBarrages(new ArrayList<Barrage>());
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                post(new Runnable() {
                    @Override
                    public void run() {

                        int count = 200;

                        for (int i = 0; i < count; i++) {
                            // (int)(Math.random() * 8998) ranges from 0 to 8997. Adding 1001 gives
                            // a four-digit number from 1001 to 9998.
                            Spanned prizePrompt = Html.fromHtml("<font color='#FFFFFF'>恭喜尾号</font>" + "<font color='#65D877'>" + ((int) (Math.random() * 8998) + 1000 + 1) + "</font>" +
                                    "<font color='#FFFFFF'>的玩家成功兑换了</font><font color='#D1BA49'>30元</font>" + "<font color='#FFFFFF'>" + operator() + "</font>");
                            Barrage barrage = new Barrage(prizePrompt);
                            barrageView.addBarrage(barrage);
                        }

                        barrageView.setMaxBarrageSize(2);
                    }
                });
            }
        };
        // This runs once, 500 ms after construction, unless a close removes it first.
        handler.postDelayed(runnable, 500);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Removing the runnable on close stops the barrage fill from running on a detached dialog.
        // If the fill has already run, this has no effect.
        if (id == R.id.imv_close || id == R.id.ll_background) {
            handler.removeCallbacks(runnable);
            container.removeView(this);
        } else if (id == R.id.imv_exchange) {
            // The local container shadows the field, so the exchange dialog is stacked on the
            // activity content view.
            FrameLayout container = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
            ExchangePopup exchangePopup = new ExchangePopup(AdVideoHelper.mainActivity.get(), container, signDayBean.getMyPhoneMoney());
            container.addView(exchangePopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        } else if (id == R.id.imv_sign) {
            showAd();
        }
    }

    /**
     * Requests a rewarded video with id and source "SevenDaySign". Only onAdOver() with no
     * arguments changes sign-in state. The cooldown and error callbacks only show toasts.
     */
    private void showAd() {
        AdData adData = new AdData();
        adData.setId("SevenDaySign");
        adData.setSource("SevenDaySign");
        adData.setType(AdID.REWARD_VIDEO);
        XSAdSdk.showAd(adData, new XSAdSdk.VideoRewardCallback() {
            @Override
            public void onAdPlay() {
            }

            @Override
            public void onAdOver() {
                List<SignDayBean.SignDayListBean> listBeans = signDayBean.getListBeans();
                // Only the first item with status 1 is claimed, and break ends the loop. If no
                // item has status 1, nothing is changed or saved.
                for (int i = 0; i < listBeans.size(); i++) {
                    if (listBeans.get(i).getStatus() == 1) {//可签到
                        UnityNative.OnEvent("sign_success");
                        // The day's vouchers are added to the balance. For example, a balance of 5
                        // with 2 vouchers shows 7.
                        signDayBean.setMyPhoneMoney(signDayBean.getMyPhoneMoney() + listBeans.get(i).getVouchers());
                        tvMoney.setText(signDayBean.getMyPhoneMoney() + "元");
                        listBeans.get(i).setStatus(0);//已签到
                        // Handing status 1 to the following item makes it the one claimed at the
                        // next sign-in.
                        if (i != listBeans.size() - 1) {//不是第七天
                            listBeans.get(i + 1).setStatus(1);//下一天
                        } else {
                            imvSeventhVouchers.setVisibility(GONE);
                            imvAlreadySign.setVisibility(VISIBLE);
                        }
                        startVouchersAn();
                        // 签到次数尚未加上本次
                        if (signDayBean.getAllSignNum() + 1 == 7) {
                            imvSign.setImageResource(R.mipmap.ic_sign_finish);
                        } else {
                            imvSign.setImageResource(R.mipmap.ic_sign_tomorrow);
                        }
                        imvSign.setEnabled(false);
                        long currentTimeMillis = ServiceManager.getService(TimeService.class).getCurrentTime();
                        // 下一个北京时间零点
                        currentTimeMillis = currentTimeMillis - (currentTimeMillis + (60 * 60 * 8 * 1000)) % (60 * 60 * 24 * 1000) + (60 * 60 * 24 * 1000);
                        signDayBean.setNextCanSignDate(currentTimeMillis);
                        signDayBean.setAllSignNum(signDayBean.getAllSignNum() + 1);
                        signDayAdapter.setNextCanSignDate(currentTimeMillis);
                        signDayAdapter.setData(listBeans);
                        signDayBean.setListBeans(listBeans);
                        Gson gson = new Gson();
                        // The updated bean, with its list, count and next sign time, is serialized
                        // with Gson and handed to UnityNative for storage.
                        UnityNative.setSignDayData(gson.toJson(signDayBean));
                        break;
                    }
                }
            }



            @Override
            public void onAdCD() {
                SafeToast.toastLong("视频冷却中，冷却倒计时：" + XSAdSdk.getRewardCD());
            }

            @Override
            public void onAdError() {
                SafeToast.toastLong("视频正在加载中，请稍后点击重试。");
            }
            @Override
            public void onAdOver(String status) {

            }

        });
    }

    /**
     * Flies imvVouchersAn from where it sits to the centre of imvVouchers over 2000 ms while
     * shrinking it to nothing.
     */
    private void startVouchersAn() {
        imvVouchersAn.setVisibility(VISIBLE);

        int[] imvVouchersLocation = new int[2];
        imvVouchers.getLocationInWindow(imvVouchersLocation);
        float imvVouchersX = imvVouchersLocation[0];   //获取组件的X坐标
        float imvVouchersY = imvVouchersLocation[1];   //获取组件的Y坐标

        int[] imvVouchersAnLocation = new int[2];
        imvVouchersAn.getLocationInWindow(imvVouchersAnLocation); //获取组件在当前窗口内的绝对坐标
        float imvVouchersAnX = imvVouchersAnLocation[0];
        float imvVouchersAnY = imvVouchersAnLocation[1];


        float xPoint, yPoint;
        xPoint = imvVouchersX - imvVouchersAnX;
        // Both offsets keep their sign. Both aim at the centre of imvVouchers, and the integer
        // halving drops any odd pixel.
        xPoint = xPoint + imvVouchers.getWidth() / 2;

        // Example: imvVouchers at (300,100) with height 60 and imvVouchersAn at (500,400) gives y
        // = 100 - 400 + 30 = -270.
        yPoint = imvVouchersY - imvVouchersAnY + imvVouchers.getHeight() / 2;
        setAnimation(0, xPoint, 0, yPoint, 2000, imvVouchersAn);
    }

    /**
     * The translation values are pixel offsets from the view's own position. Because fillAfter
     * keeps the end state, the view stays scaled to zero after the animation, even though its
     * visibility remains VISIBLE.
     */
    private void setAnimation(float startX, float toX, float startY, float toY, long duration, View view) {
        Animation translateAnimation = new TranslateAnimation(startX, toX, startY, toY);
        translateAnimation.setDuration(duration);
        // AnimationSet支持混合动画，下面是通过ScaleAnimation（比例动画）设置缩放效果，四个参数值分别为：
        // 动画起始时 X 轴缩放尺寸，1 为正常大小
        // 动画结束时 X 轴缩放尺寸
        // 动画起始时 Y 轴缩放尺寸，1 为正常大小
        // 动画结束时 Y 轴缩放尺寸
        // 设置缩放动画的轴心点是自身中心
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.000f, 1f, 0.000f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(duration);
        // AnimationSet的参数shareInterpolator为false，各动画不共享插值器
        AnimationSet animationSet = new AnimationSet(false);

        // 添加集合动画，添加顺序会影响动画效果
        animationSet.addAnimation(scaleAnimation);
        // 动画结束后，保持动画状态
        animationSet.setFillAfter(true);
        animationSet.addAnimation(translateAnimation);


        view.startAnimation(animationSet);
    }

    /**
     * nextInt(3) + 1 yields 1, 2 or 3 with equal chance, which picks one of three carrier labels.
     */
    private String operator() {
        Random rand = new Random();
        int index = rand.nextInt(3) + 1;
        if (index == 1) {
            return "移动话费";
        } else if (index == 2) {
            return "联通话费";
        } else {
            return "电信话费";
        }

    }
}
