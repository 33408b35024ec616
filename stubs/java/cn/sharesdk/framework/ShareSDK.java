// Stand-in for ShareSDK's cn.sharesdk.framework.ShareSDK (SDK not served).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Entry point: hands out the five platforms, the same instances every time.
 */
public class ShareSDK {

    private static final Platform[] PLATFORMS = {
            new SinaWeibo(), new QQ(), new QZone(), new Wechat(), new WechatMoments()
    };
    private static Context context;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Platform getPlatform(Context ctx, String name) {
        return getPlatform(name);
    }

    /** The platform called name, or null for an unknown name. */
    public static Platform getPlatform(String name) {
        for (Platform p : PLATFORMS) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    public static Platform[] getPlatformList() {
        return PLATFORMS.clone();
    }
}
