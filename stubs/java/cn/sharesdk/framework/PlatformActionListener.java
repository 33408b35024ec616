// Stand-in for ShareSDK's cn.sharesdk.framework.PlatformActionListener (SDK not served).
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Told how a platform action (sign-in or share) ended; always called on the main thread.
 */
public interface PlatformActionListener {

    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
