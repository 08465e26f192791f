/*
 * init takes the Application and stores the context that the whole SDK uses. It watches activity
 * creation so that the launcher activity is recorded as the ad host, then asks the config services
 * and the upgrade helper to refresh. The services are made through ServiceManager, and their
 * constructors read stored configs from DataCenter. Because of that, context must be assigned
 * before any service is requested. getGameMainCls caches the launcher class name the first time it
 * is asked.
 */
package com.valrera.android.xsbusi;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.xsbusi.service.BonusService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;
import com.valrera.android.xsbusi.service.WithdrawServiceV3;

import java.lang.ref.WeakReference;

/**
 * Starts the SDK from the Application: keeps the context, follows the game's main activity and
 * asks the services for their configs.
 */
public class XSBusi {
    public static Context context;
    private static String gameMainCls;

    /**
     * ctx must be the Application itself, since it is cast to Application below; any other Context
     * throws ClassCastException.
     */
    public static void init(Context ctx) {
        context = ctx;
        ((Application) ctx).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Matches by class name. When the app has no launcher activity, the cached name is
                // "" and nothing matches, so mainActivity stays unset.
                if (getGameMainCls().equals(activity.getClass().getName())) {
                    // Held weakly, so the ad code can reach the activity without keeping it alive
                    // once it is gone.
                    AdVideoHelper.mainActivity = new WeakReference<>(activity);
                    ServiceManager.getService(RedPacketService.class).onGameCreate();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Each of these calls fetches only when that service's isExpired allows it, which by
        // default means no config is held yet.
        ServiceManager.getService(InitConfigService.class).checkConfigUpdate();
        ServiceManager.getService(RedPacketService.class).checkConfigUpdate();
        ServiceManager.getService(WithdrawServiceV3.class).checkConfigUpdate();
        ServiceManager.getService(BonusService.class).checkConfigUpdate();
        ServiceManager.getService(GameDataService.class).syncUserAccount();
        UpgradeHelper.getInstance().checkUpdate();
    }

    /**
     * The class name of the app's launcher activity, which is the game's main activity; looked up
     * once, as every activity event of the game asks for it.
     */
    public static String getGameMainCls() {
        // An empty result is cached too, so a missing launcher intent is looked up only once.
        if (gameMainCls == null) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            gameMainCls = intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
        }
        return gameMainCls;
    }
}
