// Stand-in for Qiniu's com.qiniu.android.storage.UploadOptions (its cloud can't be reached; the
// app passes null).
package com.qiniu.android.storage;

/**
 * Extra upload settings; none are used.
 */
public class UploadOptions {
}
