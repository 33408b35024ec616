// Stand-in for ShareSDK's cn.sharesdk.sina.weibo.SinaWeibo platform (Sina Weibo; SDK not served).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo platform handed out by ShareSDK.getPlatform.
 */
public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    /** Share content for Sina Weibo. */
    public static class ShareParams extends Platform.ShareParams {

        public ShareParams() {
        }
    }
}
