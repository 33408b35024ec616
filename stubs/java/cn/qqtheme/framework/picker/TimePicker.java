// Stand-in for cn.qqtheme.framework.picker.TimePicker of the AndroidPicker library (not served):
// a plain hour and minute dialog.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.TimePickerDialog;

import java.util.Calendar;
import java.util.Locale;

/**
 * Hour and minute picker shown as a system TimePickerDialog (24-hour), starting at the last picked
 * time or else now; reports the pick as two-digit strings.
 */
public class TimePicker {

    private final Activity activity;
    private final int mode;
    private boolean topLineVisible = true;
    private OnTimePickListener listener;
    private int hour = -1;
    private int minute;

    public TimePicker(Activity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    public void setTopLineVisible(boolean visible) {
        topLineVisible = visible;
    }

    public void setOnTimePickListener(OnTimePickListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (hour < 0) {
            Calendar now = Calendar.getInstance();
            hour = now.get(Calendar.HOUR_OF_DAY);
            minute = now.get(Calendar.MINUTE);
        }
        new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(android.widget.TimePicker view, int h, int m) {
                hour = h;
                minute = m;
                if (listener != null) {
                    listener.onTimePicked(String.format(Locale.US, "%02d", h), String.format(Locale.US, "%02d", m));
                }
            }
        }, hour, minute, true).show();
    }

    /** Told the picked hour and minute, e.g. "07" and "05". */
    public interface OnTimePickListener {

        void onTimePicked(String hour, String minute);
    }
}
