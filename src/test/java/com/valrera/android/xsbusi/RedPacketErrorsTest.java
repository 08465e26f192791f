/*
 * Runs the red packet flows first with an unreadable redPacket config and then with the readable
 * one restored. The value that put returned in setup is kept in redPacket for the restore, and
 * RedPacketTestBase skips its config wait while the value is a String.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.manager.ADNativeManager;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.RedPacketService;

import org.junit.*;

public class RedPacketErrorsTest extends RedPacketTestBase {
    private static Object redPacket;

    @BeforeClass
    public static void unreadableRedPacketConfig() {
        redPacket = server.data().put("redPacket", "unreadable");
    }

    @Test
    public void noConfigYetThenFailingVideoAndSync() {
        TestSupport.waitFor(() -> events("CONFIG_ERROR:RedPacketService") > 0);
        long errors = events("CONFIG_ERROR:RedPacketService");
        // While no config is readable, a request for a reward config answers the text null and
        // logs one more CONFIG_ERROR.
        assertEquals("null", XSBusiSdk.getRedPacketRewardConfig(2));
        assertEquals(errors + 1, events("CONFIG_ERROR:RedPacketService"));
        server.data().put("redPacket", redPacket);
        ServiceManager.getService(RedPacketService.class).checkConfigUpdate(); // as at the next start
        waitConfig();
        AdID.hashMapReward.put("", ""); // the reward slot's placement is empty: no fill
        XSBusiSdk.getRedPacketReward(cfg(2).getString("configId"), true);
        idle(1000);
        // With no reward placement, the claim answers code -2.
        assertEquals(-2, got("redpacket_got").get(0).getIntValue("code"));
        XSSdk.onGameLoadOver(); // its preload asks for the native ad: the native placement, not the reward slot's
        idle(1000);
        assertNotNull(ADNativeManager.getInstance().getNativeAd(activity, 0));

        server.stop(); // the combine reward's sync fails: its beans wait for the next sync
        // Wi-Fi makes syncUserAccount try to send; with the server stopped the send fails, and the
        // cached reward must stay as it was.
        shadowOf(activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
        GameDataService data = ServiceManager.getService(GameDataService.class);
        XSBusiSdk.getCombineReward();
        int cached = data.getCachedRTReward();
        data.syncUserAccount();
        TestSupport.waitFor(() -> data.getCachedRTReward() == cached);
    }
}
