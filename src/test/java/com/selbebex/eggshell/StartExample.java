/*
 * Runs the app once as a demo. It starts a StandInServer on a free port, points OKHttpUtils.url at
 * it, and lets Robolectric create the launcher activity. It then builds the activity the launcher
 * started, from that activity's Intent, and lets the main looper finish its queued work. Last it
 * prints the server address, both screen names, and the visible texts and clickable views of the
 * screen.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbebex.eggshell.utils.OKHttpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: does the host's part (the stand-in server on a free loopback port, Robolectric as
 * the device), launches the app's launcher and prints what the screen shows.
 * Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port; apiUrl below gives the address to use, and the finally block
        // stops the server even if a step fails.
        StandInServer server = new StandInServer(0);
        server.start();
        // The URL must be set before the launcher runs, so that any request it makes goes to this
        // server.
        OKHttpUtils.url = server.apiUrl();
        try {
            Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            // Robolectric records the launcher's startActivity call instead of opening the screen;
            // this reads that Intent back.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            // Runs tasks posted to the main looper, so text set after setup shows up in the
            // printout.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Server: " + server.baseUrl());
            System.out.println("Screen: " + screen.getClass().getSimpleName() + " (from " + launcher.getClass().getSimpleName() + ")");
            print(screen.getWindow().getDecorView(), "  ");
        } finally {
            server.stop();
        }
    }

    private static void print(View view, String indent) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A TextView with text prints that text, marked as a button if clickable; a clickable view
        // with an id but no text prints its resource entry name instead.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
        } else if (view.isClickable() && view.getId() != View.NO_ID) {
            System.out.println(indent + "[button] " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children get the same indent, so the printout is a flat list in tree order, not
                // a nested outline.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
