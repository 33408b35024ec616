// Stand-in for Qiniu's com.qiniu.android.storage.UploadManager: its cloud can't be reached, so
// this uploads to the stand-in server named by the upload token.
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads bytes on a background thread. The token is "<id>:<upload URL>"; the bytes go as the body
 * of POST <upload URL>?key=..&token=.. and the handler hears the result on the main thread.
 */
public class UploadManager {

    /**
     * The options argument is ignored here, whereas Qiniu's SDK reads settings from it such as a
     * progress handler, a MIME type and a cancellation signal.
     */
    public void put(final byte[] data, final String key, final String token,
                    final UpCompletionHandler handler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = -1;
                String error = null;
                JSONObject json = null;
                try {
                    // Unlike Qiniu's SDK, which uploads to Qiniu's own hosts, this stub takes all
                    // the text after the token's first colon as the upload URL.
                    int colon = token == null ? -1 : token.indexOf(':');
                    if (colon < 0) {
                        throw new IllegalArgumentException("bad upload token");
                    }
                    URL url = new URL(token.substring(colon + 1)
                            + "?key=" + URLEncoder.encode(key == null ? "" : key, "UTF-8")
                            + "&token=" + URLEncoder.encode(token, "UTF-8"));
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/octet-stream");
                    OutputStream out = conn.getOutputStream();
                    out.write(data == null ? new byte[0] : data);
                    out.close();
                    status = conn.getResponseCode();
                    InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
                    String body = in == null ? "" : read(in);
                    conn.disconnect();
                    if (status == 200) {
                        json = new JSONObject(body);
                    } else {
                        error = body;
                    }
                } catch (Exception e) {
                    error = e.toString();
                }
                final ResponseInfo info = new ResponseInfo(status, error);
                final JSONObject reply = json;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        handler.complete(key, info, reply);
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) != -1) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }
}
