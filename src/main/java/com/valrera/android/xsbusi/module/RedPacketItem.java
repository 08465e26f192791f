/*
 * Public fields that fastjson fills by name from one baseTvConfig entry of RedPacketConfigV2. The
 * class has no logic, so any check of these values lies with the code that reads them.
 */
package com.valrera.android.xsbusi.module;

/**
 * One red packet source from base/tv/config/v2.
 */
public class RedPacketItem {
    public int id;
    public String types;
    public String baseBeans;
    public String redPackets;
    public int isdouble;
    public int hasClose;
    public int cd;
    public int excess;
    public int redBeanLimit;
    public int scene;
    public int sceneParmas;
    public int fullScreen;
    public int fullScreenparams;
}
