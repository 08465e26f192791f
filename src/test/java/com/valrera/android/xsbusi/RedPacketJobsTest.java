/*
 * Tests the red packet jobs in the game that the base class starts: a config for each server
 * source, a claim that plays a video and pays the server's beans once, ads on open and close, the
 * combine reward and its sync, which depends on the network type, and ad preloading on game load.
 * Results are read from the bridge callbacks, StatisticsHelper log lines and the reward views on
 * screen.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.manager.ADFullManager;
import com.valrera.android.sdk.manager.ADRewardManager;
import com.valrera.android.sdk.manager.ADRewardManager2;
import com.valrera.android.xsbusi.service.GameDataService;

import java.util.List;

import org.junit.Test;

public class RedPacketJobsTest extends RedPacketTestBase {

    @Test
    public void configForEachServerSource() {
        // Sources 1, 2, 3, 5, 6 and 7 each answer a config with their own sourceId on the first
        // call, while an unknown source answers none.
        for (int source : new int[]{1, 2, 3, 5, 6, 7}) assertEquals(source, cfg(source).getIntValue("sourceId"));
        assertNull(cfg(4)); // source 4: every 2nd call
        assertEquals(4, cfg(4).getIntValue("sourceId"));
        assertNull(cfg(99));
    }

    @Test
    public void claimPlaysVideoAndPaysServerBeansOnce() {
        // Game load starts preloading the ads, and one simulated second lets them load before the
        // claim.
        XSSdk.onGameLoadOver();
        idle(1000);
        String id = cfg(7).getString("configId");
        int before = XSBusiSdk.getBeansAmount();
        claim(id);
        idle(5000);
        int reward = got("redpacket_got").get(0).getIntValue("reward");
        // The server pays from 100 to 199 beans, and the same amount reaches the bridge as
        // beans_add_sync and is added to the balance.
        assertTrue(reward >= 100 && reward < 200);
        assertEquals(reward, got("beans_add_sync").get(0).getIntValue("addAmount"));
        assertEquals(before + reward, XSBusiSdk.getBeansAmount());
        assertEquals("红包币 + " + reward, text(R.id.tvReward));
        assertEquals("Ad b60c8546e5b909", text(R.id.tv_ad_title));
        XSBusiSdk.getRedPacketReward(id, true);
        XSBusiSdk.getRedPacketReward("unknown", true);
        // Only the first claim succeeds; claiming the same ID again and claiming an unknown ID
        // both answer -1.
        assertEquals(List.of(0, -1, -1), got("redpacket_got").stream().map(j -> j.getIntValue("code")).toList());
    }

    @Test
    public void openAndCloseShowAdsByConfigRules() {
        JSONObject floating = cfg(1);
        if (floating.getIntValue("type") != 2) floating = cfg(1); // a type 1 float held: 2
        XSBusiSdk.onRedPacketOpen(floating.getString("configId"));
        idle(7000); // interstitial 500 ms later (beforead 100): load, play, close
        assertEquals(1, events("PopOpen"));
        assertEquals(1, events("VideoPlay"));
        String three = cfg(3).getString("configId"), two = cfg(2).getString("configId");
        // Each close of source 3 logs PopClose, but the full video shows only on the third close.
        XSBusiSdk.onRedPacketClosed(three);
        XSBusiSdk.onRedPacketClosed(three);
        assertEquals(0, events("FullAD"));
        XSBusiSdk.onRedPacketClosed(three); // source 3 stays; full video at every 3rd close
        idle(1000);
        assertEquals(1, events("FullAD"));
        XSBusiSdk.onRedPacketClosed(two);
        XSBusiSdk.onRedPacketClosed(two); // source 2 is gone after its first close
        // Three source 3 closes plus the first source 2 close make 4; the second source 2 close is
        // not logged.
        assertEquals(4, events("PopClose"));
    }

    @Test
    public void combineRewardIsCreditedThenSyncedOnFastNetwork() {
        int before = XSBusiSdk.getBeansAmount(), reward = XSBusiSdk.getCombineReward();
        // The combine reward lies between 10 and 19 and is credited at once.
        assertTrue(reward >= 10 && reward < 20);
        assertEquals(before + reward, XSBusiSdk.getBeansAmount());
        GameDataService data = ServiceManager.getService(GameDataService.class);
        data.syncUserAccount();
        assertEquals(reward, data.getCachedRTReward()); // slow net: kept
        shadowOf(activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
        data.syncUserAccount();
        // On Wi-Fi, the cache is sent as red/beans with that amount and then cleared.
        assertEquals(0, data.getCachedRTReward());
        TestSupport.waitFor(() -> server.posts().stream().anyMatch(p -> p.startsWith("red/beans ") && p.contains("\"amount\":" + reward)));
    }

    @Test
    public void videoBalanceIsServerTotalPlusCombineBeansNotSyncedYet() {
        XSSdk.onGameLoadOver();
        idle(1000);
        int before = XSBusiSdk.getBeansAmount(), synced = XSBusiSdk.getCombineReward();
        shadowOf(activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo()).setConnectionType(ConnectivityManager.TYPE_WIFI);
        ServiceManager.getService(GameDataService.class).syncUserAccount();
        TestSupport.waitFor(() -> server.posts().stream().anyMatch(p -> p.startsWith("red/beans ")));
        // No sync follows this second combine reward, so it is held only in the cache.
        int waiting = XSBusiSdk.getCombineReward(); // not synced: only in the RT cache
        claim(cfg(7).getString("configId"));
        idle(5000);
        List<JSONObject> syncs = got("beans_add_sync");
        JSONObject video = syncs.get(syncs.size() - 1);
        // The balance is the starting amount plus the synced reward, the cached one and the
        // video's payment; the video's userAmount equals that same total.
        assertEquals(before + synced + waiting + video.getIntValue("addAmount"), XSBusiSdk.getBeansAmount());
        assertEquals(XSBusiSdk.getBeansAmount(), video.getIntValue("userAmount"));
    }

    @Test
    public void gameLoadOverSendsMainOpenAndPreloadsAds() {
        XSSdk.onGameLoadOver();
        // main_open is logged before the looper runs, and the ad loads need the second that
        // follows.
        assertEquals(1, events("main_open"));
        idle(1000);
        assertTrue(ADRewardManager.getInstance().checkAdStatus().isReady());
        assertTrue(ADRewardManager2.getInstance().checkAdStatus().isReady());
        assertTrue(ADFullManager.getInstance().checkAdStatus().isReady());
    }

    /**
     * Reads the text of a view in the game activity, such as a field of the reward popup.
     */
    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
