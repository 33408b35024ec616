// Stand-in for ShareSDK's cn.sharesdk.tencent.qzone.QZone platform (QQ Zone; SDK not served).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * The QQ Zone platform handed out by ShareSDK.getPlatform.
 */
public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }

    /** Share content for QQ Zone. */
    public static class ShareParams extends Platform.ShareParams {

        public ShareParams() {
        }
    }
}
