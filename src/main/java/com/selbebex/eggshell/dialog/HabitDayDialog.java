/*
 * Dialog that holds an IOSPicker scroll wheel listing day counts from minValue to maxValue, each
 * labeled with the count followed by 天. Every constructor stores the bounds before calling
 * initViews, because the item list is built from them. Selection events go to whatever listener
 * the caller attaches through setOnIOSPickerListener.
 */
package com.selbebex.eggshell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import com.selbebex.eggshell.R;
import com.gardelia.iosnumberpicker.IOSPicker;

import java.util.ArrayList;
import java.util.List;

public class HabitDayDialog extends Dialog {

    private View dialogMain;
    private IOSPicker iOSPicker;

    private int minValue;
    private int maxValue;

    public HabitDayDialog(Context context, int minValue, int maxValue) {
        super(context);
        // The bounds are assigned before initViews because its item loop reads them; if minValue
        // exceeds maxValue, the list comes out empty.
        this.minValue = minValue;
        this.maxValue = maxValue;
        initViews();
    }

    public HabitDayDialog(Context context, int themeResId, int minValue, int maxValue) {
        super(context, themeResId);
        this.minValue = minValue;
        this.maxValue = maxValue;
        initViews();
    }

    public HabitDayDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, int minValue, int maxValue) {
        super(context, cancelable, cancelListener);
        this.minValue = minValue;
        this.maxValue = maxValue;
        initViews();
    }

    public void initViews() {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMain = LayoutInflater.from(getContext()).inflate(R.layout.dialog_habit_day, null);
        setContentView(dialogMain);

        iOSPicker = (IOSPicker) dialogMain.findViewById(R.id.ios_picker);
        iOSPicker.setTextSize(20);
        List<String> items = new ArrayList<>();
        // The bounds are inclusive: minValue 0 and maxValue 90 give 91 items from "0天" through
        // "90天", and an item's index is its day count less minValue.
        for (int i = minValue; i <= maxValue; i ++) {
            items.add(String.format("%d天", i));
        }
        iOSPicker.setStringItems(items);
    }

    /**
     * The picker already exists once the constructor returns, so the listener can be attached at
     * any time before the dialog is shown.
     */
    public void setOnIOSPickerListener(IOSPicker.OnIOSPickerListener onIOSPickerListener) {
        iOSPicker.setOnIOSPickerListener(onIOSPickerListener);
    }
}
