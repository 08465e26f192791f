/*
 * Tests the SDK's network jobs against the local game server held by TestSupport: user binding,
 * level reports and the deep service, event logging, bean persistence, request signing, error
 * routing and config storage. The server records each post as its action, a space and the JSON
 * body, and it keeps each event line; the tests search both. Tests that stop the server restart it
 * on the port kept in port, so later requests still reach it.
 */
package com.valrera.android.xsbusi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.TestSupport;
import com.valrera.android.sdk.ValreRaApplication;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.Constant;
import com.valrera.android.xsbusi.service.DeepService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketService;

import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest extends TestSupport {
    private static int port;

    @BeforeClass
    public static void keepPort() {
        port = server.port();
    }

    /**
     * The space after action keeps gate/num from also matching gate/num/v3; the body must also
     * contain part.
     */
    private static long posts(String action, String part) {
        return server.posts().stream().filter(p -> p.startsWith(action + " ") && p.contains(part)).count();
    }

    @Test
    public void bindUserInfoPostsOnceAndAgainAfterAFailedPost() throws Exception {
        UnityNative.saveTDID("t1");
        UnityNative.setUserWx("nick", "pic");
        // The first bind runs while the server is down, so it cannot reach the server; the sleep
        // lets it fail before the restart.
        server.stop();
        XSSdk.bindUserInfo("u1");
        Thread.sleep(500);
        server = GameServer.start(port);
        // bindUserInfo answers at once with a JSON whose deviceid is the saved TDID.
        assertEquals("t1", JSON.parseObject(XSSdk.bindUserInfo("u1")).getString("deviceid"));
        // The wait for tfjid to be stored marks the successful post; the third call then adds no
        // post, so exactly one post carries tfjId u1.
        TestSupport.waitFor(() -> "u1".equals(DataCenter.getString("tfjid", "")));
        XSSdk.bindUserInfo("u1");
        Thread.sleep(300);
        assertEquals(1, posts("tfj/user", "\"tfjId\":\"u1\""));
        // getUserInfo combines the TDID, given as userId, with the values set through setUserWx
        // and the app version.
        assertEquals(JSON.parseObject("{userId:'t1',wx_uname:'nick',wx_uavatar:'pic',app_ver:'1.0'}"), JSON.parseObject(XSSdk.getUserInfo()));
    }

    @Test
    public void reportUserLevelReachesServerAndDeepServiceWithinDeepHours() throws Exception {
        XSBusiSdk.reportUserLevel(12);
        // Level 12 switches the deep service to mode 2 and posts gate/num once.
        TestSupport.waitFor(() -> "2".equals(ServiceManager.getService(DeepService.class).getDeepMode()));
        TestSupport.waitFor(() -> posts("gate/num", "\"gateNumber\":12") == 1);
        // mode 2: deep hours = deepCPMHour (1)
        ValreRaApplication.mApplication.getSharedPreferences("xsbusisdk_common", 0).edit().putString("active_ttl",
                new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 7200000))).commit();
        // active_ttl was moved two hours back (7,200,000 ms) in the yy-MM-dd HH:mm:ss form, past
        // the one deep hour, so level 13 posts only to gate/num.
        XSBusiSdk.reportUserLevel(13);
        TestSupport.waitFor(() -> posts("gate/num", "\"gateNumber\":13") == 1);
        // The pause gives a late gate/num/v3 post time to arrive before the test asserts there is
        // none.
        Thread.sleep(300);
        assertEquals(0, posts("gate/num/v3", "\"gateNumber\":13"));
    }

    @Test
    public void eventsReachTheEventServerAndStatistics() {
        // Each event line must end with this suffix, a bar and the bracketed action with its
        // fields; for example, {"n":3} becomes [action=e2,n=3].
        String ua = UnityNative.GetUAParam(); // the part every event line carries
        UnityNative.OnEvent("e1");
        UnityNative.OnEvent("e2", "{\"n\":3}");
        UnityNative.OnEventString("e3", "{\"s\":\"x\"}");
        XSSdk.onEvent("e4", "{\"k\":\"v\"}");
        for (String line : new String[]{"[action=e1]", "[action=e2,n=3]", "[action=e3,s=x]", "[action=e4,k=v]"}) {
            TestSupport.waitFor(() -> server.events().stream().anyMatch(e -> e.endsWith(ua + " | " + line)));
        }
        // StatisticsHelper logs each event as its name followed by its fields in map form, such as
        // e2 {n=3}.
        List<String> logs = ShadowLog.getLogsForTag("StatisticsHelper").stream().map(l -> l.msg).collect(Collectors.toList());
        assertTrue(logs.containsAll(Arrays.asList("e1", "e2 {n=3}", "e3 {s=x}", "e4 {k=v}")));
    }

    @Test
    public void beansAmountIsKeptAfterARestart() {
        // Each getCombineReward call credits its reward, so the calls made while waiting are
        // already counted in before.
        TestSupport.waitFor(() -> XSBusiSdk.getCombineReward() > 0);
        int before = XSBusiSdk.getBeansAmount();
        int reward = XSBusiSdk.getCombineReward();
        assertEquals(before + reward, XSBusiSdk.getBeansAmount());
        // A new GameDataService reads the same amount, so the credit was persisted.
        assertEquals(before + reward, new GameDataService().getAmount());
    }

    @Test
    public void serverAcceptsTheSdkSignAndRefusesABadOne() throws Exception {
        // The body holds an escaped slash and a nested array, so both sides must sign exactly the
        // same text.
        String body = "{\"tdid\":\"s\",\"n\":{\"u\":\"a\\/b\",\"l\":[1]}}";
        // post always sends timestamp 7: a sign made for 7 is accepted with code 0, and one made
        // for 8 is refused with 401.
        assertEquals(0, post(body, HttpRequestHelper.getSign(body, 7)));
        assertEquals(401, post(body, HttpRequestHelper.getSign(body, 8)));
    }

    private static int post(String body, String sign) throws Exception {
        URLConnection c = new URL(Constant.BASE_URL + "gate/num").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("timestamp", "7");
        c.setRequestProperty("sign", sign);
        c.getOutputStream().write(body.getBytes());
        // The reply is JSON, and only its code field is returned.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes())).getIntValue("code");
    }

    @Test
    public void errorAnswerAndFailedRequestReachTheirHandlerMethods() throws Exception {
        List<String> got = new CopyOnWriteArrayList<>();
        BaseService.RequestHandler<BaseRespBean> h = new BaseService.RequestHandler<BaseRespBean>() {
            public void onPostRequestSuccess(String a, BaseRespBean r, String d) {
                got.add("ok");
            }
            public void onPostRequestFail(String a, int code, String d) {
                got.add("fail " + a + " " + code + d);
            }
            public void onPostRequestServerError(String a, String msg, String code) {
                got.add("error " + a + " " + msg + " " + code);
            }
        };
        DeepService service = ServiceManager.getService(DeepService.class);
        // The server answers withdraw with an error, which reaches onPostRequestServerError with
        // the message no such item and code 1.
        service.postRequest("withdraw", Collections.singletonMap("amount", (Object) 1), h);
        TestSupport.waitFor(() -> got.size() == 1);
        server.stop();
        // With the server down, the request itself fails: onPostRequestFail gets code -1 and,
        // going by the expected fail gate/num -1, an empty d.
        service.postRequest("gate/num", Collections.emptyMap(), h);
        TestSupport.waitFor(() -> got.size() == 2);
        server = GameServer.start(port);
        assertEquals(Arrays.asList("error withdraw no such item 1", "fail gate/num -1"), got);
    }

    @Test
    public void configIsStoredAndReloadedExceptRedPackets() {
        new InitConfigService().checkConfigUpdate();
        RedPacketService red = new RedPacketService();
        red.checkConfigUpdate();
        // Each poll builds a new InitConfigService, so the ranking switch comes from stored
        // config; a new RedPacketService still has no reward config, so red packets are not
        // reloaded from storage.
        TestSupport.waitFor(() -> new InitConfigService().getRankingOpen() && red.getRedPacketRewardConfig(2, 0) != null);
        assertNull(new RedPacketService().getRedPacketRewardConfig(2, 0));
    }
}
