/*
 * Robolectric tests of two SDK screens: the ranking popup, which is added over the game's content
 * view, and the task page, a DownloadActivity started from the game. The ranking tests count the
 * server's user/active/v2 posts to see when the SDK asks for the ranking and when it reuses what
 * it already has. The task tests feed a task list through UnityNative and click its row. They
 * check that the app link opens while the package is missing, and that once the package is
 * installed the reward is paid only once.
 */
package com.valrera.android.xsbusi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.view.task.DownloadActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class RankTaskTest extends TestSupport {

    /**
     * Counts ranking posts since the server started, so each test compares against a count taken
     * first.
     */
    private static long rankAsks() {
        return server.posts().stream().filter(p -> p.startsWith("user/active/v2 ")).count();
    }

    private static FrameLayout gameContent() {
        // Builds a new GameActivity on each call. Its content frame starts with one child, so each
        // popup the SDK opens shows up as one more child.
        return Robolectric.buildActivity(GameActivity.class).setup().get().findViewById(android.R.id.content);
    }

    @Test
    public void rankingPopupListsServerRankingAndCloses() {
        FrameLayout content = gameContent();
        XSBusiSdk.openRanking();
        // The popup appears as the second child once the server's ranking has come back.
        TestSupport.waitFor(() -> content.getChildCount() == 2);
        View popup = content.getChildAt(1);
        LinearLayout rows = popup.findViewById(R.id.ll_list);
        // The popup has one row for each server ranking entry.
        assertEquals(((List<?>) server.data().get("ranking")).size(), rows.getChildCount());
        assertEquals("1. Player1", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        // Closing removes the popup and leaves only the original child.
        popup.findViewById(R.id.tv_close).performClick();
        assertEquals(1, content.getChildCount());
    }

    @Test
    public void rankingIsAskedOnceADay() {
        FrameLayout content = gameContent();
        long asked = rankAsks();
        XSBusiSdk.openRanking();
        TestSupport.waitFor(() -> content.getChildCount() == 2);
        // A second open shows a new popup at once, stacked on the first, without asking the server
        // again.
        XSBusiSdk.openRanking();
        assertEquals(3, content.getChildCount());
        assertEquals(asked + 1, rankAsks());
        // Replacing the cached rank data with data dated another day makes the next open ask the
        // server again.
        UnityNative.setRankData("{\"day\":\"00-01-01\",\"list\":[]}");
        XSBusiSdk.openRanking();
        // This popup waits for the server, and the count rises to two asks.
        TestSupport.waitFor(() -> content.getChildCount() == 4);
        assertEquals(asked + 2, rankAsks());
    }

    private static DownloadActivity openTasks() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        XSBusiSdk.openTaskRedPackage();
        // openTaskRedPackage starts an activity from the game, and Robolectric records its intent.
        // Building DownloadActivity from that intent opens the page as the SDK asked.
        return Robolectric.buildActivity(DownloadActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void taskPageWithoutTasksSaysSo() {
        DownloadActivity page = openTasks();
        // With no task list set, the empty text shows and no rows are added.
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_empty).getVisibility());
        assertEquals(0, ((LinearLayout) page.findViewById(R.id.ll_list)).getChildCount());
    }

    @Test
    public void taskOpensLinkUntilInstalledThenPaysOnce() {
        // Keeps every action in order, unlike a map, so repeated actions can be counted.
        List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        BridgeHelper.setBridge((action, json) -> calls.add(action));
        // One task worth 50, set before the page opens so that its row is built.
        UnityNative.setTaskList("[{\"id\":1,\"name\":\"App\",\"packageName\":\"com.example.app\",\"url\":\"http://127.0.0.1/app.apk\",\"reward\":50}]");
        DownloadActivity page = openTasks();
        LinearLayout rows = page.findViewById(R.id.ll_list);
        // The package is not installed yet, so the click opens the task's url with ACTION_VIEW.
        rows.getChildAt(0).performClick();
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/app.apk", view.getDataString());

        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.app";
        // Installing the package through Robolectric's package manager makes the next click count
        // the task as done.
        shadowOf(page.getPackageManager()).installPackage(app);
        GameDataService data = ServiceManager.getService(GameDataService.class);
        int amount = data.getAmount();
        // Clicked twice but paid once: the amount rises by 50, and each message is sent once.
        rows.getChildAt(0).performClick();
        rows.getChildAt(0).performClick();
        assertEquals(amount + 50, data.getAmount());
        assertEquals(1, Collections.frequency(calls, "beans_add_sync"));
        assertEquals(1, Collections.frequency(calls, "redpacket_reward_close"));
        // The stored task list now marks the task as done.
        assertTrue(UnityNative.getTaskList().contains("\"done\":true"));
        // The url intent was already taken by the earlier check, so null means neither click on
        // the installed task started another activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }
}
