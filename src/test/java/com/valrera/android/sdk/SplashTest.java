/*
 * Runs against a server whose newest version is the app's own, so game start goes straight to the
 * splash. A second test builds the splash and checks that it stays open while its full-screen ad
 * plays, then finishes once the ad time has passed.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.XSBusiSdk;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;


/** The update server's newest version is the app's own (1); the splash is on. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest extends TestSupport {

    /**
     * A versionCode of 1 matches the app, so no update dialog is offered.
     */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void setUpServerData() throws Exception {
        ((Map<String, Object>) server.data().get("newestVersion")).put("versionCode", 1);
    }

    @Test
    public void onGameStartWithoutNewerVersionStartsSplash() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // The ranking flag turning on shows that the init config has arrived.
        TestSupport.waitFor(() -> XSBusiSdk.isRankingOpen());
        UnityNative.OnGameStart();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void splashOnShowsFullScreenAdAndFinishesWhenItEnds() {
        Robolectric.buildActivity(GameActivity.class).setup();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by 1 s so the splash's delayed work can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // The ad's VideoPlay event reaching the server shows that the ad has started.
        TestSupport.waitFor(() -> server.events().stream().anyMatch(e -> e.contains("action=VideoPlay")));
        assertFalse(splash.isFinishing());
        // Another 5 s of looper time carries the splash past the ad, after which it must be
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertTrue(splash.isFinishing());
    }
}
