/*
 * Plain holder for a red packet claim outcome: a status code, a message, the claimed config id and
 * the reward amount, all set together by the single constructor.
 */
package com.valrera.android.xsbusi.module;

/**
 * 红包领取结果实体类
 */
public class RedPacketRewardResult {

    public int code;
    public String msg;
    public String configId;
    public int reward;


    public RedPacketRewardResult(int code, String msg, String configId, int reward) {
        this.code = code;
        this.msg = msg;
        this.configId = configId;
        this.reward = reward;
    }
}
