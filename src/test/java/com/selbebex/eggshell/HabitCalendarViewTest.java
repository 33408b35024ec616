/*
 * Draws HabitCalendarView onto a 700-pixel bitmap canvas and reads Robolectric's record of drawn
 * text and circles back into a list of day labels, so the tests can check where the 1st and the
 * last day fall and which days get a big circle or a small dot. Each draw() call re-measures,
 * re-lays-out and redraws the view, then refills the shared fields days, marked and dots. The
 * tests load moods with setMoodDataList, page with decrementMonth and incrementMonth, compare
 * getDate's month, and then draw again.
 */
package com.selbebex.eggshell;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.utils.ScreenUtils;
import com.selbebex.eggshell.view.HabitCalendarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The calendar's grid as drawn: where the 1st falls, which days are circled, month paging. */
public class HabitCalendarViewTest extends AppTestBase {

    /**
     * Width and height of the square the view is drawn into; with seven columns each cell is 100
     * pixels wide and high.
     */
    private static final int SIZE = 700;

    /** The drawn grid as day texts, row by row. */
    private final List<String> days = new ArrayList<>();
    /** Day texts of circled cells, and of cells with today's dot. */
    private final Set<String> marked = new HashSet<>();
    private final Set<String> dots = new HashSet<>();

    /**
     * Every call clears and refills the three fields, so the assertions always see only the most
     * recent draw.
     */
    private void draw(HabitCalendarView view) {
        // EXACTLY on both axes gives the view exactly 700 by 700, whatever size it would ask for.
        view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, SIZE, SIZE);
        Canvas canvas = new Canvas(Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        days.clear();
        marked.clear();
        dots.clear();
        // Starting at 7 skips the first seven drawn texts, so index 0 of days is the first cell of
        // the second row of 100-pixel cells.
        for (int i = 7; i < drawn.getTextHistoryCount(); i++) {
            days.add(drawn.getDrawnTextEvent(i).text);
        }
        float cell = SIZE / 7f;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
            // The row is counted from the second row of cells, so the top row is subtracted.
            // Example: a circle centred at (250, 350) gives row 350/100 - 1 = 2 and column 2, so
            // index 2 * 7 + 2 = 16.
            String day = days.get(((int) (circle.centerY / cell) - 1) * 7 + (int) (circle.centerX / cell));
            (circle.radius > ScreenUtils.pxFromDp(5) ? marked : dots).add(day);
        }
    }

    /**
     * created_at is the given day in "yyyy-MM-dd HH:mm:ss" form. The time of day is the one the
     * Calendar already holds.
     */
    private static HabitMoodBean mood(Calendar day) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(day.getTime());
        return new HabitMoodBean(JSON.parseObject("{\"num\":1,\"created_at\":\"" + time + "\",\"content\":\"c\",\"has_img\":false}"));
    }

    /**
     * The day is pinned to the 1st before the month shift, and dayOfMonth is set inside the
     * shifted month. The time of day stays at now.
     */
    private static Calendar day(int monthOffset, int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, monthOffset);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        return c;
    }

    /** Checks the cells of the 1st and of the last day of the month of first. */
    private void assertGrid(Calendar first) {
        // DAY_OF_WEEK counts Sunday as 1, so offset is 0 for a Sunday. A 1st falling on a
        // Wednesday (4) must show at index 3.
        int offset = first.get(Calendar.DAY_OF_WEEK) - 1;
        int length = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        assertEquals(offset, days.indexOf("1"));
        // The last day sits length - 1 cells after the 1st. With offset 3 and 31 days, "31" must
        // be at index 33.
        assertEquals(String.valueOf(length), days.get(offset + length - 1));
    }

    @Test
    public void signedDaysAreCircledInTheirMonthOnly() {
        Calendar today = Calendar.getInstance();
        HabitCalendarView view = new HabitCalendarView(RuntimeEnvironment.getApplication());
        // The moods are the 1st and 15th of this month, today, and the 10th of last month. If
        // today is the 1st or the 15th, the expected HashSet below shrinks to two entries.
        view.setMoodDataList(Arrays.asList(mood(day(0, 1)), mood(day(0, 15)), mood(today), mood(day(-1, 10))));
        draw(view);
        assertGrid(day(0, 1));
        String now = String.valueOf(today.get(Calendar.DAY_OF_MONTH));
        assertEquals(new HashSet<>(Arrays.asList("1", "15", now)), marked);
        // Only today's cell carries the small dot.
        assertEquals(new HashSet<>(Arrays.asList(now)), dots);

        view.decrementMonth();
        assertEquals(day(-1, 1).get(Calendar.MONTH), toCalendar(view).get(Calendar.MONTH));
        draw(view);
        assertGrid(day(-1, 1));
        assertEquals(new HashSet<>(Arrays.asList("10")), marked);
        // Today is not in last month, so no dot is drawn.
        assertEquals(0, dots.size());

        // The two steps take the view from last month, past this month, to next month.
        view.incrementMonth();
        view.incrementMonth();
        assertEquals(day(1, 1).get(Calendar.MONTH), toCalendar(view).get(Calendar.MONTH));
        draw(view);
        assertGrid(day(1, 1));
        // No moods fall in next month, so no day is circled. Dots are not checked here.
        assertEquals(0, marked.size());
    }

    @Test
    public void viewMadeWithAStyleDrawsAndPages() {
        // This is the three-argument constructor, with null attributes and style 0.
        HabitCalendarView view = new HabitCalendarView(RuntimeEnvironment.getApplication(), null, 0);
        draw(view);
        assertGrid(day(0, 1));
        view.incrementMonth();
        draw(view);
        assertGrid(day(1, 1));
    }

    private static Calendar toCalendar(HabitCalendarView view) {
        Calendar c = Calendar.getInstance();
        c.setTime(view.getDate());
        return c;
    }
}
