package com.selbebex.eggshell;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher sends a saved user home and anyone else to the welcome screen. */
public class StartTest extends AppTestBase {

    @Test
    public void newUserGoesToWelcomeAndSavedUserGoesHome() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertStarted(LoginWelcomeActivity.class);

        registerUser(newPhone(), "secret1");
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertStarted(HomeMainActivity.class);
    }
}
