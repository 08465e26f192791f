/*
 * Tests the luck wheel popup: its 20 daily spins, stored in the luck data as a num and time JSON;
 * the proportional frame that sizes the wheel; and a spin that first plays a video paid for by the
 * red packet. Each test builds a new game screen in setUp and opens the wheel through helpers
 * imported from SignPopupTest. Those helpers advance the main looper in 20 ms frames, so
 * animations move only as far as a test runs them.
 */
package com.valrera.android.xsbusi;

import static com.valrera.android.xsbusi.SignPopupTest.*;
import static com.valrera.android.sdk.R.id.*;
import static com.valrera.android.sdk.utils.UnityNative.*;
import static org.junit.Assert.*;

import android.util.AttributeSet;
import android.view.View;
import android.widget.*;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.view.LuckPanPopup;
import com.valrera.android.xsbusi.view.ProportionLinearLayout;
import com.valrera.android.xsbusi.view.RewardPopup;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** The luck wheel, paid by the server's source 7 red packet. */
@RunWith(RobolectricTestRunner.class)
public class LuckPanTest extends TestSupport {
    private FrameLayout content;

    @Before
    public void setUp() {
        content = gameScreen();
        // MAX_VALUE: no red packet config yet
        TestSupport.waitFor(() -> XSBusiSdk.isLuckPanOpen() && XSBusiSdk.getRedCarCD() != Integer.MAX_VALUE);
    }

    @Test
    public void openLuckPanPopupGivesTwentySpinsOnANewDay() {
        View popup = wheel();
        assertEquals("剩余20次机会", text(popup));
        assertEquals(luck(20, today()), getLuckData());
        View pan = popup.findViewById(luckPan);
        // The wheel is laid out square and has a size above zero.
        assertTrue(pan.getWidth() > 0 && pan.getWidth() == pan.getHeight());
    }

    @Test
    public void wheelFrameHeightIsWidthTimesHeightOverWidthProportion() {
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.proportionWidth, "16").addAttribute(R.attr.proportionHeight, "9").build();
        View frame = new ProportionLinearLayout(content.getContext(), attrs);
        frame.measure(View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        // The height is derived from the exact width: 1600 × 9 / 16 = 900.
        assertEquals(900, frame.getMeasuredHeight());
    }

    @Test
    public void startClaimsTheRedPacketThenSpinsAndUsesOneSpin() {
        View popup = wheel();
        // Without a main activity the video cannot play, so tapping start only shows a toast and
        // no spin is used.
        AdVideoHelper.mainActivity.clear();
        tap(popup, imv_start);
        assertEquals("视频播放失败，请重试领取", customToast());
        assertEquals(luck(20, today()), getLuckData());

        // A new game screen is built so that the video can play this time.
        content = gameScreen();
        spin(popup = wheel());
        // The spin's video reward is posted to add/active/v2 with source 7.
        assertTrue(server.posts().stream().anyMatch(p -> p.startsWith("add/active/v2") && p.contains("\"source\":\"7\"")));
        assertEquals("剩余19次机会", text(popup));
        assertTrue(popup.findViewById(imv_start).isEnabled());
        assertEquals(luck(19, today()), getLuckData());
        assertNotNull(find(content, RewardPopup.class));
    }

    @Test
    public void spinsRefillOnceADayAndStopAtZero() {
        // Three spins stored for yesterday are replaced by a fresh 20 when the wheel opens today.
        setLuckData(luck(3, today() - DAY));
        assertEquals("剩余20次机会", text(wheel()));
        setLuckData(luck(1, today()));
        View popup = wheel();
        spin(popup);
        assertEquals(luck(0, today()), getLuckData());
        // With no spins left, start is disabled, and it stays disabled when the wheel is opened
        // again.
        assertFalse(popup.findViewById(imv_start).isEnabled());
        assertFalse(wheel().findViewById(imv_start).isEnabled());
    }

    private static String text(View popup) {
        return ((TextView) popup.findViewById(tv_remaining_num)).getText().toString();
    }

    private View wheel() {
        return open(content, XSBusiSdk::openLuckPanPopup, LuckPanPopup.class);
    }

    /** Start: the video (1 s load, 5 s play; its beans must come first), then the spin (3 s). */
    private static void spin(View popup) {
        // The beans change only when the video's reward comes back over the network, so the test
        // waits on them between looper steps.
        int beans = XSBusiSdk.getBeansAmount();
        tap(popup, imv_start);
        // 900 ms is 45 frames of 20 ms.
        run(900);
        TestSupport.waitFor(() -> XSBusiSdk.getBeansAmount() != beans);
        run(5000);
        assertFalse(popup.findViewById(imv_close).isEnabled());
        assertFalse(popup.findViewById(imv_start).isEnabled()); // no second spin mid-spin
        // 3.5 s covers the 3 s spin, after which close is enabled again.
        run(3500);
        assertTrue(popup.findViewById(imv_close).isEnabled());
    }
}
