package com.selbebex.eggshell.support;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file (the update apk) into the app's external cache folder, or its internal cache
 * when there is no external storage, reporting progress on a ProgressDialog. Call it off the
 * main thread.
 */
public class DownLoadManager {

    /**
     * The dialog's max is set to the content length (when the server sends one) and its progress
     * to the bytes read so far. A reply other than HTTP 200 or a broken transfer throws.
     */
    public static File getFileFromServer(String url, ProgressDialog pd) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            int length = conn.getContentLength();
            if (length > 0) {
                pd.setMax(length);
            }

            Context context = pd.getContext();
            File dir = context.getExternalCacheDir();
            if (dir == null) {
                dir = context.getCacheDir();
            }
            String name = new URL(url).getPath();
            name = name.substring(name.lastIndexOf('/') + 1);
            if (name.length() == 0) {
                name = "update.apk";
            }
            File file = new File(dir, name);

            InputStream in = conn.getInputStream();
            FileOutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int total = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    total += len;
                    pd.setProgress(total);
                }
            } finally {
                out.close();
                in.close();
            }
            if (length > 0 && file.length() != length) {
                throw new IOException("incomplete download: " + file.length() + " of " + length);
            }
            return file;
        } finally {
            conn.disconnect();
        }
    }
}
