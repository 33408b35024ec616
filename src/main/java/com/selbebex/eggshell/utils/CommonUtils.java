/*
 * Helpers for talking to the app's server: one pulls a readable error text out of an exception
 * whose message is JSON, and one asks the server for the feedback URL. queryFeedbackUrl posts a
 * form through OKHttpUtils. It then hands either the URL or an EggException to a GetCallBack
 * through OKHttpUtils.handler, so the callback runs on that handler's thread, not the network
 * thread.
 */
package com.selbebex.eggshell.utils;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.selbebex.eggshell.support.EggException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONObject;

public class CommonUtils {

    private static final String TAG = "CommonUtils";

    /**
     * Expects a message like {"error":"x:bad token"} and returns the text after the first colon,
     * here "bad token". With no colon, indexOf gives -1 and the whole value is kept; a non-JSON
     * message or a missing key yields an empty string.
     */
    public static String errorMessageFromException(Exception e) {
        String err = "";
        try {
            JSONObject jsonObject = new JSONObject(e.getMessage());
            err = jsonObject.getString("error");
            err = err.substring(err.indexOf(":") + 1, err.length());
        } catch (Exception exception) {
            Log.e(TAG, "解析json发生异常");
        }
        return err;
    }

    /**
     * uid and token are read from LoginUtils.getCurrentUser() while the form is built, so this
     * needs a current user when called; a null callback is allowed and receives nothing.
     */
    public static void queryFeedbackUrl(final GetCallBack callback) {
        RequestBody requestBody = new FormEncodingBuilder()
                .add("version", "1.0")
                .add("action", "common/feedback_url")
                .add("os", "android")
                .add("uid", LoginUtils.getCurrentUser().getUid())
                .add("token", LoginUtils.getCurrentUser().getToken()).build();
        Request request = new Request.Builder().url(OKHttpUtils.url).post(requestBody).build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, final IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Network failures carry code 0, the same number the server uses for
                        // success, so callers must tell outcomes apart by whether the exception is
                        // null.
                        if (callback != null)
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                final String res = response.body().string();
                com.alibaba.fastjson.JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");
                // data.url is read only when code is 0, so error replies need no data object;
                // every value is pulled here and captured as a final by the posted Runnable.
                final String url = code == 0 ? jsonObject.getJSONObject("data").getString("url") : null;
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 0 passes the URL, 40001 keeps the server's msg, 40002 and 40003 keep
                        // their code with fixed texts, and any other code is reported as 4000.
                        if (code == 0) {
                            if (callback != null)
                                callback.done(url, null);
                        } else if (code == 40001) {
                            if (callback != null)
                                callback.done(null, new EggException(code, message));
                        } else if (code == 40002) {
                            if (callback != null)
                                callback.done(null, new EggException(code, "参数错误"));
                        } else if (code == 40003) {
                            if (callback != null)
                                callback.done(null, new EggException(code, "token失效"));
                        } else {
                            if (callback != null)
                                callback.done(null, new EggException(4000, "未知错误"));
                        }
                    }
                });
            }
        });
    }

}
