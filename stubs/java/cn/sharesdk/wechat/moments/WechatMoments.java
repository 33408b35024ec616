// Stand-in for ShareSDK's cn.sharesdk.wechat.moments.WechatMoments platform (WeChat Moments; SDK not served).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * The WeChat Moments platform handed out by ShareSDK.getPlatform.
 */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }

    /** Share content for WeChat Moments. */
    public static class ShareParams extends Platform.ShareParams {

        public ShareParams() {
        }
    }
}
