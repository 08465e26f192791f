/*
 * Response shape of the withdraw config: a list of items, each pairing an int amount with a money
 * value kept as a string.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class WithdrawConfigV3 extends BaseRespBean {
    public DataBean data;

    public static class DataBean {
        public List<WithdrawItem> items;
    }

    public static class WithdrawItem {
        public int amount;
        public String money;
    }
}
