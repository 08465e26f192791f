/*
 * Response of the red packet config request: a list of red packet sources plus an int total limit.
 */
package com.valrera.android.xsbusi.module;

import java.util.List;

public class RedPacketConfigV2 extends BaseRespBean {
    public DataBean data;

    public static class DataBean {
        public List<RedPacketItem> baseTvConfig;
        public int totalLimit;
    }
}
