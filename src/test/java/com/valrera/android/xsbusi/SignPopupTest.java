/*
 * Tests the sign-in popup, its exchange popup and the popups shown on game load, on a server
 * without red packets, and holds the screen helpers that LuckPanTest imports. Sign and luck data
 * are stored as JSON strings, built here by days and luck, so a test can set any day state before
 * it opens a popup. gameScreen pauses the choreographer and run advances the looper in 20 ms
 * frames, so animations and timed steps happen only as far as a test runs them.
 */
package com.valrera.android.xsbusi;

import static com.valrera.android.sdk.R.id.*;
import static com.valrera.android.sdk.R.mipmap.*;
import static com.valrera.android.sdk.utils.UnityNative.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.valrera.android.example.GameActivity;
import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.manager.AdVideoHelper;
import com.valrera.android.xsbusi.view.*;

import java.time.Duration;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/** No red packets on this server: the wheel's start finds no config. */
@RunWith(RobolectricTestRunner.class)
public class SignPopupTest extends TestSupport {
    static final long DAY = 86400000L;
    private FrameLayout content;

    @BeforeClass
    public static void setUpServerData() throws Exception {
        // redPacket is removed before the SDK asks for it, which leaves the SDK with no red packet
        // config for the whole class.
        server.data().remove("redPacket");
    }

    @Before
    public void setUp() {
        content = gameScreen();
        TestSupport.waitFor(() -> XSBusiSdk.isSignOpen());
    }

    @Test
    public void openSignPopupStoresSevenDaysAndShowsCellsAndBarrages() {
        View popup = sign();
        // Opening on a new day stores seven days, with none signed and the next sign due today.
        assertEquals(days(0, today()), getSignDayData());
        ViewGroup cells = popup.findViewById(rv_sign_day);
        // The list shows six cells, and the first is marked as the day to sign.
        assertEquals(6, cells.getChildCount());
        assertEquals(View.VISIBLE, cells.getChildAt(0).findViewById(imv_select).getVisibility());
        ViewGroup barrages = popup.findViewById(barrageView);
        run(1000);
        View first = barrages.getChildAt(0);
        run(6000);
        assertEquals(2, barrages.getChildCount());
        // After six more seconds two barrages remain, and the first one shown has been removed.
        assertEquals(-1, barrages.indexOfChild(first));
    }

    @Test
    public void signButtonSignsFirstDayAfterItsVideoOnly() {
        View popup = sign();
        String before = getSignDayData();
        // With no main activity the sign video cannot load, so the tap only shows a toast and the
        // sign data stays unchanged.
        AdVideoHelper.mainActivity.clear();
        tap(popup, imv_sign);
        run(6000);
        assertEquals("视频正在加载中，请稍后点击重试。", ShadowToast.getTextOfLatestToast());
        assertEquals(before, getSignDayData());

        content = gameScreen();
        popup = sign();
        tap(popup, imv_sign);
        run(6000);
        // After the video, day 1 is signed, the next sign moves to tomorrow, and the money shows
        // 4, the first day's vouchers.
        assertEquals(days(1, today() + DAY), getSignDayData());
        assertEquals("4元", ((TextView) popup.findViewById(tv_money)).getText().toString());
        assertSign(popup, false, ic_sign_tomorrow);
    }

    @Test
    public void exchangeBindsUnbindsAndToastsByState() {
        View ex = exchange();
        EditText phone = ex.findViewById(et_phone_num);
        // tap returns the latest toast: an exchange before any phone is bound asks for binding
        // first.
        assertEquals("请先绑定手机号", tap(ex, imv_exchange_mobile));
        phone.setText("13812345678");
        tap(ex, imv_bind);
        // Binding stores the number and locks the field; tapping bind again clears both the stored
        // number and the field and unlocks the field.
        assertEquals("13812345678false", getExchangeBindTel() + phone.isEnabled());
        assertEquals("当前话费券不足，每日登陆签到可领取", tap(ex, imv_exchange_unicom));
        tap(ex, imv_bind);
        assertEquals("true", getExchangeBindTel() + phone.getText() + phone.isEnabled());
        tap(ex, imv_close);
        assertNull(find(content, ExchangePopup.class));

        setExchangeBindTel("13812345678");
        setSignDayData(days(7, 0));
        // With a phone bound and all seven days signed, the telecom exchange is still refused
        // because of the level requirement.
        assertEquals("当前未达到1000级，快去提升吧！", tap(ex = exchange(), imv_exchange_telecom));
        // Tapping the background closes the popup, as the close button does.
        tap(ex, ll_background);
        assertNull(find(content, ExchangePopup.class));
    }

    @Test
    public void phoneNumberMustBeElevenDigitsFrom13To19() {
        View ex = exchange();
        // A number that is too short, one that starts with 12 and one with a non-digit are each
        // refused, and nothing is stored.
        for (String wrong : new String[]{"1381234567", "12812345678", "1|812345678"}) {
            ((EditText) ex.findViewById(et_phone_num)).setText(wrong);
            assertEquals(wrong, "请输入正确的手机号", tap(ex, imv_bind));
            assertEquals("", getExchangeBindTel());
        }
    }

    @Test
    public void signStateAcrossDays() {
        setSignDayData(days(1, today() + DAY));
        assertSign(sign(), false, ic_sign_tomorrow);
        setSignDayData(days(1, today()));
        View popup = sign();
        // When the sign is due today, the button is enabled and day 2's cell is marked as the one
        // to sign.
        assertSign(popup, true, ic_sign_sign);
        View day2 = ((ViewGroup) popup.findViewById(rv_sign_day)).getChildAt(1);
        assertEquals(View.VISIBLE, day2.findViewById(imv_select).getVisibility());

        setSignDayData(days(6, today()));
        tap(popup = sign(), imv_sign);
        run(6000);
        // Signing the seventh day leaves all seven days signed, hides the seventh-day vouchers and
        // shows the finished image.
        assertEquals(days(7, today() + DAY), getSignDayData());
        assertEquals(View.GONE, popup.findViewById(imv_seventh_vouchers).getVisibility());
        assertSign(popup, false, ic_sign_finish);
        setSignDayData(days(7, today()));
        assertSign(sign(), false, ic_sign_finish);
    }

    @Test
    public void gameLoadOpensSignWhenDueAndWheelWhileSpinsLeft() {
        // The first character is the sign popup and the second the wheel: a new state opens both,
        // while a sign due tomorrow with no spins left opens neither.
        assertEquals("11", loadOver());
        setSignDayData(days(1, today() + DAY));
        setLuckData(luck(0, today()));
        assertEquals("00", loadOver());
        setSignDayData(days(1, today()));
        assertEquals("10", loadOver());
        setSignDayData(days(7, today()));
        setLuckData(luck(5, today()));
        assertEquals("01", loadOver());
    }

    @Test
    public void wheelStartWithoutRedPacketConfigToastsAndUsesNoSpin() {
        tap(open(content, XSBusiSdk::openLuckPanPopup, LuckPanPopup.class), imv_start);
        assertEquals("正在加载红包配置,请稍后再试", customToast());
        assertEquals(luck(20, today()), getLuckData());
    }

    /**
     * Clears the screen, runs game load for 100 ms and reports 1 or 0 for each popup found.
     */
    private String loadOver() {
        content.removeAllViews();
        XSSdk.onGameLoadOver();
        run(100);
        return (find(content, SignPopup.class) == null ? "0" : "1") + (find(content, LuckPanPopup.class) == null ? "0" : "1");
    }

    private View sign() {
        return open(content, XSBusiSdk::openSignPopup, SignPopup.class);
    }

    private View exchange() {
        tap(sign(), imv_exchange);
        return find(content, ExchangePopup.class);
    }

    /** Sign data as Gson stores it: the first `signed` days signed, the next one signable. */
    private static String days(int signed, long next) {
        // status holds one 0 per signed day, then a 1 and then 2s, so signed 2 gives 0012222;
        // myPhoneMoney sums the signed days' vouchers, 4 + 5 × (signed − 1), and max keeps it at 0
        // when none are signed.
        String days = "", status = "0000000".substring(7 - signed) + "1222222".substring(0, 7 - signed);
        for (int i = 0; i < 7; i++) {
            days += (i > 0 ? "," : "") + "{\"vouchers\":" + (i > 0 ? 5 : 4) + ",\"status\":" + status.charAt(i) + "}";
        }
        return "{\"myPhoneMoney\":" + Math.max(0, 5 * signed - 1) + ",\"nextCanSignDate\":" + next
                + ",\"allSignNum\":" + signed + ",\"listBeans\":[" + days + "]}";
    }

    private static void assertSign(View popup, boolean enabled, int image) {
        ImageView sign = popup.findViewById(imv_sign);
        assertEquals(enabled, sign.isEnabled());
        // The drawable is identified by the resource it was created from.
        assertEquals(image, shadowOf(sign.getDrawable()).getCreatedFromResId());
    }

    static String tap(View root, int id) {
        root.findViewById(id).performClick();
        // The 100 ms lets posted click work and toasts run; the text returned can come from an
        // earlier toast if this tap showed none.
        run(100);
        return ShadowToast.getTextOfLatestToast();
    }

    // Shared with LuckPanTest.

    /** The game's main activity; animation frames follow the looper's clock. */
    static FrameLayout gameScreen() {
        // Pausing the choreographer ties frame callbacks to the looper clock, so run controls how
        // far animations get.
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(GameActivity.class).setup().get().findViewById(android.R.id.content);
    }

    static <T extends View> T open(FrameLayout content, Runnable opener, Class<T> popup) {
        // Clearing first makes find return the popup this opener adds, not one left over from an
        // earlier open.
        content.removeAllViews();
        opener.run();
        run(100);
        return find(content, popup);
    }

    static <T> T find(FrameLayout content, Class<T> popup) {
        // Only the direct children of content are searched, and the first instance of the class is
        // returned.
        for (int i = 0; i < content.getChildCount(); i++) {
            if (popup.isInstance(content.getChildAt(i))) return popup.cast(content.getChildAt(i));
        }
        return null;
    }

    /** Runs the main looper for ms, in 20 ms frames. */
    static void run(long ms) {
        // Takes ceil(ms / 20) frames, so run(100) is 5 frames and run(30) is 2, which can
        // overshoot by up to 19 ms.
        for (long t = 0; t < ms; t += 20) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static String customToast() {
        // Reads the text of the custom view in the latest toast.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(textView)).getText().toString();
    }

    /** Today's midnight, UTC+8. */
    static long today() {
        // DAY / 3 is 8 hours: shifting by it, flooring to whole days and shifting back gives the
        // last midnight in UTC+8, so 20:00 UTC maps to 16:00 UTC on the same day.
        return (System.currentTimeMillis() + DAY / 3) / DAY * DAY - DAY / 3;
    }

    static String luck(int num, long time) {
        // Luck data in stored form: the spins left and the day they belong to.
        return "{\"num\":" + num + ",\"time\":" + time + "}";
    }
}
