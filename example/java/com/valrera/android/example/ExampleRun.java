package com.valrera.android.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

import server.GameServer;

/**
 * Plays the Unity game's part (not a test; run it with
 * mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false): starts the server
 * stand-in, the app and the game's activity, hands in a bridge that prints every callback, then
 * makes the game's calls in order and prints each call, its result and what is on the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    private static GameServer server;
    private Activity game;

    @BeforeClass
    public static void startServer() throws Exception {
        server = GameServer.start(0);
        GameServer.useFor(server);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void playTheGame() {
        BridgeHelper.setBridge(new BridgeHelper.XSSdkBridge() {
            @Override
            public void XSSdkCallback(String action, String json) {
                System.out.println("   <- callback " + action + " " + json);
            }
        });
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        settle(1000);
        final String[] configId = new String[1];
        call("UnityNative.OnGameStart()", 500, () -> {
            UnityNative.OnGameStart();
            return "update dialog showing: " + UpgradeHelper.getInstance().checkUpdateDialogShow();
        });
        call("XSSdk.onGameLoadOver()", 1500, () -> {
            XSSdk.onGameLoadOver();
            return null;
        });
        call("XSSdk.bindUserInfo(\"tfj-1001\")", 500, () -> XSSdk.bindUserInfo("tfj-1001"));
        call("XSBusiSdk.getRedPacketRewardConfig(1)", 0, () -> {
            String config = XSBusiSdk.getRedPacketRewardConfig(1);
            configId[0] = config == null || "null".equals(config) ? null : JSON.parseObject(config).getString("configId");
            return config;
        });
        call("XSBusiSdk.getRedPacketReward(configId, true)", 7000, () -> {
            XSBusiSdk.getRedPacketReward(configId[0], true);
            return null;
        });
        call("XSBusiSdk.getCombineReward()", 500, () -> XSBusiSdk.getCombineReward());
        call("XSBusiSdk.openSignPopup()", 500, () -> {
            XSBusiSdk.openSignPopup();
            return null;
        });
        call("XSBusiSdk.openLuckPanPopup()", 500, () -> {
            XSBusiSdk.openLuckPanPopup();
            return null;
        });
        call("XSBusiSdk.getNewWithdrawConfig()", 0, () -> XSBusiSdk.getNewWithdrawConfig());
        call("XSBusiSdk.openRanking()", 1000, () -> {
            XSBusiSdk.openRanking();
            return null;
        });
        call("UnityNative.GetDeviceInfo()", 0, () -> UnityNative.GetDeviceInfo());
    }

    /** Makes one call, then lets the answers arrive for ms, printing the result and the screen. */
    private void call(String name, int ms, Callable<Object> call) {
        System.out.println("-> " + name);
        try {
            Object result = call.call();
            System.out.println("   result: " + (result == null ? "(void)" : result));
            settle(ms);
        } catch (Throwable e) {
            System.out.println("   error: " + e);
        }
        System.out.println("   screen: " + screen());
    }

    /** The views on the game's screen and an activity started since the last look. */
    private String screen() {
        ViewGroup content = game.findViewById(android.R.id.content);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < content.getChildCount(); i++) {
            s.append(content.getChildAt(i).getClass().getSimpleName()).append(' ');
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            s.append("| started ").append(started.getComponent() != null ? started.getComponent().getShortClassName() : started.toUri(0));
        }
        return s.toString();
    }

    /** Runs the main looper for ms of its time, giving the server's answers real time to arrive. */
    private static void settle(int ms) {
        for (int t = 0; t < ms; t += 100) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
