// Stand-in for Qiniu's com.qiniu.android.storage.UpCompletionHandler (its cloud can't be reached).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Told, on the main thread, how an upload ended; response is the server's JSON reply, or null on
 * failure.
 */
public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
