/*
 * Draws a month calendar grid with finished-habit days circled. updateData fills three parallel
 * 6×7 arrays (day numbers, a per-cell display marker and a finish marker) from the selected year
 * and month plus the mood list, and onDraw paints only from those arrays. Because of that split,
 * every state change (constructor, month stepping, setMoodDataList) rebuilds the arrays before
 * invalidate. The shared calendar field is the month being shown; month stepping moves it and
 * copies its fields into the selected year, month and day.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.utils.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HabitCalendarView extends View {

    private Paint dayPaint;
    private Paint circlePaint;
    private Paint dotPaint;
    private Rect textRect;

    private Context mContext;

    private Calendar calendar;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private List<HabitMoodBean> moodDataList;

    /**
     * Day-of-month number for each cell of a six-week grid whose column 0 is Sunday; leading and
     * trailing cells hold days of the neighbouring months.
     */
    private int[][] indexArray = new int[6][7];
    /**
     * Per-cell marker from updateData: MAIN_COLOR for days of the shown month, MINOR_COLOR for
     * neighbouring-month days, WHITE_COLOR for the selected day when the shown month is the
     * current one.
     */
    private int[][] indexColorArray = new int[6][7];
    /**
     * STATE_FINISH where a mood record falls on that day of the shown month, otherwise 0.
     */
    private int[][] finishArray = new int[6][7];

    /**
     * These ints are only compared for equality against the marker arrays and never passed to a
     * Paint, so they just need to be distinct from each other and from the reset value 0.
     */
    private static final int STATE_FINISH = 532;
    /**
     * Header labels in Sunday-first order, matching the column layout built in updateData.
     */
    private String[] weekString = {"日", "一", "二", "三", "四", "五", "六"};
    private static final int WHITE_COLOR = 846;
    private static final int MINOR_COLOR = 152;
    private static final int MAIN_COLOR = 54;

    /**
     * Every constructor seeds the selection with today and builds the grid at once, so onDraw
     * never sees empty arrays; the Paint objects are created lazily on first draw instead.
     */
    public HabitCalendarView(Context context) {
        super(context);
        textRect = new Rect();
        mContext = context;
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateData();
    }

    public HabitCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textRect = new Rect();

        mContext = context;
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateData();
    }

    public HabitCalendarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textRect = new Rect();

        mContext = context;
        calendar = Calendar.getInstance();
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateData();
    }

    public Date getDate() { return calendar.getTime(); }

    /**
     * Calendar.add rolls the year over and clamps the day, e.g. Jan 31 plus one month gives Feb 28
     * or 29, so the selected fields are re-read from calendar rather than incremented by hand.
     */
    public void incrementMonth() {
        calendar.add(Calendar.MONTH, 1);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateData();
        invalidate();
    }

    public void decrementMonth() {
        calendar.add(Calendar.MONTH, -1);
        selectedYear = calendar.get(Calendar.YEAR);
        selectedMonth = calendar.get(Calendar.MONTH);
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        updateData();
        invalidate();
    }

    public void setMoodDataList(List<HabitMoodBean> moodDataList) {
        this.moodDataList = moodDataList;
        updateData();
        invalidate();
    }

    /**
     * Resets all three arrays first so markers from a previously shown month cannot survive into
     * this one.
     */
    public void updateData() {
        // init
        for (int i = 0; i < 6; i++) {
            for (int k = 0; k < 7; k++) {
                indexArray[i][k] = 0;
                indexColorArray[i][k] = 0;
                finishArray[i][k] = 0;
            }
        }

        int nowMonth = Calendar.getInstance().get(Calendar.MONTH);
        int nowYear = Calendar.getInstance().get(Calendar.YEAR);

        Calendar c = Calendar.getInstance();// 现在的时间
        // A fresh Calendar is used so moving to day 1 and stepping back below does not disturb the
        // shared calendar field.
        c.set(selectedYear, selectedMonth, selectedDay);
        int currentDay = c.get(Calendar.DAY_OF_MONTH);

        int actualDaysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);// 这个月一共有多少天
        c.set(Calendar.DAY_OF_MONTH, 1);
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);// 这个月1号是星期几
        // Steps back to the Sunday that starts the first row. Example: if the 1st is a Wednesday,
        // DAY_OF_WEEK is 4, so it goes back 3 days and the 1st lands in row 0, column 3.
        c.add(Calendar.DATE, -(dayOfWeek - 1));

        for (int i = 0; i < 6; i++) {
            for (int k = 0; k < 7; k++) {
                indexArray[i][k] = c.get(Calendar.DAY_OF_MONTH);
                c.add(Calendar.DATE, 1);
            }
        }

        for (int i = 0; i < 6; i++) {
            for (int k = 0; k < 7; k++) {
                // Cell index i*7+k is in the month when it lies in [dayOfWeek-1,
                // dayOfWeek-1+days). With the 1st on Wednesday and 30 days, indices 3 through 32
                // are MAIN_COLOR.
                if (i * 7 + k >= dayOfWeek - 1
                        && i * 7 + k < actualDaysOfMonth + dayOfWeek - 1) {
                    indexColorArray[i][k] = MAIN_COLOR;
                } else {
                    indexColorArray[i][k] = MINOR_COLOR;
                }

                // The selected day's cell is index dayOfWeek-1+currentDay-1, marked only when the
                // selected month and year equal the real current ones.
                if (dayOfWeek - 1 + currentDay - 1 == i * 7 + k && nowMonth == selectedMonth
                        && nowYear == selectedYear) {
                    indexColorArray[i][k] = WHITE_COLOR;
                }
            }
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

        // set finish state
        if (moodDataList != null) {
            for (HabitMoodBean moodBean : moodDataList) {
                // Month equality is tested by comparing yyyy-MM strings of the record date and the
                // shown month, so records from other months are ignored.
                if (sdf.format(moodBean.getFinishDate()).equals(sdf.format(calendar.getTime()))) {
                    Calendar finishCalendar = Calendar.getInstance();
                    finishCalendar.setTime(moodBean.getFinishDate());
                    int finishDayOfMonth = finishCalendar.get(Calendar.DAY_OF_MONTH);
                    int firstDayOfWeek = dayOfWeek;
                    // Same cell formula as the day highlight. Example: 1st on Wednesday (4) and
                    // finished on the 10th gives index 12, which is row 1, column 5.
                    int finishIndex = firstDayOfWeek - 1 + finishDayOfMonth - 1;
                    finishArray[finishIndex / 7][finishIndex % 7] = STATE_FINISH;
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // make the layout square
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Height is forced to equal the measured width, giving square cells in the seven-column,
        // seven-row layout used by onDraw.
        int heightSize = widthSize;

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Paints are created once on first draw and reused, but their colour and alpha are reset
        // per cell below because each cell changes them.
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
        }

        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            dotPaint.setAntiAlias(true);
            dotPaint.setColor(Color.WHITE);
        }

        dayPaint.setColor(mContext.getResources().getColor(R.color.list_view_text_main_color));
        dayPaint.setAlpha(125);
        // Row 0 of the seven equal rows holds the weekday headers, so day rows below are drawn at
        // index i+1.
        for (int i = 0; i < 7; i++) {
            String string = weekString[i];
            canvas.drawText(string, width / 7f * (i + 0.5f),
                    height / 7f * 0.5f, dayPaint);
        }


        for (int i = 0; i < 6; i++) {
            // skip the fifth and sixth rows when they only hold days of the next month
            if (i >= 4 && indexArray[i][0] <= 7) {
                break;
            }
            for (int k = 0; k < 7; k++) {
                int day = indexArray[i][k];

                // paint circle
                if (finishArray[i][k] == STATE_FINISH) {
                    circlePaint.setColor(Color.rgb(251, 96, 85));
                    circlePaint.setAlpha(255);
                    // A finished cell on the highlighted selected day gets the red circle; other
                    // finished days get the blue one.
                    if (indexColorArray[i][k] == WHITE_COLOR) {
                        circlePaint.setColor(Color.rgb(251, 96, 85));
                    } else {
                        circlePaint.setColor(Color.parseColor("#00b9ff"));
                    }
                    canvas.drawCircle(width / 7f * (k + 0.5f),
                            height / 7f * (i + 1 + 0.5f), ScreenUtils.pxFromDp(20), circlePaint);
                }

                // paint day
                if (finishArray[i][k] == STATE_FINISH) {
                    // Finished days draw white text on their circle, neighbouring-month days use
                    // half alpha, and in-month days use full alpha.
                    dayPaint.setColor(Color.WHITE);
                    dayPaint.setAlpha(255);
                } else if (indexColorArray[i][k] == MINOR_COLOR) {
                    dayPaint.setColor(mContext.getResources().getColor(R.color.list_view_text_main_color));
                    dayPaint.setAlpha(125);
                } else {
                    dayPaint.setColor(mContext.getResources().getColor(R.color.list_view_text_main_color));
                    dayPaint.setAlpha(255);
                }

                String val = String.format("%d", day);
                dayPaint.getTextBounds(val, 0, val.length(), textRect);
                // drawText takes a baseline, so half the measured text height is added to centre
                // the digits on the row midpoint where the circle is drawn.
                canvas.drawText(
                        val,
                        width / 7f * (k + 0.5f),
                        height / 7f * (i + 1 + 0.5f) + textRect.height() / 2f,
                        dayPaint);

                // paint dot
                if (indexColorArray[i][k] == WHITE_COLOR && finishArray[i][k] == STATE_FINISH) {
                    canvas.drawCircle(width / 7f * (k + 0.5f),
                            height / 7f * (i + 1 + 0.5f) + textRect.height() / 2f + ScreenUtils.pxFromDp(7), ScreenUtils.pxFromDp(2), dayPaint);
                }
            }
        }
    }
}
