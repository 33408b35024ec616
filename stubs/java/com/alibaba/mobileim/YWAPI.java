// Stand-in for Alibaba Baichuan's com.alibaba.mobileim.YWAPI (SDK not served).
package com.alibaba.mobileim;

import android.app.Application;

/**
 * Instant-messaging setup; only keeps the app key.
 */
public class YWAPI {

    private static String appKey;

    public static void init(Application application, String key) {
        appKey = key;
    }
}
