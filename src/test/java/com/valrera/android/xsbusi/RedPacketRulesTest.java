/*
 * Checks the red packet rules against server data edited before the SDK first requests it: reward
 * ranges, caps per source and per day, type weights, scene odds, float limits and the claim
 * cooldown. Every test starts from this edited data, so the expected numbers follow from the
 * values set in serverData.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSONObject;

import java.util.*;

import org.junit.*;

public class RedPacketRulesTest extends RedPacketTestBase {

    @BeforeClass
    public static void serverData() { // before the SDK asks for it
        Map data = server.data(), redPacket = (Map) data.get("redPacket");
        ((Map) data.get("config")).put("adInterval", 30);
        redPacket.put("totalLimit", 30);
        List<Map> items = (List<Map>) redPacket.get("baseTvConfig");
        // Each triple gives an item number, a key and a value; item n is list index n - 1, so 7,
        // baseBeans, "5,6" gives item 7 the range 5 to 6.
        Object[] changes = {1, "types", "0,100,0,0", 2, "baseBeans", "20", 2, "redBeanLimit", 20, 2, "excess", 10,
                3, "types", "0,0,0,100", 4, "scene", 2, 4, "sceneParmas", 100, 5, "types", "0,0,0,0", 6, "cd", 0, 7, "baseBeans", "5,6"};
        for (int i = 0; i < changes.length; i += 3) items.get((Integer) changes[i] - 1).put(changes[i + 1], changes[i + 2]);
    }

    @Test
    public void itemsAndCooldownsFromServer() {
        assertEquals("5,6", XSBusiSdk.getRedPacketItemBySource(7).baseBeans);
        assertEquals(30, XSBusiSdk.getFloatRewardCD());
        assertEquals(60, XSBusiSdk.getRedCarCD());
        assertEquals(Integer.MAX_VALUE, XSBusiSdk.getCDRewardCD()); // source 6 has cd 0
    }

    @Test
    public void rewardValueInRangeThenSourceCapThenDailyCap() {
        for (int i = 0; i < 10; i++) assertEquals(5, cfg(7).getIntValue("value")); // "5,6": max left out
        // Source 2's baseBeans of 20 pays 20 first, which fills its redBeanLimit of 20; the next
        // claim pays its excess of 10, and 20 + 10 = 30 reaches totalLimit.
        assertEquals(20, XSBusiSdk.getCombineReward());
        assertEquals(10, XSBusiSdk.getCombineReward()); // source 2's gain today reached redBeanLimit: excess
        assertEquals(1, cfg(7).getIntValue("value")); // all gain today reached totalLimit: excess everywhere
    }

    @Test
    public void typePickSceneAndFloatLimit() {
        JSONObject three = cfg(3);
        assertEquals(3, three.getIntValue("type"));
        // Type 3, chosen by the weights 0,0,0,100, offers a video value twice the plain value.
        assertEquals(2 * three.getIntValue("value"), three.getIntValue("videovalue"));
        assertNull(cfg(5)); // all weights 0
        for (int i = 0; i < 3; i++) assertEquals(4, cfg(4).getIntValue("sourceId")); // scene 2 at 100 %
        assertEquals(1, cfg(1).getIntValue("type")); // redPackets "3,1": one type 1 float at a time,
        assertEquals(2, cfg(1).getIntValue("type"));
        assertEquals(2, cfg(1).getIntValue("type"));
        assertNull(cfg(1)); // and three floats at most
    }

    @Test
    public void oneClaimAtATimeThenRewardCooldown() {
        XSSdk.onGameLoadOver();
        idle(1000);
        // Both IDs are taken before any claim, so the second is a valid config when the cooldown
        // refuses it.
        String first = cfg(7).getString("configId"), second = cfg(7).getString("configId");
        claim(first);
        XSBusiSdk.getRedPacketReward(first, true); // tapped again while its video plays: ignored
        idle(5000);
        assertEquals(1, events("VideoPlay"));
        assertEquals(1, got("redpacket_got").size());
        // The played video starts a reward cooldown, so the second claim, six simulated seconds
        // later, plays no video and sends no callback.
        assertTrue(XSAdSdk.getRewardCD() > 0);
        XSBusiSdk.getRedPacketReward(second, true); // adInterval 30: no video
        idle(6000);
        assertEquals(1, events("VideoPlay"));
        assertEquals(1, got("redpacket_got").size());
    }
}
