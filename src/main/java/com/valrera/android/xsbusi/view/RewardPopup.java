/*
 * Shows a full-screen reward overlay on the main activity's content view, with the reward amount,
 * a cash value taken from GameDataService and a native ad rendered into the layout's ad view. The
 * static showRewardPopup entry points build the popup on the UI thread, may start a delayed
 * interstitial, and attach a close listener that forwards an action and a JSON string through
 * BridgeHelper. Activity lifecycle callbacks are registered in the constructor and removed in
 * dismiss. In between, they pass resume and pause to the native ad, and they dismiss the popup
 * when the game's main activity is destroyed.
 */
package com.valrera.android.xsbusi.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.nativead.api.NativeAd;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.manager.ADNativeManager;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.manager.NativeRender;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.gamemodule.RedPacketRewardConfig;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.utils.XSSDKDebug;

import java.text.DecimalFormat;
import java.util.Random;

import org.json.JSONObject;

public class RewardPopup  extends FrameLayout {
    private OnPopCloseListener mListener;
    private ATNativeAdView mAdView;
    private NativeAd mNativeAd;

    /**
     * The layout is inflated before initView because initView looks up its views. The lifecycle
     * callback stays registered on the application until dismiss runs.
     */
    public RewardPopup(Context context,int sourceId,int amount) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.reward_popup, this);

        initView(sourceId,amount);

        ValreRaApplication.mApplication.registerActivityLifecycleCallbacks(mLifeCallback);

    }

    /**
     * Only events from the activity whose class name equals XSBusi.getGameMainCls() are acted on.
     * Destroying that activity calls dismiss, which unregisters this callback and destroys the ad.
     */
    private    Application.ActivityLifecycleCallbacks mLifeCallback = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            if(XSBusi.getGameMainCls().equals(activity.getClass().getName())){
                onResume();
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if(XSBusi.getGameMainCls().equals(activity.getClass().getName())){
                onPause();
            }
        }


        @Override
        public void onActivityDestroyed(Activity activity) {
            if(XSBusi.getGameMainCls().equals(activity.getClass().getName())){
                dismiss();
            }
        }
        @Override
        public void onActivityStopped(Activity activity) {
        }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };


    private void initView(int sourceId,int amount) {
        //点击弹窗关闭
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView tvReward = findViewById(R.id.tvReward);
        TextView tvCrashTip = findViewById(R.id.tvCrashTip);
        tvReward.getPaint().setFakeBoldText(true);
        tvReward.setText("红包币 + "+amount);
        // The stored amount is divided by 10000 and printed with at most two decimals. For
        // example, 12345 becomes 1.2345, which is shown as "1.23".
        tvCrashTip.setText("可兑换"+new DecimalFormat("#.##").format(ServiceManager.getService(GameDataService.class).getAmount()/10000f)+"元");

        mAdView = findViewById(R.id.adview);
        showNativeAd(sourceId);


        // The placeholder gets the native ad height whether or not an ad was loaded.
        View fakeAdview = findViewById(R.id.fakeAdview);
        ViewGroup.LayoutParams layoutParams = fakeAdview.getLayoutParams();
        layoutParams.height = ADNativeManager.NATIVE_AD_HEIGHT;
        fakeAdview.setLayoutParams(layoutParams);
    }

    private void showNativeAd(int sourceId) {
        // A null ad leaves mAdView empty. onResume, onPause and dismiss then skip all ad calls.
        mNativeAd = ADNativeManager.getInstance().getNativeAd(AdVideoHelper.mainActivity.get(), sourceId);
        if (mNativeAd != null) {
            NativeRender nativeRender = new NativeRender(getContext());
            //用户自定义的ATNativeRender对象
            try {
                // A render failure is swallowed, and prepare still runs on the same view.
                mNativeAd.renderAdView(mAdView, nativeRender);
            } catch (Exception e) {
            }
            //用户自定义的ATNativeAdView对象
            mNativeAd.prepare(mAdView);

        }
    }

    protected void onResume() {
        try {
            if (mNativeAd != null) {
                mNativeAd.onResume();
            }
        }catch (Exception ex){}
    }

    protected void onPause() {
        try {
            if (mNativeAd != null) {
                mNativeAd.onPause();
            }
        }catch (Exception ex){}
    }

    /**
     * Detaching and ad destruction sit in a separate try from the listener call. A failure there
     * still lets the close listener fire.
     */
    public void dismiss() {
        try {
            ValreRaApplication.mApplication.unregisterActivityLifecycleCallbacks(mLifeCallback);
            if(getParent()!=null)((ViewGroup)getParent()).removeView(this);
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
        }catch (Exception ex){}
        try {
            if (mListener != null) {
                mListener.onClose();
            }
        }catch (Exception ex){}
    }

    public void setOnPopCloseListener(OnPopCloseListener listener) {
        this.mListener = listener;
    }

    public interface OnPopCloseListener {
        void onClose();
    }

    /**
     * Builds the callback payload {code:0, msg:"", configId, reward, piggy:0} and sends it under
     * the action "redpacket_reward_close" when the popup closes.
     */
    public static void showRewardPopup(RedPacketRewardConfig info,int reward){
        JSONObject jCallback=new JSONObject();
        try {
            jCallback.put("code",0);
            jCallback.put("msg","");
            jCallback.put("configId",info.configId);
            jCallback.put("reward",reward);
            jCallback.put("piggy",0);
        }catch (Exception ex){}
        showRewardPopup("redpacket_reward_close",jCallback.toString(),info.sourceId,reward);
    }

    public static void showRewardPopup(final String action,final String jCallback,final int sourceId,final int amount) {
        // Returns silently when there is no live main activity, so no popup is shown and no close
        // callback is sent.
        if(AdVideoHelper.mainActivity==null||AdVideoHelper.mainActivity.get()==null)return;
        AdVideoHelper.mainActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The popup is built and added on the UI thread because it creates and
                    // attaches views.
                    RewardPopup rewardPopup = new RewardPopup(AdVideoHelper.mainActivity.get(), sourceId, amount);
                    FrameLayout container = AdVideoHelper.mainActivity.get().findViewById(android.R.id.content);
                    container.addView(rewardPopup, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    UnityNative.OnEvent("RewardPopup:" + sourceId);
                    //插屏广告
                    if (new Random().nextInt(100) < ServiceManager.getService(InitConfigService.class).getRandomAfter()) {
                        //播放插屏广告
                        ServiceManager.getService(RedPacketService.class).showIntersitialDelay(sourceId);
                    }

                    //关闭后回调
                    rewardPopup.setOnPopCloseListener(new RewardPopup.OnPopCloseListener() {
                        @Override
                        public void onClose() {
                            sendPopCloseCallback(action, jCallback);
                        }
                    });
                }catch (Throwable th){
                    XSSDKDebug.onError("ERROR_RewardPopup_showRewardPopup");
                }
            }
        });
    }

    /**
     * Errors from the bridge are swallowed, so a failed callback goes unnoticed by the caller.
     */
    private static void sendPopCloseCallback(String action, String jCallback) {
        try {
            BridgeHelper.getBridge().XSSdkCallback(action, jCallback);
        }catch (Exception ex){}
    }
}
