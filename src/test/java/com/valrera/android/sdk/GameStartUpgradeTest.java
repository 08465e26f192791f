/*
 * Starts the game against the test GameServer, with a newer version on offer and the splash off.
 * It checks that game start shows the update dialog and starts no activity, and that the dialog's
 * positive button opens the download URL. It also checks that a splash started anyway finishes at
 * once, and that startLocalPage starts an activity by its class name.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UpgradeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSSdk;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.view.task.DownloadActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;


/** The update server offers version 2 (the app is 1); the splash is off. */
@RunWith(RobolectricTestRunner.class)
public class GameStartUpgradeTest extends TestSupport {

    /**
     * Runs after TestSupport's startServer, so server already exists; it edits the config data
     * before any test builds an activity.
     */
    @BeforeClass
    @SuppressWarnings("unchecked")
    public static void setUpServerData() throws Exception {
        ((Map<String, Object>) server.data().get("config")).put("splashOpen", false);
    }

    @Test
    public void onGameStartWithNewerVersionShowsUpdateDialogAndNoSplash() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Waits until the update check has a dialog to show, because the version answer arrives on
        // request threads.
        TestSupport.waitFor(() -> UpgradeHelper.getInstance().checkUpdateDialogShow());
        UnityNative.OnGameStart();
        Application app = RuntimeEnvironment.getApplication();
        // While the update dialog is up, game start has started no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the work posted by the click run before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The expected URL is the download link in the test server's data.
        assertEquals("http://127.0.0.1/download/game.apk", download.getDataString());
    }

    @Test
    public void splashOffFinishesAtOnce() {
        Robolectric.buildActivity(GameActivity.class).setup();
        // Waits for the config with splashOpen false to be applied before the splash is built.
        TestSupport.waitFor(() -> !ServiceManager.getService(InitConfigService.class).isSplashOpen());
        // With the splash off, SplashActivity finishes itself during setup.
        assertTrue(Robolectric.buildActivity(SplashActivity.class).setup().get().isFinishing());
    }

    @Test
    public void startLocalPageStartsThatActivity() {
        // Only the class name is passed, and the started intent's component must name the same
        // class.
        XSSdk.startLocalPage(DownloadActivity.class.getName());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), started.getComponent().getClassName());
    }
}
