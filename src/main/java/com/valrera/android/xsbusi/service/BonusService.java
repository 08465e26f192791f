/*
 * Gets its config through BaseService's update flow from the dailybonus action and returns
 * data.value, or "" while no config with data is held.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.BonusConfig;

/**
 * The treasure bonus value from daily/dividend.
 */
public class BonusService extends BaseService<BonusConfig> {

    public String getBonusValue() {
        if (config != null && config.data != null) {
            return config.data.value;
        }
        return "";
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_DAILYBONUS;
    }
}
