/*
 * Sign-in state, stored as JSON through Gson. It holds the next moment signing is allowed, in
 * epoch milliseconds compared against TimeService time, the total days signed, and a per-day list
 * of voucher values and statuses. Gson maps the private field names to JSON keys, so renaming a
 * field stops previously saved data from being read.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

/**
 * 签到数据实体类
 */
public class SignDayBean {
    private int myPhoneMoney;
    private long nextCanSignDate;//下次可签到时间
    private int allSignNum;//累计签到天数
    private List<SignDayListBean> listBeans;//每日签到

    public int getMyPhoneMoney() {
        return myPhoneMoney;
    }

    public void setMyPhoneMoney(int myPhoneMoney) {
        this.myPhoneMoney = myPhoneMoney;
    }

    public long getNextCanSignDate() {
        return nextCanSignDate;
    }

    public void setNextCanSignDate(long nextCanSignDate) {
        this.nextCanSignDate = nextCanSignDate;
    }

    public int getAllSignNum() {
        return allSignNum;
    }

    public void setAllSignNum(int allSignNum) {
        this.allSignNum = allSignNum;
    }

    public List<SignDayListBean> getListBeans() {
        return listBeans;
    }

    public void setListBeans(List<SignDayListBean> signDayList) {
        this.listBeans = signDayList;
    }

    public static class SignDayListBean {

        private int vouchers;//碎片值
        /**
         * SignHelper sets day one to 1 and every other day to 2 when it creates default data.
         */
        private int status;

        public int getVouchers() {
            return vouchers;
        }

        public void setVouchers(int vouchers) {
            this.vouchers = vouchers;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }
}
