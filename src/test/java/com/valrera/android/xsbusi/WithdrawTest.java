/*
 * Robolectric tests of the SDK's withdraw flow against the local test server from TestSupport,
 * checking both what the SDK tells the game through the bridge and what it posts to the server.
 * Each test starts the game activity and waits until the red packet config and the withdraw items
 * have arrived. Bridge messages are read through answer, which waits for an action and then
 * removes it. The server keeps its balance and its post record from one test to the next, so t2
 * spends what t1 claimed, t3 reads t2's withdraw, and the post counts in t4 include t2's post.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.utils.UnityNative;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The t-tests run in name order on one balance: a red packet raises it, a withdraw takes it. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WithdrawTest extends TestSupport {
    /**
     * Holds only the latest JSON for each bridge action: a second message with the same action
     * replaces the first until answer takes it.
     */
    private final Map<String, String> calls = new ConcurrentHashMap<>();

    @BeforeClass
    public static void setUpServerData() throws Exception {
        // The smallest item is within one red packet (100..199 beans).
        server.data().put("withdrawItems", List.of(Map.of("amount", 100, "money", "0.01"), Map.of("amount", 50000, "money", "5")));
    }

    @Before
    public void startGame() {
        // Set before the activity is built, so messages the SDK sends the game while it starts
        // also land in calls.
        BridgeHelper.setBridge((action, json) -> calls.put(action, json));
        Robolectric.buildActivity(GameActivity.class).setup();
        // The red packet config (source 6 has cd 45) and the withdraw items have arrived.
        TestSupport.waitFor(() -> XSBusiSdk.getCDRewardCD() == 45 && !"null".equals(XSBusiSdk.getNewWithdrawConfig()));
    }

    private JSONObject answer(String action) {
        // Polls until the action shows up. Removing it means a later answer for the same action
        // waits for a new message instead of reusing this one.
        TestSupport.waitFor(() -> calls.containsKey(action));
        return JSON.parseObject(calls.remove(action));
    }

    private long withdrawPosts() {
        // Posts are recorded as the action, a space and the body, so this prefix counts withdraw
        // itself but not withdraw/config/v3 or withdraw/list. The count covers every post since
        // the server started, not only this test's.
        return server.posts().stream().filter(p -> p.startsWith("withdraw ")).count();
    }

    @Test
    public void newWithdrawConfigIsTheServersItems() {
        // The server's answer sits under data.items, in the order set in setUpServerData.
        JSONArray items = JSON.parseObject(XSBusiSdk.getNewWithdrawConfig()).getJSONObject("data").getJSONArray("items");
        assertEquals(100, items.getJSONObject(0).getIntValue("amount"));
        assertEquals("5", items.getJSONObject(1).getString("money"));
    }

    @Test
    public void bonusShowsTheServersValue() {
        // Polled rather than asserted once, because the bonus may still be on its way from the
        // server when the test starts.
        TestSupport.waitFor(() -> XSBusiSdk.isBonusShow() && "8.88".equals(XSBusiSdk.getBonusAmount()));
    }

    @Test
    public void t1RedPacketReachingAnItemShowsTheRedot() {
        // Starts hidden, because no red packet has been claimed yet in this run.
        assertFalse(XSBusiSdk.isWithdrawRedotShow());
        // Claims the red packet of source 7, using the configId taken from its config.
        XSBusiSdk.getRedPacketReward(JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(7)).getString("configId"), false);
        // Robolectric's main looper is paused, so tasks posted to it run only when idleFor
        // advances its clock past their time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor(() -> XSBusiSdk.getBeansAmount() >= 100);
        // Gives the main looper a further 5000 ms before the red dot message is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        // The red dot message carries an empty object.
        assertEquals("{}", answer("withdraw_redot").toJSONString());
        assertTrue(XSBusiSdk.isWithdrawRedotShow());
    }

    @Test
    public void t2WithdrawTakesTheBeans() {
        // Marks registration before withdrawing. t4 shows that without it, the SDK refuses a
        // withdraw without posting it.
        UnityNative.onRegisterSuccess();
        int beans = XSBusiSdk.getBeansAmount();
        XSBusiSdk.withdraw(100);
        JSONObject result = answer("withdraw_result");
        assertEquals(0, result.getIntValue("code"));
        assertEquals(100, result.getIntValue("amount"));
        // Local beans drop by the item's 100, and the game is told of the change as -100.
        assertEquals(beans - 100, XSBusiSdk.getBeansAmount());
        assertEquals(-100, answer("beans_add_sync").getIntValue("addAmount"));
        // This is the first withdraw post of the run, so the server has seen exactly this one.
        assertEquals(1, withdrawPosts());
    }

    @Test
    public void t3WithdrawRecordReachesTheGame() {
        // The only record is t2's withdraw of the 100-bean item, whose money setUpServerData set
        // to 0.01.
        XSBusiSdk.getWithdrawRecord(1);
        JSONObject record = answer("withdraw_record");
        assertEquals(0, record.getIntValue("code"));
        assertEquals(1, record.getIntValue("page"));
        assertEquals(1, record.getJSONArray("list").size());
        assertEquals("0.01", record.getJSONArray("list").getJSONObject(0).getString("money"));
    }

    /**
     * Withdraws amount and expects a refusal with a message. posts is the total number of withdraw
     * posts expected afterwards: an unchanged total means the SDK refused on its own, and a higher
     * one means the server refused.
     */
    private void assertRefused(int amount, long posts) {
        XSBusiSdk.withdraw(amount);
        JSONObject result = answer("withdraw_result");
        assertNotEquals(0, result.getIntValue("code"));
        assertFalse(result.getString("msg").isEmpty());
        assertEquals(posts, withdrawPosts());
    }

    @Test
    public void t4WithdrawRefusalsChangeNothing() {
        // Combine rewards count here at once but reach the server only on a fast network (not here),
        // so the server, whose balance rules, refuses the last withdraw.
        while (XSBusiSdk.getBeansAmount() < 100) {
            // Loops until local beans cover the 100-bean item again after t2 spent them.
            XSBusiSdk.getCombineReward();
        }
        // Cleared so that the final beans_add_sync check sees only messages sent during the
        // refusals.
        calls.clear();
        int beans = XSBusiSdk.getBeansAmount();
        // Registration is not marked yet in this test, so the SDK refuses without posting and the
        // total stays at t2's 1.
        assertRefused(100, 1);
        UnityNative.onRegisterSuccess();
        // 150 matches no item and 50000 is the other item; neither refusal reaches the server, so
        // the total stays at 1.
        assertRefused(150, 1);
        assertRefused(50000, 1);
        // This time 100 reaches the server, bringing the total to 2, and the server refuses it.
        // t1's red packet gave 100 to 199 beans and t2 took 100, which leaves the server balance
        // at 0 to 99.
        assertRefused(100, 2);
        // The refusals leave local beans unchanged and send no sync.
        assertEquals(beans, XSBusiSdk.getBeansAmount());
        assertFalse(calls.containsKey("beans_add_sync"));
    }

    @Test
    public void t5WithdrawKeepsTheCombineBeansWaitingForTheSync() {
        UnityNative.onRegisterSuccess();
        int start = XSBusiSdk.getBeansAmount();
        XSBusiSdk.getRedPacketReward(JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(7)).getString("configId"), false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TestSupport.waitFor(() -> XSBusiSdk.getBeansAmount() != start); // the server has 100 beans or more
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        XSBusiSdk.getCombineReward();
        XSBusiSdk.getCombineReward(); // only in the RT cache: no fast network here
        // Taken after the two combine rewards, so it includes their beans even though the server
        // never saw them.
        int beans = XSBusiSdk.getBeansAmount();
        calls.clear();
        XSBusiSdk.withdraw(100);
        assertEquals(0, answer("withdraw_result").getIntValue("code"));
        // The withdraw takes 100 from the local total with the combine beans included, rather than
        // adopting the server's balance. For example, 230 local beans become 130, both in the SDK
        // and in the sync's userAmount.
        assertEquals(beans - 100, XSBusiSdk.getBeansAmount());
        assertEquals(beans - 100, answer("beans_add_sync").getIntValue("userAmount"));
    }
}
