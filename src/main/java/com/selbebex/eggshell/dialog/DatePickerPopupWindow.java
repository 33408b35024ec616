/*
 * Shows a full-screen month picker popup built around a DatePickerView, with a header label for
 * the displayed year and month. The increment and decrement rows step the view one month at a time
 * and refresh the label from its current date. A tap on a day in the view arrives in OnClickDate,
 * which records the date, forwards it to the registered listener and closes the popup. Callers can
 * preset the shown date with setSelectedDate and pass a date to the view through setVaildDate, and
 * a tap on the root or the close row only dismisses.
 */
package com.selbebex.eggshell.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.view.DatePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DatePickerPopupWindow extends PopupWindow implements DatePickerView.OnDatePickerViewListener{

    /**
     * Last date set by the caller or tapped in the view; it stays null until one of those happens.
     */
    private Date selectedDate;

    /**
     * One formatter serves the label throughout, so it always shows a four-digit year, a dash and
     * a two-digit month, never a day.
     */
    private SimpleDateFormat simpleDateFormat;

    private Context mContext;
    private TextView dateTextView;
    private DatePickerView datePickerView;
    private RelativeLayout incrementLayout;
    private RelativeLayout decrementLayout;

    private OnDatePickerPopupWindowListener onDatePickerPopupWindowListener;

    public DatePickerPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void initView() {
        RelativeLayout mainLayout = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.popup_window_date_picker, null);
        setContentView(mainLayout);
        // A tap that lands on the root layout itself dismisses the popup; the isShowing check
        // skips the dismiss when the popup is not shown.
        mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatePickerPopupWindow.this.isShowing()) {
                    DatePickerPopupWindow.this.dismiss();
                }
            }
        });
        RelativeLayout closeLayout = (RelativeLayout) mainLayout.findViewById(R.id.date_picker_close);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (DatePickerPopupWindow.this.isShowing()) {
                    DatePickerPopupWindow.this.dismiss();
                }
            }
        });

        dateTextView = (TextView) mainLayout.findViewById(R.id.date_picker_time_text);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        dateTextView.setText(simpleDateFormat.format(new Date()));

        datePickerView = (DatePickerView) mainLayout.findViewById(R.id.date_picker_view);
        datePickerView.setOnDatePickerViewListener(this);

        incrementLayout = (RelativeLayout) mainLayout.findViewById(R.id.date_picker_increment_layout);
        incrementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerView.incrementMonth();
                dateTextView.setText(simpleDateFormat.format(datePickerView.getDate()));
            }
        });
        decrementLayout = (RelativeLayout) mainLayout.findViewById(R.id.date_picker_decrement_layout);
        decrementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerView.decrementMonth();
                dateTextView.setText(simpleDateFormat.format(datePickerView.getDate()));
            }
        });

        // Full-screen size with a translucent black background dims everything behind the panel,
        // and focusable plus outside-touchable let the back key and outside touches close it.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setAnimationStyle(R.style.popAnimation);
        this.setBackgroundDrawable(colorDrawable);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }


    @Override
    public void OnClickDate(Date date) {
        selectedDate = date;
        if (onDatePickerPopupWindowListener != null) {
            onDatePickerPopupWindowListener.onClickDate(selectedDate);
        }
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * Keeps the label and the picker view on the same date, so the label matches the view when the
     * popup next appears.
     */
    public void setSelectedDate(Date date) {
        selectedDate = date;
        dateTextView.setText(simpleDateFormat.format(selectedDate));
        datePickerView.setDate(selectedDate);
    }

    public void setVaildDate(Date vaildDate) {
        datePickerView.setVaildDate(vaildDate);
    }

    public void setOnDatePickerPopupWindowListener(OnDatePickerPopupWindowListener onDatePickerPopupWindowListener) {
        this.onDatePickerPopupWindowListener = onDatePickerPopupWindowListener;
    }

    public interface OnDatePickerPopupWindowListener {
        void onClickDate(Date newDate);
    }
}
