package com.selbebex.eggshell.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Date comparisons by calendar day: the time of day is ignored.
 */
public class DateUtils {

    /**
     * True when day falls on targetDay or on a later calendar day.
     */
    public static boolean isDayMoreThanOrEqualTargetDay(Date day, Date targetDay) {
        return dayKey(day) >= dayKey(targetDay);
    }

    /**
     * Year, month and day packed as yyyymmdd (month 0-based), so that keys compare in date order.
     */
    private static int dayKey(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c.get(Calendar.YEAR) * 10000 + c.get(Calendar.MONTH) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }
}
