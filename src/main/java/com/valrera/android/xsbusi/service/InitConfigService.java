/*
 * Exposes fields of the InitConfig fetched through BaseService with the check/conf action. Each
 * getter falls back to a built-in default while config is null. Some numeric getters also treat 0
 * as unset and use their default. newRedOpen and isPiggyOpen return false regardless of config.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.sdk.utils.ChannelTools;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.module.InitConfig;

public class InitConfigService extends BaseService<InitConfig> {
    /**
     * Starts true and becomes false after the first successful update. Nothing in this class sets
     * it back, so isExpired reports false for this instance from then on.
     */
    private boolean expired = true;

    @Override
    protected boolean isExpired() {
        return expired;
    }

    @Override
    protected void onUpdateConfigSuccess() {
        super.onUpdateConfigSuccess();
        expired = false;
    }

    public int getRandomBefore() {
        if (config != null) {
            return config.beforead;
        }
        return 100;
    }

    public int getRandomAfter() {
        if (config != null) {
            return config.afterad;
        }
        return 100;
    }

    public int getRandomRewardPage() {
        if (config != null) {
            return config.rewardpage;
        }
        return 100;
    }

    public int getRewardAdInterval() {
        if (config != null) {
            return config.adInterval;
        }
        return 7;
    }

    public int getInterAdInterval() {
        if (config != null) {
            return config.interInterval;
        }
        return 7;
    }

    public int getFakeFullInterval() {
        // Here 0 counts as unset, so a config with fakeFullInterval 0 still yields 15. The same
        // holds in getFullInterval (40), getDeepHours (24) and getDeepCpmHour (1), but not in the
        // other int getters, which return 0 as it is.
        if (config != null && config.fakeFullInterval != 0) {
            return config.fakeFullInterval;
        }
        return 15;
    }

    public boolean isBannerOpen() {
        if (config != null) {
            return config.bannerOpen;
        }
        return true;
    }

    public boolean isFloatOpen() {
        if (config != null) {
            return config.floatOpen;
        }
        return true;
    }

    public boolean isBiddingOpen() {
        if (config != null) {
            return config.biddingOpen;
        }
        return true;
    }

    public int getFullInterval() {
        if (config != null && config.fullInterval != 0) {
            return config.fullInterval;
        }
        return 40;
    }

    public boolean isSplashOpen() {
        if (config != null) {
            return config.splashOpen;
        }
        return true;
    }


    public boolean newRedOpen() {
        return false;
    }

    public boolean isBonusOpen() {
        if (config != null) {
            return config.bonusOpen;
        }
        return true;
    }

    public int getDeepHours() {
        // Deep mode "2" uses the CPM hour value instead of deepHours; with deepCPMHour 0 the
        // result is 1 even if deepHours is 48.
        if (ServiceManager.getService(DeepService.class).getDeepMode().equals("2")) {
            return getDeepCpmHour();
        }
        if (config != null && config.deepHours != 0) {
            return config.deepHours;
        }
        return 24;
    }

    public int getDeepCpmHour() {
        if (config != null && config.deepCPMHour != 0) {
            return config.deepCPMHour;
        }
        return 1;
    }

    public boolean signOpen() {
        if (config != null) {
            return config.signOpen;
        }
        return false;
    }

    public boolean luckPanOpen() {
        if (config != null) {
            return config.luckPanOpen;
        }
        return false;
    }

    public boolean isPiggyOpen() {
        return false;
    }

    public boolean getRankingOpen() {
        if (config != null) {
            return config.rankingOpen;
        }
        return false;
    }

    public boolean getTaskOpen() {
        // The channel check comes first, so a channel with this prefix gets false even when config
        // enables tasks.
        if (ChannelTools.getChannel().startsWith("KM-FISSION-01")) {
            return false;
        }
        if (config != null) {
            return config.taskOpen;
        }
        return true;
    }

    public boolean isDayOnly() {
        if (config != null) {
            return config.dayOnly;
        }
        return false;
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_CHECKCONFIG;
    }
}
