// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.ShareContentCustomizeCallback (SDK not served).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Fills in the share content for the platform the user picked.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
