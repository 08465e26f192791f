/*
 * Runs WeChat login for the withdraw bind: wxLoginWithdraw sends a SendAuth request,
 * WXEntryActivity passes WeChat's reply to onResp, and onResp posts the auth code to the game
 * server through GameDataService. The single static instance also owns the lazily built IWXAPI, so
 * the activity and the login call share one registered API. On success the server's name and
 * avatar go to UnityNative before the bridge callback. On a failure only the bridge is told.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valrera.android.xsbusi.BridgeHelper;
import com.valrera.android.xsbusi.ServiceManager;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.Constant;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.utils.Utils;

import java.util.HashMap;
import java.util.Map;

/**
 * WeChat login for the withdraw bind. WeChat's answer comes back through WXEntryActivity; its code
 * goes to the game server, which answers the WeChat name and avatar. The game is told through the
 * bridge callback "wx_bind" {code,msg,name,avatar}; a cancelled or refused login changes nothing.
 */
public class WxHandler implements IWXAPIEventHandler {
    private static final WxHandler instance = new WxHandler();
    private IWXAPI api;

    public static WxHandler getInstance() {
        return instance;
    }

    /**
     * The WeChat API for the app id in the manifest's meta-data WX_APP_ID.
     */
    public IWXAPI getApi() {
        // Built once and reused, so XSBusi.context must already be set by XSBusi.init. If metaData
        // is absent, the exception is swallowed and appId stays "". If only the key is absent,
        // getString yields null and that is passed on.
        if (api == null) {
            String appId = "";
            try {
                appId = XSBusi.context.getPackageManager().getApplicationInfo(XSBusi.context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getString("WX_APP_ID");
            } catch (Exception e) {
            }
            api = WXAPIFactory.createWXAPI(XSBusi.context, appId, true);
            api.registerApp(appId);
        }
        return api;
    }

    public void wxLoginWithdraw() {
        // Stops with a toast when WeChat is not installed, so no request is sent that nothing
        // could answer.
        if (!getApi().isWXAppInstalled()) {
            SafeToast.toastLong("请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        getApi().sendReq(req);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses of other request types are dropped as well, so this handler acts only on login
        // replies.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("code", ((SendAuth.Resp) resp).code);
        ServiceManager.getService(GameDataService.class).postRequest(Constant.ACTION_WX_LOGIN, map, new BaseService.RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                // Reads data.name and data.avatar from the raw response text rather than from
                // respBean, which holds only code and msg.
                JSONObject data = JSON.parseObject(reponseData).getJSONObject("data");
                UnityNative.setUserWx(data.getString("name"), data.getString("avatar"));
                UnityNative.onRegisterSuccess();
                sendBind(0, "", data.getString("name"), data.getString("avatar"));
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String reponseData) {
                // postRequest passes -1 on both of its failure paths, so the game always sees code
                // -1 here.
                sendBind(errCode, "网络异常，请重试", "", "");
            }

            @Override
            public void onPostRequestServerError(String action, String msg, String serverCode) {
                // serverCode is the server's non-zero response code as text, so this passes the
                // server's own code on.
                sendBind(Utils.getIntValue(serverCode), msg, "", "");
            }
        });
    }

    /**
     * Code 0 with an empty msg marks success. If the game has not set a bridge, BridgeHelper
     * returns its logging fallback and the result is only logged.
     */
    private static void sendBind(int code, String msg, String name, String avatar) {
        JSONObject result = new JSONObject();
        result.put("code", code);
        result.put("msg", msg);
        result.put("name", name);
        result.put("avatar", avatar);
        BridgeHelper.getBridge().XSSdkCallback("wx_bind", result.toJSONString());
    }
}
