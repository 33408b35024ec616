package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selbebex.eggshell.utils.LoginUtils;

/**
 * The app's start: a saved user goes to the home screen, anyone else to the welcome screen.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, LoginUtils.getCurrentUser() != null ? HomeMainActivity.class : LoginWelcomeActivity.class));
        finish();
    }
}
