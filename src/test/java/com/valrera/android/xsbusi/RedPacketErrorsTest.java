package com.valrera.android.xsbusi;

import static org.junit.Assert.*;

import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.manager.AdID;
import com.valrera.android.xsbusi.service.RedPacketService;

import org.junit.*;

public class RedPacketErrorsTest extends RedPacketTestBase {
    private static Object redPacket;

    @BeforeClass
    public static void unreadableRedPacketConfig() {
        redPacket = server.data().put("redPacket", "unreadable");
    }

    @Test
    public void noConfigYetThenFailingVideo() {
        TestSupport.waitFor(() -> events("CONFIG_ERROR:RedPacketService") > 0);
        long errors = events("CONFIG_ERROR:RedPacketService");
        assertEquals("null", XSBusiSdk.getRedPacketRewardConfig(2));
        assertEquals(errors + 1, events("CONFIG_ERROR:RedPacketService"));
        server.data().put("redPacket", redPacket);
        ServiceManager.getService(RedPacketService.class).checkConfigUpdate(); // as at the next start
        waitConfig();
        AdID.hashMapReward.put("", ""); // the reward slot's placement is empty: no fill
        XSBusiSdk.getRedPacketReward(cfg(2).getString("configId"), true);
        idle(1000);
        assertEquals(-2, got("redpacket_got").get(0).getIntValue("code"));
    }
}
