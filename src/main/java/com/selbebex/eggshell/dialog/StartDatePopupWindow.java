/*
 * Lets the user pick a plan start date on three linked wheels: year, month and day. Choices run
 * from today to an end bound, which is 30 days ahead or the recommended start date, whichever is
 * later. The constructor builds the popup, computes the bounding calendars, then cascades from
 * year to month to day. Each level rebuilds the items of the level below and writes its selection
 * into planStartCalendar. On the first build (type 0) each wheel tries to select the recommended
 * date. After a user scroll (type 1) the lower wheels reset to their first item. The caller
 * attaches a confirm listener and reads the result through getPlanStartDate.
 */
package com.selbebex.eggshell.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.lx.wheeladap.view.AbstractWheel;
import com.lx.wheeladap.view.OnWheelScrollListener;
import com.lx.wheeladap.view.adapters.ArrayWheelAdapter;

import java.util.Calendar;
import java.util.Date;

/**
 * Description : 选择计划开始时间弹框
 */
public class StartDatePopupWindow  extends PopupWindow {

    private Context context;
    private View layoutView;
    private TextView cancel;
    private TextView confirm;

    /**
     * todayCalendar is the lower bound and endCalendar the upper bound for every wheel's items.
     */
    private Calendar todayCalendar;     // 当天
    private Calendar endCalendar;       // 一个月后
    private Calendar planStartCalendar; // 最终的时间
    private Calendar recPlanStartCalendar; // 推荐计划的开始时间
    /**
     * tempCalendar is scratch space that initDayWheelData reuses to find the first and last day of
     * the selected month.
     */
    private Calendar tempCalendar;

    private Date recPlanStartDate;      //推荐计划开始时间

    private AbstractWheel yearWheel;
    private AbstractWheel monthWheel;
    private AbstractWheel dayWheel;
    private Integer[] yearItems;
    private Integer[] monthItems;
    private Integer[] dayItems;

    /**
     * planStartDate must not be null: initParams passes it to Date.before and uses it to set three
     * calendars.
     */
    public StartDatePopupWindow(Context context, Date planStartDate) {
        super(context);

        this.context = context;
        this.recPlanStartDate = planStartDate;

        layoutView = LayoutInflater.from(context).inflate(R.layout.select_start_date_main, null);
        yearWheel = (AbstractWheel) layoutView.findViewById(R.id.new_make_plan_selectDate_yearWheel);
        monthWheel = (AbstractWheel) layoutView.findViewById(R.id.new_make_plan_selectDate_monthWheel);
        dayWheel = (AbstractWheel) layoutView.findViewById(R.id.new_make_plan_selectDate_dayWheel);
        confirm = (TextView) layoutView.findViewById(R.id.new_make_plan_selectDateConfirm);
        cancel = (TextView) layoutView.findViewById(R.id.new_make_plan_selectDateCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isShowing()) {
                    dismiss();
                }
            }
        });

        setContentView(layoutView);

        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setAnimationStyle(R.style.popAnimation);

        // Full-screen size with a semi-transparent dark background dims everything behind the
        // wheels. Focusable and outside-touchable let a tap outside or Back close the popup.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(true);
        this.setFocusable(true);

        // The order is required: initParams must set the calendars before initYearWheelData reads
        // them.
        initParams();


        initYearWheelData();


    }

    private void initParams() {

        todayCalendar = Calendar.getInstance();
        endCalendar = Calendar.getInstance();
        // Example: with today on the 15th of a 31-day month, the end is the 14th of the next
        // month. A recommended date a week after that pushes the end out to the recommended date.
        endCalendar.add(Calendar.DATE, 30);

        if(endCalendar.getTime().before(recPlanStartDate)) {
            endCalendar.setTime(recPlanStartDate);
        }


        // planStartCalendar holds the running selection and starts at the recommended date.
        // recPlanStartCalendar stays fixed there so that type-0 passes can reselect it.
        planStartCalendar = Calendar.getInstance();
        recPlanStartCalendar = Calendar.getInstance();
        recPlanStartCalendar.setTime(recPlanStartDate);

        planStartCalendar.setTime(recPlanStartDate);


        tempCalendar = Calendar.getInstance();
        tempCalendar.setTime(recPlanStartDate);

    }

    private void initYearWheelData() {

        int startYear = todayCalendar.get(Calendar.YEAR);
        int endYear = endCalendar.get(Calendar.YEAR);
        // A range that crosses one New Year yields two year items; otherwise there is a single
        // item.
        int yearNums = endYear - startYear + 1;

        yearItems = new Integer[yearNums];
        for(int i = startYear; i <= endYear; i++) {
            yearItems[i - startYear] = i;
        }

        ArrayWheelAdapter<Integer> myYearAdapter = new ArrayWheelAdapter<Integer>(context, yearItems);
        myYearAdapter.setItemResource(R.layout.wheel_item_text);
        myYearAdapter.setItemTextResource(R.id.wheel_text);
        yearWheel.setViewAdapter(myYearAdapter);

        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // After a year scroll the month wheel is rebuilt with type 1, which resets both
                // the month and the day to their first items.
                planStartCalendar.set(Calendar.YEAR, yearItems[wheel.getCurrentItem()]);
                initMonthWheelData(1);
            }
        });

        // If the recommended year is not in the list, for example because the date lies in the
        // past, the first year is selected.
        boolean isInRange = false;
        for(int i = 0; i < yearNums; i++) {
            if(yearItems[i] == planStartCalendar.get(Calendar.YEAR)) {
                yearWheel.setCurrentItem(i);
                isInRange = true;
                break;
            }
        }
        if(!isInRange) {
            yearWheel.setCurrentItem(0);
        }
        // Syncs the stored year with whichever item ended up selected.
        planStartCalendar.set(Calendar.YEAR, yearItems[yearWheel.getCurrentItem()]);

        initMonthWheelData(0);
    }


    /**
     * For type 0, selects the recommended month if it is listed among the first endValue items,
     * otherwise the first item. For any other type, always selects the first item.
     */
    private void setMonthCurItem(int type, int endValue) {
        if(type == 0) {
            boolean isMonthInRange = false;
            for (int i = 0; i < endValue; i++) {
                if((recPlanStartCalendar.get(Calendar.MONTH) + 1) == monthItems[i]) {
                    monthWheel.setCurrentItem(i);
                    isMonthInRange = true;
                    break;
                }
            }
            if (!isMonthInRange) {
                monthWheel.setCurrentItem(0);
            }
        } else {
            monthWheel.setCurrentItem(0);
        }

    }

    private void initMonthWheelData(int type) {

        int startMonth = todayCalendar.get(Calendar.MONTH) + 1;
        int endMonth = endCalendar.get(Calendar.MONTH) + 1;
        int monthNums;
        // For example, with today in November and the end in January, the current year lists 11
        // and 12, and a later year lists 1 up to the end month (all 12 in a year before the end
        // year's).
        if(endMonth >= startMonth && endCalendar.get(Calendar.YEAR) == todayCalendar.get(Calendar.YEAR)) {
            monthNums = endMonth - startMonth + 1;
            monthItems = new Integer[monthNums];
            for(int i = startMonth; i <= endMonth; i++) {
                monthItems[i - startMonth] = i;
            }
        } else if(yearItems[yearWheel.getCurrentItem()] == todayCalendar.get(Calendar.YEAR)) {
            monthNums = 12 - startMonth + 1;
            monthItems = new Integer[monthNums];
            for(int i = startMonth; i <= 12; i++) {
                monthItems[i - startMonth] = i;
            }
        } else {
            // For a year after the current one, months start at 1. The list stops at the end month
            // only when this is the end year.
            monthNums = yearItems[yearWheel.getCurrentItem()] == endCalendar.get(Calendar.YEAR) ? endMonth : 12;
            monthItems = new Integer[monthNums];
            for(int i = 1; i <= monthNums; i++) {
                monthItems[i - 1] = i;
            }
        }

        ArrayWheelAdapter<Integer> myMonthAdapter = new ArrayWheelAdapter<Integer>(context, monthItems);
        myMonthAdapter.setItemResource(R.layout.wheel_item_text);
        myMonthAdapter.setItemTextResource(R.id.wheel_text);
        monthWheel.setViewAdapter(myMonthAdapter);


        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                planStartCalendar.set(Calendar.MONTH, monthItems[wheel.getCurrentItem()] - 1);
                initDayWheelData(1);

            }
        });

        // Setting the current item here keeps the index used on the next line within the freshly
        // built monthItems.
        setMonthCurItem(type, monthNums);
        planStartCalendar.set(Calendar.MONTH, monthItems[monthWheel.getCurrentItem()] - 1);

        initDayWheelData(type);

    }


    /**
     * For type 0, selects the recommended day if it is listed. If it is not found, the wheel keeps
     * its current item. For type 1, selects the first day.
     */
    private void setDayCurItem(int type, int endValue) {

        if(type == 0) {
            for (int i = 0; i < endValue; i++) {
                if (dayItems[i] == recPlanStartCalendar.get(Calendar.DAY_OF_MONTH)) {
                    dayWheel.setCurrentItem(i);
                    break;
                }
            }
        } else {
            dayWheel.setCurrentItem(0);
        }
    }

    private void initDayWheelData(int type) {

        tempCalendar.set(Calendar.YEAR, yearItems[yearWheel.getCurrentItem()]);
        tempCalendar.set(Calendar.MONTH, monthItems[monthWheel.getCurrentItem()] - 1);
        // Checks the first day of the selected month. If it lies after now, the month starts later
        // than today, so days begin at 1. Otherwise this is the current month and days begin at
        // today.
        tempCalendar.set(Calendar.DAY_OF_MONTH, 1);
        Date tempDate =  tempCalendar.getTime();

        int startDay;
        if(tempDate.after(todayCalendar.getTime())) {
            startDay = 1;
        } else {
            startDay = todayCalendar.get(Calendar.DAY_OF_MONTH);
        }

        // Adding a month and then setting day 0 rolls back to the last day of the selected month,
        // because Calendar is lenient. For February in a leap year this yields 29.
        tempCalendar.add(Calendar.MONTH, 1);
        tempCalendar.set(Calendar.DAY_OF_MONTH, 0);
        Date date = tempCalendar.getTime();
        int endDay;
        int dayNums;
        // If the month's last day falls after the end bound, the list stops at the end day
        // instead. An end on the 14th gives days up to 14.
        if(date.after(endCalendar.getTime())) {
            endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
            dayNums = endDay - startDay + 1;
            dayItems = new Integer[dayNums];
            for(int i = startDay; i <= endDay; i++) {
                dayItems[i - startDay] = i;
            }

        } else {
            endDay = tempCalendar.get(Calendar.DAY_OF_MONTH);
            dayNums = endDay - startDay + 1;
            dayItems = new Integer[dayNums];
            for(int i = startDay; i <= endDay; i++) {
                dayItems[i - startDay] = i;
            }

        }

        ArrayWheelAdapter<Integer> myDayAdapter = new ArrayWheelAdapter<Integer>(context, dayItems);
        myDayAdapter.setItemResource(R.layout.wheel_item_text);
        myDayAdapter.setItemTextResource(R.id.wheel_text);
        dayWheel.setViewAdapter(myDayAdapter);
        // Cyclic lets the day wheel wrap from its last item back to its first.
        dayWheel.setCyclic(true);
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {

            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                // Only the day changes here; the year and month were already written by their own
                // scroll handlers.
                planStartCalendar.set(Calendar.DAY_OF_MONTH, dayItems[dayWheel.getCurrentItem()]);

            }
        });

        setDayCurItem(type, dayNums);
        // Syncs the stored day with whichever item setDayCurItem left selected.
        planStartCalendar.set(Calendar.DAY_OF_MONTH, dayItems[dayWheel.getCurrentItem()]);

    }


    /**
     * The listener belongs to the caller; the popup does not dismiss itself on confirm.
     */
    public void setConfirmListener(View.OnClickListener listener) {
        this.confirm.setOnClickListener(listener);
    }


    /**
     * The time of day comes from the recommended start date, because only the year, month and day
     * are ever set.
     */
    public Date getPlanStartDate() {
        return planStartCalendar.getTime();
    }

}
