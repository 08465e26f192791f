/*
 * Response shape of the bonus request; BonusService returns data.value as the bonus.
 */
package com.valrera.android.xsbusi.module;

public class BonusConfig extends BaseRespBean {
    public DataBean data;

    public static class DataBean {
        public String value;
    }
}
