/*
 * Checks WeChat binding through the SDK: without WeChat installed, wxBind only shows a toast; an
 * OK answer with a code logs in with the server and binds the user; cancelled or refused answers
 * change nothing. Bridge callbacks are recorded into calls, and the number of wx/login posts the
 * server saw shows whether a login request went out.
 */
package com.valrera.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.valrera.android.sdk.utils.WxHandler;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.XSSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class WxBindTest extends TestSupport {
    /**
     * A concurrent map, because bridge callbacks can come from request threads while the test
     * thread reads the map.
     */
    private final Map<String, String> calls = new ConcurrentHashMap<>();

    @Before
    public void setBridge() {
        // The bridge is set before each test to record into this instance's map, keeping only the
        // latest JSON for each action.
        BridgeHelper.setBridge((action, json) -> calls.put(action, json));
    }

    /** WeChat's answer to the login, as WXEntryActivity hands it over. */
    private static void answer(int errCode, String code) {
        // Builds WeChat's auth response directly, so no WeChat app is needed to drive the SDK's
        // answer path.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        WxHandler.getInstance().onResp(resp);
    }

    private long logins() throws Exception {
        // The 300 ms pause lets any request already sent reach the server before counting, so an
        // unchanged count means no login went out.
        Thread.sleep(300);
        return server.posts().stream().filter(p -> p.startsWith("wx/login ")).count();
    }

    @Test
    public void wxBindWithoutWeChatToastsAndSendsNothing() throws Exception {
        long logins = logins();
        XSBusiSdk.wxBind();
        shadowOf(Looper.getMainLooper()).idle();
        // No WeChat app is installed under Robolectric, so the SDK shows a toast instead of
        // starting a login.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
        assertEquals(logins, logins());
        assertFalse(XSBusiSdk.isWXBind());
    }

    @Test
    public void weChatsCodeBindsTheUser() {
        // An OK answer with code c1; the checks below expect the server to name the user wx_c1 and
        // to derive the avatar URL from the code.
        answer(BaseResp.ErrCode.ERR_OK, "c1");
        TestSupport.waitFor(() -> calls.containsKey("wx_bind"));
        assertTrue(XSBusiSdk.isWXBind());
        JSONObject user = JSON.parseObject(XSSdk.getUserInfo());
        assertEquals("wx_c1", user.getString("wx_uname"));
        assertEquals("http://127.0.0.1/avatar/c1.png", user.getString("wx_uavatar"));
        JSONObject bind = JSON.parseObject(calls.get("wx_bind"));
        assertEquals(0, bind.getIntValue("code"));
        assertEquals("wx_c1", bind.getString("name"));
    }

    @Test
    public void cancelledOrRefusedAnswerChangesNothing() throws Exception {
        long logins = logins();
        // Both a cancel and a refusal are sent, and neither may trigger a login.
        answer(BaseResp.ErrCode.ERR_USER_CANCEL, "c2");
        answer(BaseResp.ErrCode.ERR_AUTH_DENIED, "c3");
        assertEquals(logins, logins());
        assertFalse(XSBusiSdk.isWXBind());
        // When unbound, wx_uname reads as an empty string, not null.
        assertEquals("", JSON.parseObject(XSSdk.getUserInfo()).getString("wx_uname"));
        assertFalse(calls.containsKey("wx_bind"));
    }
}
