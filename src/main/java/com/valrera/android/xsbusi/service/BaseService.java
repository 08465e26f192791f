/*
 * Base for services whose config comes from the server. The constructor finds T from the
 * subclass's generic superclass and restores any stored JSON. checkConfigUpdate fetches a fresh
 * config when isExpired allows it. postRequest is the shared call that adds the device ids and
 * sorts replies into success, server error or fail. Subclasses tune this by overriding
 * getRequestAction, isExpired, isUpdateBlocked and onUpdateConfigSuccess, and each config is
 * stored under a key built from the subclass's simple name.
 */
package com.valrera.android.xsbusi.service;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.valrera.android.sdk.utils.UnityNative;
import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.database.DataCenter;
import com.valrera.android.xsbusi.module.BaseRespBean;
import com.valrera.android.xsbusi.network.HttpRequestHelper;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A service whose config T comes from the game server and is kept in DataCenter. A service whose
 * update is blocked takes no stored config from an earlier run.
 */
public abstract class BaseService<T> {
    protected T config;
    private final Class<T> configClass;

    public interface RequestHandler<R> {
        void onPostRequestSuccess(String action, R respBean, String reponseData);

        void onPostRequestFail(String action, int errCode, String reponseData);

        void onPostRequestServerError(String action, String msg, String serverCode);
    }

    @SuppressWarnings("unchecked")
    public BaseService() {
        // Needs a direct subclass that names a concrete T, e.g. BonusService extends
        // BaseService<BonusConfig> gives BonusConfig. A subclass of a subclass, or a raw subclass,
        // would fail this cast.
        configClass = (Class<T>) ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // isUpdateBlocked runs inside this constructor, before the subclass's own fields are
        // initialized, so an override must not depend on them.
        String json = isUpdateBlocked() ? null : DataCenter.getString(getConfigKey(), null);
        if (!TextUtils.isEmpty(json)) {
            try {
                config = JSON.parseObject(json, configClass);
            } catch (Exception e) {
                // Bad stored JSON leaves config null, so the default isExpired makes the next
                // checkConfigUpdate fetch it again.
                reportConfigError();
            }
        }
    }

    private String getConfigKey() {
        // e.g. BonusService stores under "config_BonusService"; renaming a service class orphans
        // its stored config.
        return "config_" + getClass().getSimpleName();
    }

    protected void restoreConfig() {
        DataCenter.putString(getConfigKey(), JSON.toJSONString(config));
    }

    public void checkConfigUpdate() {
        // With the default isExpired, a service that already holds a stored or fetched config does
        // not fetch again in this process.
        if (!isExpired()) {
            return;
        }
        // The action comes from getRequestAction, whose default is null, so a service that fetches
        // must override it, as BonusService does.
        postRequest(getRequestAction(), new HashMap<String, Object>(), new RequestHandler<BaseRespBean>() {
            @Override
            public void onPostRequestSuccess(String action, BaseRespBean respBean, String reponseData) {
                try {
                    // The whole response, envelope included, is parsed into T. That is why the
                    // config types extend BaseRespBean and keep their payload under data.
                    config = JSON.parseObject(reponseData, configClass);
                    restoreConfig();
                    onUpdateConfigSuccess();
                } catch (Exception e) {
                    reportConfigError();
                }
            }

            @Override
            public void onPostRequestFail(String action, int errCode, String reponseData) {
            }

            @Override
            public void onPostRequestServerError(String action, String msg, String serverCode) {
                reportConfigError();
            }
        });
    }

    /**
     * Posts params, with the device ids added, as JSON to the game server. The handler gets
     * success for code 0, a server error for any other code, and fail when the request fails.
     */
    public void postRequest(final String action, Map<String, Object> params, final RequestHandler<BaseRespBean> handler) {
        // Works on a copy, so the caller's map is left unchanged; keys the caller already set win
        // over the added ids.
        Map<String, Object> body = new HashMap<>(params);
        putIfAbsent(body, "tdid", UnityNative.getTdid());
        putIfAbsent(body, "udid", UnityNative.getUdid());
        putIfAbsent(body, "androidid", UtilsHelper.getAndroidid(XSBusi.context));
        // The body is built with org.json, while the reply is parsed with fastjson.
        HttpRequestHelper.post(action, new JSONObject(body).toString(), new HttpRequestHelper.RequestCallback() {
            @Override
            public void onRequestOk(String result) {
                BaseRespBean respBean = null;
                try {
                    respBean = JSON.parseObject(result, BaseRespBean.class);
                } catch (Exception e) {
                }
                // Text that fastjson cannot parse, or parses to null (such as an empty reply),
                // counts as a failure with code -1 and the raw text.
                if (respBean == null) {
                    handler.onPostRequestFail(action, -1, result);
                } else if (respBean.code == 0) {
                    handler.onPostRequestSuccess(action, respBean, result);
                } else {
                    // The code is passed on as text, e.g. 5 becomes "5".
                    handler.onPostRequestServerError(action, respBean.msg, "" + respBean.code);
                }
            }

            @Override
            public void onRequestError() {
                handler.onPostRequestFail(action, -1, "");
            }
        });
    }

    private static void putIfAbsent(Map<String, Object> body, String key, String value) {
        if (!body.containsKey(key)) {
            // A null id is sent as "", so each of the three keys is always present in the body.
            body.put(key, value == null ? "" : value);
        }
    }

    protected boolean isExpired() {
        // Default policy: fetch only while no config is held.
        return config == null;
    }

    protected boolean isUpdateBlocked() {
        return false;
    }

    protected void onUpdateConfigSuccess() {
    }

    protected String getRequestAction() {
        return null;
    }

    protected void reportConfigError() {
        // e.g. a parse failure in BonusService reports the event "CONFIG_ERROR:BonusService".
        UnityNative.OnEvent("CONFIG_ERROR:" + getClass().getSimpleName());
    }
}
