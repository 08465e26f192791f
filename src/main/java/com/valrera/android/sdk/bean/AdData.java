package com.valrera.android.sdk.bean;

/**
 * What an ad is shown for: its id, source, type (reward_video, full_video or interstitial) and
 * whether it pays a red packet.
 */
public class AdData {
    private String id;
    private String source;
    private String type;
    private boolean redPacket;
    private String adSourceId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRedPacket() {
        return redPacket;
    }

    public void setRedPacket(boolean redPacket) {
        this.redPacket = redPacket;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
