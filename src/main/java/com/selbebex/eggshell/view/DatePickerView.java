package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.utils.ScreenUtils;

import java.util.Calendar;
import java.util.Date;

/**
 * Month grid for picking a day, laid out like HabitCalendarView: one row of weekday names, then
 * six week rows of seven square cells, Sunday first. Only days of the shown month are drawn. The
 * selected day has a red circle; days before the valid date are greyed and cannot be picked.
 */
public class DatePickerView extends View {

    private Paint dayPaint;
    private Paint circlePaint;
    private Rect textRect = new Rect();

    /** A day inside the shown month. */
    private Calendar calendar = Calendar.getInstance();
    /** The picked day, or null. */
    private Calendar selectedCalendar;
    /** Days before this one cannot be picked; null allows every day. */
    private Date vaildDate;

    private String[] weekString = {"日", "一", "二", "三", "四", "五", "六"};

    private OnDatePickerViewListener onDatePickerViewListener;

    public DatePickerView(Context context) {
        super(context);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DatePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnDatePickerViewListener(OnDatePickerViewListener onDatePickerViewListener) {
        this.onDatePickerViewListener = onDatePickerViewListener;
    }

    /**
     * A day in the shown month: the selected date after setDate, moved by whole months by the
     * arrows.
     */
    public Date getDate() {
        return calendar.getTime();
    }

    /**
     * Selects the day and shows its month.
     */
    public void setDate(Date date) {
        calendar.setTime(date);
        selectedCalendar = Calendar.getInstance();
        selectedCalendar.setTime(date);
        invalidate();
    }

    public void setVaildDate(Date vaildDate) {
        this.vaildDate = vaildDate;
        invalidate();
    }

    public void incrementMonth() {
        calendar.add(Calendar.MONTH, 1);
        invalidate();
    }

    public void decrementMonth() {
        calendar.add(Calendar.MONTH, -1);
        invalidate();
    }

    /**
     * The date shown in a cell, counting cells row by row from the Sunday on or before the 1st.
     */
    private Calendar cellCalendar(int index) {
        Calendar c = (Calendar) calendar.clone();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.DATE, -(c.get(Calendar.DAY_OF_WEEK) - 1) + index);
        return c;
    }

    private boolean isInShownMonth(Calendar c) {
        return c.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && c.get(Calendar.MONTH) == calendar.get(Calendar.MONTH);
    }

    private boolean isSameDay(Calendar a, Calendar b) {
        return a != null && b != null && a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    private boolean isBeforeVaildDate(Calendar c) {
        if (vaildDate == null) {
            return false;
        }
        Calendar vaild = Calendar.getInstance();
        vaild.setTime(vaildDate);
        if (c.get(Calendar.YEAR) != vaild.get(Calendar.YEAR)) {
            return c.get(Calendar.YEAR) < vaild.get(Calendar.YEAR);
        }
        return c.get(Calendar.DAY_OF_YEAR) < vaild.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // square like HabitCalendarView, unless the layout fixes the height
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = widthSize;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            heightSize = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * A tap picks the day under ACTION_UP when it belongs to the shown month and is not before the
     * valid date; the listener then gets that day at the current time of day.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0 || event.getX() < 0 || event.getY() < 0
                || event.getX() >= width || event.getY() >= height) {
            return true;
        }
        int column = (int) (event.getX() / (width / 7f));
        int row = (int) (event.getY() / (height / 7f)) - 1;
        if (row < 0 || row > 5 || column > 6) {
            return true;
        }
        Calendar cell = cellCalendar(row * 7 + column);
        if (!isInShownMonth(cell) || isBeforeVaildDate(cell)) {
            return true;
        }

        Calendar picked = Calendar.getInstance();
        picked.set(cell.get(Calendar.YEAR), cell.get(Calendar.MONTH), cell.get(Calendar.DAY_OF_MONTH));
        selectedCalendar = picked;
        invalidate();
        if (onDatePickerViewListener != null) {
            onDatePickerViewListener.OnClickDate(picked.getTime());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (dayPaint == null) {
            dayPaint = new Paint();
            dayPaint.setTextSize(ScreenUtils.pxFromDp(13));
            dayPaint.setTextAlign(Paint.Align.CENTER);
            dayPaint.setAntiAlias(true);
        }
        if (circlePaint == null) {
            circlePaint = new Paint();
            circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.rgb(251, 96, 85));
        }
        int textColor = getResources().getColor(R.color.list_view_text_main_color);

        dayPaint.setColor(textColor);
        dayPaint.setAlpha(125);
        for (int i = 0; i < 7; i++) {
            canvas.drawText(weekString[i], width / 7f * (i + 0.5f), height / 7f * 0.5f, dayPaint);
        }

        float circleRadius = Math.min(ScreenUtils.pxFromDp(20), width / 14f);
        for (int i = 0; i < 6; i++) {
            for (int k = 0; k < 7; k++) {
                Calendar cell = cellCalendar(i * 7 + k);
                if (!isInShownMonth(cell)) {
                    continue;
                }
                float centerX = width / 7f * (k + 0.5f);
                float centerY = height / 7f * (i + 1 + 0.5f);

                if (isSameDay(cell, selectedCalendar)) {
                    canvas.drawCircle(centerX, centerY, circleRadius, circlePaint);
                    dayPaint.setColor(Color.WHITE);
                    dayPaint.setAlpha(255);
                } else if (isBeforeVaildDate(cell)) {
                    dayPaint.setColor(textColor);
                    dayPaint.setAlpha(60);
                } else {
                    dayPaint.setColor(textColor);
                    dayPaint.setAlpha(255);
                }

                String val = String.format("%d", cell.get(Calendar.DAY_OF_MONTH));
                dayPaint.getTextBounds(val, 0, val.length(), textRect);
                canvas.drawText(val, centerX, centerY + textRect.height() / 2f, dayPaint);
            }
        }
    }

    /**
     * Told the picked day after a tap.
     */
    public interface OnDatePickerViewListener {
        void OnClickDate(Date date);
    }
}
