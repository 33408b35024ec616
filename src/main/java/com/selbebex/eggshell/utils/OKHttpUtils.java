package com.selbebex.eggshell.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

/**
 * The one server endpoint every call posts to, the shared OkHttp client, and the main-thread
 * handler through which every result reaches its callback.
 */
public class OKHttpUtils {

    /**
     * The server endpoint. Defaults to a server on this machine; the "eggshell.server.url"
     * system property, or whoever starts the app, points it elsewhere.
     */
    public static String url = System.getProperty("eggshell.server.url", "http://127.0.0.1:8080/api");

    public static Handler handler = new Handler(Looper.getMainLooper());

    private static final OkHttpClient client = new OkHttpClient();

    /**
     * A reply that callback.onResponse can't read (an empty or non-JSON body) reaches its
     * onFailure, so the caller still hears back.
     */
    public static void enqueue(Request request, final Callback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                callback.onFailure(request, e);
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    callback.onResponse(response);
                } catch (RuntimeException e) {
                    callback.onFailure(response.request(), new IOException(e));
                }
            }
        });
    }

    /**
     * Gives the shared client a TLS socket factory with the platform's default trust.
     */
    public static void setSSL() throws Exception {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, null, new SecureRandom());
        client.setSslSocketFactory(sslContext.getSocketFactory());
    }
}
