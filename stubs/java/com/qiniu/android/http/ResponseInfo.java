// Stand-in for Qiniu's com.qiniu.android.http.ResponseInfo (its cloud can't be reached).
package com.qiniu.android.http;

/**
 * Outcome of an upload: the HTTP status (-1 when no answer came) and an error text, if any.
 */
public class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** True only when the server answered 200 (the file was stored). */
    public boolean isOK() {
        return statusCode == 200;
    }

    @Override
    public String toString() {
        return "ResponseInfo{statusCode=" + statusCode + ", error=" + error + "}";
    }
}
