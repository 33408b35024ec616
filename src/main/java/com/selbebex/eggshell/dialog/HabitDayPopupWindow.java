/*
 * Full-screen popup with an IOSPicker wheel of day counts, 0 through 100 by default, plus ok and
 * close buttons. The wheel reports each selection to onSelected, which parses the number back out
 * of the label into selectedDay. Ok hands that number to the listener and closes the popup, while
 * close only dismisses it. setMinValue and setMaxValue each rebuild the list, so setSelectedDay
 * should follow them, because it looks the day up in the current list.
 */
package com.selbebex.eggshell.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.selbebex.eggshell.R;
import com.gardelia.iosnumberpicker.IOSPicker;

import java.util.ArrayList;
import java.util.List;

public class HabitDayPopupWindow extends PopupWindow implements IOSPicker.OnIOSPickerListener{

    private Context mContext;

    private int minValue;
    private int maxValue;

    private List<String> items;
    private IOSPicker iOSPicker;

    /**
     * Holds -1 until a day is set or picked, so pressing ok before either passes -1 to the
     * listener.
     */
    private int selectedDay = -1;

    private OnHabitDayPopupWindowListener onHabitDayPopupWindowListener;

    public HabitDayPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void initView() {

        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_window_habit_day, null);
        setContentView(mainLayout);

        ImageView okImageView = mainLayout.findViewById(R.id.habit_day_ok);
        okImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHabitDayPopupWindowListener != null) {
                    onHabitDayPopupWindowListener.onSelectDay(selectedDay);
                }
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        ImageView closeImageView = mainLayout.findViewById(R.id.habit_day_close);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        // The default range 0 to 100 gives 101 items, and the bounds are set before updateList
        // reads them.
        minValue = 0;
        maxValue = 100;

        iOSPicker = mainLayout.findViewById(R.id.ios_picker);
        iOSPicker.setTextSize(20);
        iOSPicker.setOnIOSPickerListener(this);

        items = new ArrayList<>();
        updateList();

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setAnimationStyle(R.style.popAnimation);
        this.setBackgroundDrawable(colorDrawable);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }

    /**
     * Clears and refills the same list object, then hands it to the picker again so the wheel
     * shows the new range.
     */
    private void updateList() {
        items.clear();
        for (int i = minValue; i <= maxValue; i ++) {
            items.add(String.format("%d天", i));
        }
        iOSPicker.setStringItems(items);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        updateList();
    }
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        updateList();
    }

    /**
     * Finds the day by its label text; with a range of 0 to 100, setSelectedDay(30) finds the
     * label 30天 at index 30. A day outside the range moves the wheel to index 0, while selectedDay
     * keeps the requested value until the wheel reports a new selection.
     */
    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
        String dayString = String.format("%d天", selectedDay);
        for (String item : items) {
            if (item.equals(dayString)) {
                iOSPicker.setSelectedIndex(items.indexOf(item));
                return;
            }
        }
        iOSPicker.setSelectedIndex(0);

    }

    @Override
    public void onSelected(int index, String value) {
        if (value.contains("天")) {
            selectedDay = Integer.valueOf(value.substring(0, value.indexOf("天")));
        }
    }

    public void setOnHabitDayPopupWindowListener(OnHabitDayPopupWindowListener onHabitDayPopupWindowListener) {
        this.onHabitDayPopupWindowListener = onHabitDayPopupWindowListener;
    }

    public interface OnHabitDayPopupWindowListener {
        void onSelectDay(int selectedDay);
    }

}
