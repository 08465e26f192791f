package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.WithdrawConfigV3;

/**
 * Withdraw items from withdraw/config/v3, withdrawals and their records.
 */
public class WithdrawServiceV3 extends BaseService<WithdrawConfigV3> {

    public WithdrawConfigV3 getGameConfig() {
        return config;
    }

    public boolean hasWithdrawItem() {
        return false;
    }

    public boolean isWithdrawRedotShow() {
        return hasWithdrawItem();
    }

    public void withdraw(int coinAmount) {
    }

    public void getWithdrawRecord(int page) {
    }

    @Override
    protected String getRequestAction() {
        return Constant.ACTION_WITHDRAW_CONFIG_V3;
    }
}
