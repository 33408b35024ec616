// Stand-in for ShareSDK's cn.sharesdk.framework.Platform (SDK not served): a local sign-in and
// share target, no network.
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.UUID;

/**
 * One share / sign-in platform. showUser authorises a local account (a random user id kept until
 * removeAccount); share keeps what was shared. Both report to the listener on the main thread.
 */
public class Platform {

    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean ssoDisabled;
    private ShareParams lastShareParams;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void SSOSetting(boolean disabled) {
        ssoDisabled = disabled;
    }

    /** Authorises a local account if there is none yet, then reports its user info. */
    public void showUser(String account) {
        synchronized (db) {
            if (db.userId == null) {
                db.userId = UUID.randomUUID().toString().replace("-", "");
                db.userName = name + "用户" + db.userId.substring(0, 6);
                db.userIcon = "";
                db.token = UUID.randomUUID().toString().replace("-", "");
                db.expiresTime = System.currentTimeMillis() + 30L * 24 * 3600 * 1000;
            }
        }
        HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.userId);
        res.put("nickname", db.userName);
        res.put("icon", db.userIcon);
        complete(ACTION_USER_INFOR, res);
    }

    /** Forgets the authorised account; the next showUser makes a new one. */
    public void removeAccount() {
        synchronized (db) {
            db.userId = null;
            db.userName = null;
            db.userIcon = null;
            db.token = null;
            db.expiresTime = 0;
        }
    }

    /** Keeps params as the last share and reports it done. */
    public void share(ShareParams params) {
        lastShareParams = params;
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    /** What share was last given, or null. */
    public ShareParams getLastShareParams() {
        return lastShareParams;
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /**
     * The content of one share.
     */
    public static class ShareParams {

        private String text;
        private String title;
        private String titleUrl;
        private String url;
        private String imageUrl;
        private int shareType;
        private Bitmap imageData;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitleUrl() {
            return titleUrl;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }
    }
}
