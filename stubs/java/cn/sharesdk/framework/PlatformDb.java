// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformDb (SDK not served).
package cn.sharesdk.framework;

/**
 * The account a platform has authorised; every getter gives null (0 for the expiry) until
 * Platform.showUser has authorised one, and again after Platform.removeAccount.
 */
public class PlatformDb {

    String userId;
    String userName;
    String userIcon;
    String token;
    long expiresTime;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getToken() {
        return token;
    }

    /** Expiry of the token, in milliseconds since the epoch. */
    public long getExpiresTime() {
        return expiresTime;
    }
}
