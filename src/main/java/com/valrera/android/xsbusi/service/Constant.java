/*
 * Holds shared constants: the server base URL and header flag used by HttpRequestHelper, the
 * action paths appended to that URL, the reward, popup, fullscreen and scene codes, and a lookup
 * from reward id to a server task id. BASE_URL is read once from the system property
 * xsbusi.base.url when the class initializes, and falls back to the built-in default.
 */
package com.valrera.android.xsbusi.service;

public class Constant {

    public final static String COMMON_SHARE = "XBUSI_SHARE_DATA";

    /**
     * Sent unchanged as the x-ct-ETag header on every HttpRequestHelper.post.
     */
    public static final String REQUEST_HEADER_FLAG = "fchev5";
    /**
     * As a static final, it ignores any change to the property made after this class has loaded.
     */
    public static final String BASE_URL = System.getProperty("xsbusi.base.url", "https://api.example/api/");

    public static final int POPUP_CLOSEABLE = 1;//悬浮球可关闭弹框
    public static final int POPUP_NOT_CLOSEABLE = 2;//悬浮球不可关闭弹框


    public static final int REWARD_TYPE_NOPOP = 0;//不弹
    public static final int REWARD_TYPE_VIDEO_ONLY = 1;//仅视频
    public static final int REWARD_TYPE_GET = 2;//直接领取
    public static final int REWARD_TYPE_GET_OR_VIDEO = 3;//领取或视频
    public static final int REWARD_TYPE_NONE = -1;

    public static final int REWARD_ID_FLOAT = 1;
    public static final int REWARD_ID_COMBINE = 2;
    public static final int REWARD_ID_LEVEL = 3;
    public static final int REWARD_ID_RANDOM = 4;
    public static final int REWARD_ID_CAR = 5;
    public static final int REWARD_ID_CD = 6;
    public static final int REWARD_ID_WHEEL = 7;
    public static final int REWARD_ID_PIGGY = 666;


    public static final int CLOSE_FULLSCREEN_NO = 0;//无关闭全屏
    public static final int CLOSE_FULLSCREEN_RANDOM = 2;//随机关闭全屏
    public static final int CLOSE_FULLSCREEN_COUNT = 1;//到达指定次数关闭全屏


    public static final int RANDOM_SCENE_COUNT = 1;//到达指定次数触发场景
    public static final int RANDOM_SCENE_RANDOM = 2;//随机触发场景

    /**
     * Actions are joined to BASE_URL by plain concatenation in post, so each is used exactly as
     * written, leading slash included.
     */
    public static final String ACTION_CHECKCONFIG = "check/conf";
    public static final String ACTION_ONACTIVE = "add/active/v2";
    public static final String ACTION_RANK_DATA = "user/active/v2";
    public static final String ACTION_REWARD = "red/beans";
    public static final String ACTION_DAILYBONUS = "daily/dividend";
    public static final String DAILY_WATCHTV = "daily/watch";
    public static final String ACTION_BINDUSER = "tfj/user";
    public static final String ACTION_WX_LOGIN = "wx/login";
    public static final String ACTION_BONUSUSER_LIST = "vx/dividend";
    public static final String ACTION_WITHDRAW = "withdraw";
    public static final String ACTION_WITHDRAW_RECORD = "/withdraw/list";

    public static final String ACTION_WITHDRAW_BACK_CLEAN = "/withdraw/back/clean";
    public static final String ACTION_WITHDRAW_CONFIG = "withdraw/config/v2";
    public static final String ACTION_WITHDRAW_CONFIG_V3 = "withdraw/config/v3";
    public static final String ACTION_WITHDRAW_CONFIG_V4 = "withdraw/config/v4";
    public static final String ACTION_WITHDRAW_BACK = "/withdraw/back";

    public static final String ACTION_PIGGY_BANK_CONFIG = "saving/port";
    public static final String ACTION_PIGGY_BANK_SMASH = "draw/port";//砸金猪

    public static final String ACTION_GATENUM = "gate/num";
    public static final String ACTION_AD_MONSTER_CONFIG = "limit/config";
    public static final String ACTION_AD_MONSTER_REPORT = "limit/report";
    public static final String ACTION_DEEP = "gate/num/v3";//deep相关接口

    public static final String ACTION_REDPACKET_V2_CONFIG = "base/tv/config/v2";
    public static final String ACTION_REDPACKET_V3_CONFIG = "base/tv/config/v3";

    public static final String AD_ID = "ad_id";
    public static final String AD_SOURCE = "ad_source";
    public static final String AD_TYPE = "ad_type";

    /**
     * Only REWARD_ID_FLOAT looks at isVideo, giving 4 for video and 5 otherwise. CAR and CD share
     * 16, LEVEL and WHEEL share 14, and RANDOM gives 15. For example,
     * getServerTaskId(REWARD_ID_CD, true) returns 16.
     */
    public static int getServerTaskId(int rewardId, boolean isVideo) {
        if (rewardId == Constant.REWARD_ID_FLOAT) {
            if (isVideo) {
                return 4;
            } else {
                return 5;
            }
        } else if (rewardId == Constant.REWARD_ID_CAR) {
            return 16;
        } else if (rewardId == Constant.REWARD_ID_CD) {
            return 16;
        } else if (rewardId == Constant.REWARD_ID_RANDOM) {
            return 15;
        } else if (rewardId == Constant.REWARD_ID_LEVEL) {
            return 14;
        } else if (rewardId == Constant.REWARD_ID_WHEEL) {
            return 14;
        }
        // Returned for every id not matched above, including REWARD_ID_COMBINE and
        // REWARD_ID_PIGGY.
        return -1;
    }


}
