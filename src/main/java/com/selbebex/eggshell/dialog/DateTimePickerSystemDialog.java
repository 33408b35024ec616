/*
 * Alert dialog that wraps the platform DatePicker from its own layout and opens it on today's
 * date. Each of the three constructors builds the views through initViews, and the dialog
 * registers itself as the picker's change listener.
 */
package com.selbebex.eggshell.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.DatePicker;

import com.selbebex.eggshell.R;

import java.util.Calendar;

public class DateTimePickerSystemDialog extends AlertDialog implements DatePicker.OnDateChangedListener {

    private DatePicker datePicker;

    public DateTimePickerSystemDialog(Context context) {
        super(context);
        initViews();
    }

    public DateTimePickerSystemDialog(Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    public DateTimePickerSystemDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    public void initViews() {
        // The content is set inside the constructor, before the dialog is shown, and the title
        // feature is dropped first, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_date_picker_system);

        datePicker = (DatePicker) findViewById(R.id.datepicker);
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, which is the convention DatePicker.init expects, so the
        // month passes straight through unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this);
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int i, int i1, int i2) {

    }
}
