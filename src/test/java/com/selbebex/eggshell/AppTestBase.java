package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.OKHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared set-up of the app tests: one stand-in server for the run, a logged-out app per test,
 * and ways to wait for the server's answers on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StandInServer server;
    private static final AtomicInteger phones = new AtomicInteger((int) (System.nanoTime() % 1000000));

    /**
     * The sign button's ripple (HabitSignButton) repeats forever, which Robolectric's unpaused
     * frames would run without end; frames here only come as the clock moves.
     */
    @Before
    public void startServer() throws Exception {
        ShadowChoreographer.setPaused(true);
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        OKHttpUtils.url = server.apiUrl();
        LoginUtils.logOut();
    }

    /**
     * Closes the windows a test left open: the sign-up countdown goes on for a minute, and its
     * updates must not lay out an old screen while the next test starts.
     */
    @After
    public void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
    }

    /** Moves the clock a frame at a time (one idleFor runs at most one frame). */
    protected static void frames(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper a frame at a time until the condition holds, failing after five seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 5000;
        while (true) {
            frames(16);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    protected static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("139%08d", phones.incrementAndGet() % 100000000);
    }

    /** Registers a phone account through the app's own calls and leaves it logged in. */
    protected static UserBean registerUser(String phone, String password) throws Exception {
        final boolean[] sent = new boolean[1];
        LoginUtils.requestSMSWithPhoneNumber(phone, (success, e) -> sent[0] = true);
        waitFor(() -> sent[0]);
        final boolean[] registered = new boolean[1];
        LoginUtils.registerWithPhoneNumber(phone, server.smsCode(phone, 1), password, (ok, e) -> registered[0] = true);
        waitFor(() -> registered[0]);
        final UserBean[] user = new UserBean[1];
        LoginUtils.loginWithPhoneNumber(phone, password, (u, e) -> user[0] = u);
        waitFor(() -> user[0] != null);
        return user[0];
    }

    /** A logged-in user with a completed profile. */
    protected static UserBean loggedInUser(String nickname) throws Exception {
        registerUser(newPhone(), "secret1");
        final boolean[] done = new boolean[1];
        LoginUtils.perfectUserInfo(nickname, null, "intro", (ok, e) -> done[0] = true);
        waitFor(() -> done[0]);
        return LoginUtils.getCurrentUser();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue(view.performClick());
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The clickable view showing text (buttons without an id). */
    protected static View button(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertTrue(text, found != null);
        return found;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isClickable() && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static void clickText(Activity activity, String text) {
        assertTrue(button(activity, text).performClick());
    }

    /** The bytes a URL serves. */
    protected static byte[] fetch(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return in.readAllBytes();
        }
    }

    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static void assertStarted(Class<? extends Activity> expected) {
        Intent intent = nextStarted();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
