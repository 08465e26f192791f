/*
 * Checks that the five feature switches keep their built-in defaults until the server's config
 * answer arrives, and then take the server's values. Before the test, bonusOpen and taskOpen are
 * set false in the server data. A helper thread then takes the server's monitor and holds it until
 * release is counted down, so the SDK's config request cannot be answered before the defaults are
 * checked.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;

import com.valrera.android.sdk.TestSupport;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ConfigSwitchesTest extends TestSupport {
    private static final CountDownLatch release = new CountDownLatch(1);

    /** Holds the stand-in's answers (its api() locks the server) until the defaults are seen. */
    @BeforeClass
    public static void setUpServerData() throws Exception {
        Map<String, Object> config = (Map<String, Object>) server.data().get("config");
        config.put("bonusOpen", false);
        config.put("taskOpen", false);
        // held makes setup wait until the helper thread owns the monitor, so the test cannot start
        // while the server could still answer.
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
            }
        }).start();
        held.await();
    }

    @AfterClass
    public static void stopServer() {
        // Counting down has no effect if the test already released the latch; otherwise it lets
        // the thread leave the monitor before stop runs.
        release.countDown();
        server.stop();
    }

    private static String switches() {
        return XSBusiSdk.isSignOpen() + " " + XSBusiSdk.isLuckPanOpen() + " " + XSBusiSdk.isBonusShow() + " "
                + XSBusiSdk.isTaskOpen() + " " + XSBusiSdk.isRankingOpen();
    }

    @Test
    public void switchesAreDefaultsUntilTheServerConfigArrives() {
        // The order is sign, luck pan, bonus, task and ranking; after the answer, the two switches
        // set false above flip, and the other three turn true.
        assertEquals("false false true true false", switches());
        release.countDown();
        TestSupport.waitFor(() -> switches().equals("true true false false true"));
    }
}
