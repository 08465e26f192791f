/*
 * Shared setup for the red packet tests: each test gets a new GameActivity, with the bridge
 * recording every callback in calls, and waits for the server config and, when it is readable, the
 * red packet config. The helpers read results back through the bridge record, StatisticsHelper log
 * lines and the SDK's config answers.
 */
package com.valrera.android.xsbusi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.TestSupport;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;


/** Server and game activity up (red packet config too, if readable); records the bridge callbacks. */
@RunWith(RobolectricTestRunner.class)
public abstract class RedPacketTestBase extends TestSupport {
    final List<String> calls = new CopyOnWriteArrayList<>();
    Activity activity;

    @Before
    public void startGame() {
        // Each callback is kept as the action, a space and its JSON, which is the form that got
        // parses back.
        BridgeHelper.setBridge((action, json) -> calls.add(action + " " + json));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // The ranking switch is false by default and true in the server config, so this waits for
        // the first config answer.
        TestSupport.waitFor(() -> XSBusiSdk.isRankingOpen());
        if (!(server.data().get("redPacket") instanceof String)) waitConfig();
    }

    static void waitConfig() {
        // Waits until the float reward cooldown drops below Integer.MAX_VALUE, the value it has
        // before any red packet config is loaded.
        TestSupport.waitFor(() -> XSBusiSdk.getFloatRewardCD() < Integer.MAX_VALUE);
    }

    static void idle(long ms) {
        // Advances the main looper in one step, unlike SignPopupTest.run, which moves in 20 ms
        // frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static JSONObject cfg(int sourceId) {
        // The SDK answers the text null when it has no config, and that parses to a null object.
        return JSON.parseObject(XSBusiSdk.getRedPacketRewardConfig(sourceId));
    }

    static long events(String name) {
        // Matching is by prefix, so a name also counts longer event names that begin with it.
        return ShadowLog.getLogsForTag("StatisticsHelper").stream().filter(l -> l.msg.startsWith(name)).count();
    }

    List<JSONObject> got(String action) {
        // The substring skips the action and its space, so redpacket_got {"code":0} yields the
        // object {"code":0}.
        return calls.stream().filter(c -> c.startsWith(action + " ")).map(c -> JSON.parseObject(c.substring(action.length() + 1))).toList();
    }

    /** Claims with the video; waits for the beans of add/active/v2 (play start). */
    void claim(String configId) {
        int before = XSBusiSdk.getBeansAmount();
        XSBusiSdk.getRedPacketReward(configId, true);
        TestSupport.waitFor(() -> XSBusiSdk.getBeansAmount() != before);
    }
}
