// Stand-in for ShareSDK's cn.sharesdk.wechat.friends.Wechat platform (WeChat friends; SDK not served).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat friends platform handed out by ShareSDK.getPlatform.
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    /** Share content for WeChat friends. */
    public static class ShareParams extends Platform.ShareParams {

        public ShareParams() {
        }
    }
}
