/*
 * Sends a JSON body by POST to BASE_URL plus an action path on a new thread, and reports the
 * outcome through RequestCallback. The headers carry a millisecond timestamp and a sign that
 * getSign computes over the same body and timestamp. On status 200 the whole response is read into
 * a string for onRequestOk, and every other outcome ends in onRequestError. Both callbacks run on
 * that worker thread, not on the caller's.
 */
package com.valrera.android.xsbusi.network;

import com.valrera.android.sdk.utils.UtilsHelper;
import com.valrera.android.xsbusi.service.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class HttpRequestHelper {

    public interface RequestCallback{
        void onRequestOk(String result);

        void onRequestError();
    }

    /**
     * http请求
     */
    public static void post(String action, String reqData, final RequestCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection httpURLConnection = null;
                try{
                    String requestUrl = Constant.BASE_URL + action;
                    URL localURL = new URL(requestUrl);
                    httpURLConnection = (HttpURLConnection) localURL.openConnection();

                    // 添加http头数据
                    httpURLConnection.setRequestMethod("POST");
                    // Both timeouts are 45 * 1000 = 45000 ms, and a timeout surfaces as an
                    // exception and so as onRequestError.
                    httpURLConnection.setReadTimeout(45 * 1000);
                    httpURLConnection.setConnectTimeout(45 * 1000);
                    httpURLConnection.setRequestProperty("Connection", "keep-alive");//维持长连接
                    httpURLConnection.setRequestProperty("X-Online-Host", localURL.getHost());
                    httpURLConnection.setRequestProperty("x-ct-ETag", Constant.REQUEST_HEADER_FLAG);
                    // The timestamp is read once and used for both the header and getSign, so the
                    // two always agree.
                    long timestamp = System.currentTimeMillis();
                    httpURLConnection.setRequestProperty("timestamp", timestamp + "");
                    httpURLConnection.setRequestProperty("sign", getSign(reqData, timestamp));

                    httpURLConnection.setRequestProperty("Content-Type", "application/json");
                    // 设置连接输出流为true
                    httpURLConnection.setDoOutput(true);
                    // 设置连接输入流为true
                    httpURLConnection.setDoInput(true);
                    // 设置请求数据
                    DataOutputStream dop = new DataOutputStream(httpURLConnection.getOutputStream());
                    byte[] out = reqData.getBytes();
                    dop.write(out);
                    // 关闭
                    dop.close();
                    // getOutputStream会隐含的进行connect(即：如同调用connect方法),所以在开发中不调用connect也可以的
                    if (httpURLConnection.getResponseCode() == 200) {
                        // 得到服务返回的对象
                        InputStream inputStream = httpURLConnection.getInputStream();
                        // ByteArrayOutputStream相当于内存输出流
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // Copies the body in 1024-byte chunks until read returns -1, so a response
                        // of any length is collected whole in memory.
                        byte[] b = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(b)) != -1) {
                            baos.write(b, 0, len);
                        }
                        inputStream.close();
                        baos.close();
                        String result = new String(baos.toByteArray());

                        if (callback != null) {
                            callback.onRequestOk(result);
                            // With a null callback, a 200 falls through to the error block below,
                            // which then does nothing.
                            return;
                        }
                    }
                } catch (Exception ex) {
                    // Any exception lands here, including one thrown from onRequestOk, and then
                    // still reaches onRequestError below.
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
                // Reached for a non-200 status, after any exception, and for a 200 with a null
                // callback; anything onRequestError throws is swallowed.
                try {
                    if (callback != null) {
                        callback.onRequestError();
                    }
                } catch (Exception e) {
                }
            }
        }).start();
    }

    /**
     * Returns the sign header value. The body's top-level fields plus timestamp are sorted by key
     * in a TreeMap, joined as key then value, and hashed by UtilsHelper.md5. Body {"b":2,"a":"x"}
     * with ts 1000 gives the input "axb2timestamp1000". A body field named timestamp replaces ts,
     * because it is put afterwards. A body that is not a JSON object, or any exception, returns a
     * fixed fallback string.
     */
    public static String getSign(String reqData, long ts) {
        try {
            JSONObject jsonData = new JSONObject(reqData);
            Map<String, Object> signMap = new TreeMap<>();
            signMap.put("timestamp", ts);
            Iterator<String> it = jsonData.keys();
            while (it.hasNext()) {
                String key = it.next();
                signMap.put(key, jsonData.get(key));
            }
            StringBuilder signSB = new StringBuilder();
            for (Map.Entry<String, Object> entry : signMap.entrySet()) {
                signSB.append(entry.getKey() + entry.getValue());
            }
            return UtilsHelper.md5(signSB.toString());
        } catch (Exception e) {
        }
        return "wszbd";
    }
}
