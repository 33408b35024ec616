// Stand-in for ShareSDK's cn.sharesdk.tencent.qq.QQ platform (QQ; SDK not served).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The QQ platform handed out by ShareSDK.getPlatform.
 */
public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }

    /** Share content for QQ. */
    public static class ShareParams extends Platform.ShareParams {

        public ShareParams() {
        }
    }
}
