/*
 * Opens HabitDetailActivity under Robolectric while a local HttpServer answers the API, and reads
 * the mood list through the adapter wrapped inside the ListView's HeaderViewListAdapter. The reply
 * comes from a lambda that reads answer[0] each time it runs, so reassigning that element changes
 * what later loads receive. moods() builds the JSON list, types() lists the view type of every
 * position, and header() reads a month row and can click its fold button. The first test checks
 * month order and folding by counting rows; the second checks that a failed reload and an unknown
 * record id empty or close the screen. The last test builds the problem header by hand.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.view.HabitSignProblemHeaderView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** HabitDetailActivity's mood list: month headers newest first, unfolded until 30 moods show; the problem header. */
public class HabitDetailListTest extends AppTestBase {

    /**
     * open() puts this bean in the global map. The field keeps a strong reference, so the
     * WeakReference stays filled for the whole test.
     */
    private final HabitRecordBean habit = new HabitRecordBean(JSON.parseObject(
            "{\"habit_id\":\"d1\",\"name\":\"读书\",\"start_at\":\"2024-01-01\",\"target_day\":100,\"signed_count\":43}"));

    /**
     * Set by each open(); the second test uses it to reach the list view and to trigger the
     * reload.
     */
    private HabitDetailActivity detail;

    /**
     * Each call builds and sets up a new activity for record "d1". It returns the inner adapter,
     * whose positions do not include the list's header views.
     */
    private BaseAdapter open() {
        GlobalDataUtils.getInstance().habitRecordMap.put("d1", new WeakReference<>(habit));
        ActivityController<HabitDetailActivity> controller = Robolectric.buildActivity(HabitDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HabitDetailActivity.class).putExtra(HabitDetailActivity.HABIT_RECORD_ID, "d1")).setup();
        detail = controller.get();
        ListView list = controller.get().findViewById(R.id.habit_detail_list_view);
        return (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Moods of the given days in month, oldest first; the last one with pictures. */
    private static void moods(StringBuilder json, String month, int count, int pictures) {
        // Days run from 1 to count, oldest first. For example, count 3 gives the 01, 02 and 03 of
        // the month.
        for (int day = 1; day <= count; day++) {
            StringBuilder imgs = new StringBuilder();
            // The loop condition lets only the last day get pictures. A pictures count of 0 leaves
            // imgs empty.
            for (int i = 0; day == count && i < pictures; i++) {
                imgs.append(i == 0 ? "" : ",").append("{\"img\":\"http://127.0.0.1:9/").append(i).append(".jpg\"}");
            }
            // The %02d format pads the day, so "2024-03" and 5 give "2024-03-05".
            String date = String.format("%s-%02d", month, day);
            // Each mood's content is its own date, which lets the tests find a mood with
            // getContent. has_img is true only when imgs was filled.
            json.append(json.length() == 0 ? "" : ",").append("{\"id\":1,\"num\":1,\"created_at\":\"").append(date)
                    .append(" 08:00:00\",\"content\":\"").append(date).append("\",\"has_img\":").append(imgs.length() > 0)
                    .append(",\"imgs\":[").append(imgs).append("]}");
        }
    }

    private static List<Integer> types(BaseAdapter adapter) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            types.add(adapter.getItemViewType(i));
        }
        return types;
    }

    /**
     * The row is inflated fresh, with no convertView and no parent. The label text is read before
     * any click, so it shows the state before the fold changes. performClick returns true only if
     * a click listener ran.
     */
    private static String header(BaseAdapter adapter, int position, boolean click) {
        View row = adapter.getView(position, null, null);
        String text = ((TextView) row.findViewById(R.id.habit_mood_month_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.habit_mood_month_button)).getText();
        if (click) {
            assertTrue(row.findViewById(R.id.habit_mood_month_button_layout).performClick());
        }
        return text;
    }

    @Test
    public void monthsNewestFirstUnfoldedUntilThirtyMoodsShow() throws Exception {
        registerUser(newPhone(), "secret1");
        // A one-element array lets the lambda see later replies while the local variable itself
        // stays effectively final.
        String[] answer = {"{\"code\":40001,\"msg\":\"习惯不存在\",\"data\":{\"list\":[]}}"};
        HttpServer fake = ReplyCodesTest.fakeApi(() -> answer[0]);
        try {
            BaseAdapter failed = open();
            waitForToast("习惯不存在");
            // After the error reply the list holds a single row, of view type 4.
            assertEquals(Arrays.asList(4), types(failed));

            // The months are added out of order: March with 15 moods, May with 20 (the last one
            // with 2 pictures) and January with 8 (the last one with 1 picture).
            StringBuilder list = new StringBuilder();
            moods(list, "2024-03", 15, 0);
            moods(list, "2024-05", 20, 2);
            moods(list, "2024-01", 8, 1);
            answer[0] = "{\"code\":0,\"msg\":\"成功\",\"data\":{\"list\":[" + list + "]}}";
            BaseAdapter adapter = open();
            waitFor(() -> adapter.getCount() > 1);
            List<Integer> types = types(adapter);
            // The expected count is 38: May's header and 20 moods, March's header and 15 moods,
            // and January's header alone. May and March together give 35 moods, reaching 30, so
            // January stays folded.
            assertEquals(21 + 16 + 1, types.size());
            // Position 0 is May's header (type 0), position 1 is May 20 with two pictures (type
            // 3), and position 2 is a plain mood (type 1).
            assertEquals(Arrays.asList(0, 3, 1), types.subList(0, 3));
            assertEquals(Arrays.asList(0, 1), types.subList(21, 23));
            // Position 36 is March's oldest mood and 37 is January's folded header.
            assertEquals(Arrays.asList(1, 0), types.subList(36, 38));
            // Moods within a month are listed newest first, from 05-20 at position 1 down to 05-01
            // at position 20.
            assertEquals("2024-05-20", ((HabitMoodBean) adapter.getItem(1)).getContent());
            assertEquals("2024-05-01", ((HabitMoodBean) adapter.getItem(20)).getContent());
            assertEquals("2024-05月 收起", header(adapter, 0, false));
            assertEquals("2024-03月 收起", header(adapter, 21, false));

            assertEquals("2024-01月 展开", header(adapter, 37, true));
            // Unfolding January adds its 8 moods, giving 46 rows. Its newest mood, at position 38,
            // has a single picture and is type 2.
            assertEquals(21 + 16 + 9, adapter.getCount());
            assertEquals(2, adapter.getItemViewType(38));
            // Folding May drops its 20 moods, leaving 1 + 16 + 9 = 26 rows, and March's header
            // moves up to position 1.
            header(adapter, 0, true);
            assertEquals(1 + 16 + 9, adapter.getCount());
            assertEquals("2024-03月 收起", header(adapter, 1, false));
        } finally {
            // The server is stopped in finally, so it stops even when an assertion fails.
            fake.stop(0);
        }
    }

    @Test
    public void failedReloadEmptiesTheShownListAndAMissingRecordClosesTheScreen() throws Exception {
        registerUser(newPhone(), "secret1");
        StringBuilder list = new StringBuilder();
        moods(list, "2024-05", 3, 0);
        String[] answer = {"{\"code\":0,\"msg\":\"成功\",\"data\":{\"list\":[" + list + "]}}"};
        HttpServer fake = ReplyCodesTest.fakeApi(() -> answer[0]);
        try {
            BaseAdapter adapter = open();
            // Three moods and one month header give 4 rows.
            waitFor(() -> adapter.getCount() == 4);
            ListView view = detail.findViewById(R.id.habit_detail_list_view);
            // This error reply has no data field at all.
            answer[0] = "{\"code\":40001,\"msg\":\"稍后再试\"}";
            detail.onActivityResult(911, Activity.RESULT_OK, null); // the mood editor's result
            waitForToast("稍后再试");
            view.scrollListBy(300); // the user's next scroll
            // Only the single type-4 row is left; the three moods are gone.
            assertEquals(Arrays.asList(4), types(adapter));
        } finally {
            fake.stop(0);
        }

        // "gone" is not in the global map, so the screen finishes during start.
        assertTrue(start(HabitDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), HabitDetailActivity.class)
                .putExtra(HabitDetailActivity.HABIT_RECORD_ID, "gone")).isFinishing());
    }

    @Test
    public void problemHeaderShowsTheProblem() throws Exception {
        // The header is built in code with the two child ids it looks up. onFinishInflate is
        // protected, so it is called through reflection; invoke dispatches to the subclass
        // override.
        HabitSignProblemHeaderView header = new HabitSignProblemHeaderView(RuntimeEnvironment.getApplication());
        for (int id : new int[]{R.id.habit_detail_modify_button, R.id.habit_detail_problem_text}) {
            TextView child = new TextView(RuntimeEnvironment.getApplication());
            child.setId(id);
            header.addView(child);
        }
        Method finishInflate = View.class.getDeclaredMethod("onFinishInflate");
        finishInflate.setAccessible(true);
        finishInflate.invoke(header);
        // The bean carries only a problem and an obtain value.
        header.setupWithHabitRecordBean(new HabitRecordBean(JSON.parseObject("{\"problem\":\"起不来\",\"obtain\":\"精神好\"}")));
        assertEquals("起不来", text(header, R.id.habit_detail_problem_text));
    }
}
