package com.selbebex.eggshell.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialog shown while a request is being submitted. Callers decide whether a touch
 * outside may cancel it.
 */
public class ComSubmitDialog extends ProgressDialog {

    public ComSubmitDialog(Context context) {
        super(context);
        setProgressStyle(ProgressDialog.STYLE_SPINNER);
        setIndeterminate(true);
        setMessage("提交中...");
    }
}
