// Stand-in for ShareSDK's cn.sharesdk.onekeyshare.OnekeyShare (SDK not served): a plain list
// dialog of the five platforms.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * Lets the user pick a platform, has the customize callback fill fresh ShareParams for it, then
 * shares them on that platform (unless the callback already did), telling the set callback.
 */
public class OnekeyShare {

    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    /** The picker is always a dialog here, so this does nothing. */
    public void setDialogMode() {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback customizeCallback) {
        this.customizeCallback = customizeCallback;
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        final Platform[] platforms = ShareSDK.getPlatformList();
        String[] names = new String[platforms.length];
        for (int i = 0; i < platforms.length; i++) {
            names[i] = platforms[i].getName();
        }
        new AlertDialog.Builder(context)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        share(platforms[which]);
                    }
                })
                .show();
    }

    private void share(Platform platform) {
        platform.setPlatformActionListener(callback);
        Platform.ShareParams params = new Platform.ShareParams();
        if (customizeCallback != null) {
            customizeCallback.onShare(platform, params);
        }
        if (platform.getLastShareParams() != params) {
            platform.share(params);
        }
    }
}
