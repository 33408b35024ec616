/*
 * Empty base activity that currently only passes creation to Activity.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.os.Bundle;

public class BaseActivity extends Activity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }
}
