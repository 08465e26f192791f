package com.valrera.android.sdk.utils;

import android.text.TextUtils;

import com.valrera.android.xsbusi.service.Constant;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestHelper {

    public static final String BASE_URL_EVENT = System.getProperty("xsbusi.event.url", "http://event.datahub.example:8089/");

    public interface RequestCallback {
        void onRequestOk(String text);

        void onRequestError();
    }

    public static void checkUpdate(final String versioncode, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    String userAgent = "";
                    try {
                        userAgent = System.getProperty("http.agent");
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(userAgent)) {
                        userAgent = "Android";
                    }
                    final String baseUrl = "https://%s/squirel/update/config?v=";
                    final String targetHost = "update.datahub.example";
                    URL url = new URL(System.getProperty("xsbusi.update.url", String.format(baseUrl, targetHost)) + versioncode);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setReadTimeout(45000);
                    connection.setConnectTimeout(45000);
                    connection.setRequestProperty("Connection", "keep-alive");
                    connection.setRequestProperty("X-Online-Host", url.getHost());
                    connection.setRequestProperty("x-ct-ETag", Constant.REQUEST_HEADER_FLAG);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("User-Agent", userAgent + UnityNative.GetUAParam());
                    int code = connection.getResponseCode();

                    if (code == 200) {
                        InputStream inStream = connection.getInputStream();
                        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inStream.read(buffer)) != -1) {
                            outStream.write(buffer, 0, len);
                        }
                        inStream.close();
                        outStream.close();
                        String text = new String(outStream.toByteArray());
                        if (callback != null) {
                            callback.onRequestOk(text);
                        }
                        return;
                    }
                } catch (Exception e) {
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                try {
                    if (callback != null) {
                        callback.onRequestError();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    public static void mvt(final String params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userAgent = "";
                    try {
                        userAgent = System.getProperty("http.agent");
                    } catch (Exception e) {
                    }
                    if (TextUtils.isEmpty(userAgent)) {
                        userAgent = "Android";
                    }
                    final String baseUrl = BASE_URL_EVENT + "%s";
                    URL url = new URL(String.format(baseUrl, "xxl/mvt"));
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setReadTimeout(45000);
                    connection.setConnectTimeout(45000);
                    connection.setRequestProperty("Connection", "keep-alive");
                    connection.setRequestProperty("X-Online-Host", url.getHost());
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("User-Agent", userAgent + UnityNative.GetUAParam() + " | " + params);
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                }
            }
        }).start();
    }
}
