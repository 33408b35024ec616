// Stand-in for Alibaba Baichuan's com.alibaba.mobileim.FeedbackAPI (SDK not served).
package com.alibaba.mobileim;

import android.app.Application;
import android.content.Intent;

/**
 * Feedback setup: keeps the context and title for FeedbackActivity.
 */
public class FeedbackAPI {

    static Application application;
    static String title;

    /** callback is unused (the app passes null). */
    public static void initFeedback(Application app, String appKey, String feedbackTitle, Object callback) {
        application = app;
        title = feedbackTitle;
    }

    /** An intent for FeedbackActivity, or null before initFeedback. */
    public static Intent getFeedbackActivityIntent() {
        if (application == null) {
            return null;
        }
        return new Intent(application, FeedbackActivity.class);
    }
}
