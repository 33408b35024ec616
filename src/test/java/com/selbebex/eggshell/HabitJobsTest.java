/*
 * Runs end-to-end habit flows for a logged-in user. HabitUtils calls create, sign and list habits
 * directly, while Robolectric drives the screens for home, add, select, detail, calendar and mood
 * editor. Robolectric only records started activities, so each test starts the next screen itself
 * from the recorded intent and hands results back with receiveResult. save() and habits() turn
 * HabitUtils callbacks into blocking calls by polling a flag. The helpers row, waitForRows and
 * longPress add the list's header count to row indexes. pickDays, tapDay and drag turn target
 * days, dates and reordering into synthetic clicks and touch events.
 */
package com.selbebex.eggshell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardelia.iosnumberpicker.IOSPicker;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.selbebex.eggshell.bean.HabitRecommendBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.HabitFinishDialog;
import com.selbebex.eggshell.dialog.HabitRemindDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.SaveCallback;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The habit list, adding, deleting and sorting, calendar, settings, target reached. */
public class HabitJobsTest extends AppTestBase {

    /**
     * Formats dates as day only, so saved and shown dates can be compared as text.
     */
    private static final SimpleDateFormat DAY = new SimpleDateFormat("yyyy-MM-dd");

    @Test
    public void homeListShowsEmptyStateThenRowsByState() throws Exception {
        loggedInUser("list");
        HomeMainActivity empty = start(HomeMainActivity.class, null);
        // With no habits yet, the empty-state layout must appear.
        waitFor(() -> empty.findViewById(R.id.habit_empty_layout).getVisibility() == View.VISIBLE);

        create("跑步", 30);
        create("读书", 30);
        // 早起 has a target of 1 day, so signing it once reaches the target.
        create("早起", 1);
        List<HabitRecordBean> list = habits();
        // Index 1 (读书) and index 2 (早起) are signed; 跑步 stays unsigned.
        sign(list.get(1));
        sign(list.get(2));

        // A new home screen is started, so it loads the three habits.
        HomeMainActivity home = start(HomeMainActivity.class, null);
        ListView rows = waitForRows(home, 3);
        assertEquals(View.GONE, home.findViewById(R.id.habit_empty_layout).getVisibility());
        // The expected rows are: unsigned shows 0/30 with grey text, signed today shows 1/30 with
        // dark text, and target reached shows 1/1 with blue text. Each row also has its own state
        // image.
        assertRow(rows, 0, "跑步", "0/30", 0xffb2b2b2, R.mipmap.habit_sign_unfinish);
        assertRow(rows, 1, "读书", "1/30", 0xff1d1d36, R.mipmap.habit_sign_finish);
        assertRow(rows, 2, "早起", "1/1", 0xff00b9fe, R.mipmap.habit_sign_end);
    }

    @Test
    public void addHabitFromRecommendedWithDaysAndStartDate() throws Exception {
        loggedInUser("add");
        HomeMainActivity home = start(HomeMainActivity.class, null);
        waitFor(() -> home.findViewById(R.id.habit_empty_layout).getVisibility() == View.VISIBLE);
        click(home, R.id.home_nav_add);
        // toAdd is kept so that the add screen's result can be handed back to home at the end.
        IntentForResult toAdd = shadowOf(home).getNextStartedActivityForResult();
        HabitAddActivity add = start(HabitAddActivity.class, toAdd.intent);

        HabitAddSelectActivity select = openSelect(add);
        ListView choices = select.findViewById(R.id.habit_add_select_list_view);
        // Item 1 is the one picked, so at least two items must have loaded.
        waitFor(() -> choices.getAdapter().getCount() > 1);
        assertTrue(shadowOf(choices).performItemClick(1));
        String name = ((HabitRecommendBean) choices.getAdapter().getItem(1)).getName();
        View item = choices.getAdapter().getView(1, null, choices);
        assertEquals(name, text(item, R.id.habit_add_select_item_text));
        assertNotNull(((ImageView) item.findViewById(R.id.habit_add_select_item_icon)).getDrawable());
        finishSelect(add, select);
        assertEquals(name, text(add, R.id.habit_add_select_text));

        // In create mode index 20 gives 21 days.
        pickDays(add, 20);
        assertEquals("21", text(add, R.id.habit_time_day_text));

        click(add, R.id.habit_time_start_layout);
        PopupWindow dates = latestPopup();
        Calendar day = Calendar.getInstance();
        // Picks the 1st, or the 2nd when today is the 1st, so the chosen start date is never
        // today.
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
        tapDay(dates.getContentView().findViewById(R.id.date_picker_view), day);
        assertFalse(dates.isShowing());
        assertEquals(DAY.format(day.getTime()), text(add, R.id.habit_time_start_text));

        click(add, R.id.habit_add_nav_save);
        waitFor(add::isFinishing);
        HabitRecordBean saved = habits().get(0);
        assertEquals(Arrays.asList(name, 21, DAY.format(day.getTime())),
                Arrays.asList(saved.getName(), saved.getTargetDay(), DAY.format(saved.getStartDate())));

        // Only the result code is passed back, with null data. Home then lists the new habit.
        shadowOf(home).receiveResult(toAdd.intent, shadowOf(add).getResultCode(), null);
        ListView rows = waitForRows(home, 1);
        assertEquals(View.GONE, home.findViewById(R.id.habit_empty_layout).getVisibility());
        assertEquals(name, text(row(rows, 0), R.id.list_item_habit_sign_name));
        assertEquals("0/21", text(row(rows, 0), R.id.list_item_habit_sign_date));
    }

    @Test
    public void addHabitRulesTypedNameAndMissingFields() throws Exception {
        loggedInUser("rules");
        // An existing 散步 makes the later save of the same name collide.
        create("散步", 5);
        HabitAddActivity add = start(HabitAddActivity.class, null);
        click(add, R.id.habit_add_nav_save);
        assertEquals("请选择一个习惯", ShadowToast.getTextOfLatestToast());

        HabitAddSelectActivity select = openSelect(add);
        ListView choices = select.findViewById(R.id.habit_add_select_list_view);
        waitFor(() -> choices.getAdapter().getCount() > 1);
        // Tapping 完成 with nothing picked shows a toast and keeps the screen open.
        clickText(select, "完成");
        assertEquals("请选择一个习惯", ShadowToast.getTextOfLatestToast());
        assertFalse(select.isFinishing());
        // Scans from item 1 for a recommendation not named 散步, so the list pick differs from the
        // name typed afterwards.
        int other = 1;
        while (((HabitRecommendBean) choices.getAdapter().getItem(other)).getName().equals("散步")) {
            other++;
        }
        shadowOf(choices).performItemClick(other);
        // touching the field drops the list pick, so the typed name is returned
        View edit = select.findViewById(R.id.habit_add_select_edit_text);
        // The touch is a single ACTION_DOWN at (1, 1), with no matching up event.
        edit.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        type(select, R.id.habit_add_select_edit_text, "散步");
        finishSelect(add, select);
        assertEquals("散步", text(add, R.id.habit_add_select_text));

        click(add, R.id.habit_add_nav_save);
        assertEquals("请输入挑战天数", ShadowToast.getTextOfLatestToast());
        // Index 6 gives 7 days.
        pickDays(add, 6);
        click(add, R.id.habit_add_nav_save);
        // the server refuses a second habit of the same name; the screen stays open
        waitForToast("该习惯已存在");
        assertFalse(add.isFinishing());
        assertEquals(1, habits().size());
    }

    @Test
    public void deleteAndSortHabitsByLongPress() throws Exception {
        loggedInUser("sort");
        create("A", 10);
        create("B", 10);
        create("C", 10);
        HomeMainActivity home = start(HomeMainActivity.class, null);
        DynamicListView rows = (DynamicListView) waitForRows(home, 3);

        // Long-pressing row 1 (B) opens the menu. Delete asks for confirmation, which is given
        // with the AlertDialog's positive button.
        longPress(rows, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_habit_delete_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功");
        assertEquals(Arrays.asList("A", "C"), names(habits()));
        // The count excludes header views, so only habit rows are counted.
        assertEquals(2, rows.getAdapter().getCount() - rows.getHeaderViewsCount());
        assertEquals("C", text(row(rows, 1), R.id.list_item_habit_sign_name));

        // Long-pressing A and choosing order switches the home screen into sort mode.
        longPress(rows, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_habit_order_text).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_finish_order).getVisibility());
        assertEquals("长按排序", text(home, R.id.home_nav_title));
        drag(rows, 0, 1);  // moves A below C: swapItems, then habit/sort with A's new index 1
        assertEquals("C", text(row(rows, 0), R.id.list_item_habit_sign_name));
        // The new server order is polled for, since the sort request completes asynchronously.
        waitFor(() -> names(habits()).equals(Arrays.asList("C", "A")));

        // Finishing sort mode hides the button and restores the title.
        click(home, R.id.home_finish_order);
        assertEquals(View.GONE, home.findViewById(R.id.home_finish_order).getVisibility());
        assertEquals("我的习惯", text(home, R.id.home_nav_title));
    }

    @Test
    public void calendarShowsSignedDaysAndPagesMonths() throws Exception {
        loggedInUser("calendar");
        create("日历", 30);
        HabitRecordBean habit = habits().get(0);
        sign(habit);
        // The mood is added after the sign, so the detail list has content.
        save(cb -> HabitUtils.createHabitMood("第一天", habit.getHabitRecordId(), null, cb));

        HabitDetailActivity detail = openDetail(habit);
        ListView moods = detail.findViewById(R.id.habit_detail_list_view);
        // Waits until the adapter, headers included, reports three rows.
        waitFor(() -> moods.getAdapter().getCount() == 3);
        clickText(detail, "更多");
        latestPopup().getContentView().findViewById(R.id.habit_calendar_layout).performClick();
        // The calendar screen is started with startActivity, not for a result.
        Intent intent = nextStarted();
        assertEquals(HabitCalendarActivity.class.getName(), intent.getComponent().getClassName());
        HabitCalendarActivity calendar = start(HabitCalendarActivity.class, intent);
        View page = calendar.getWindow().getDecorView();

        Calendar shown = Calendar.getInstance();
        assertEquals(DAY.format(shown.getTime()), text(page, R.id.habit_detail_calendar_time_text));
        // One sign gives a count of one day.
        assertEquals("已经坚持签到1天,忘君再接再厉哦~", text(page, R.id.habit_detail_calendar_day_text));
        assertTrue(signedCircles(calendar) > 0);

        click(calendar, R.id.habit_detail_calendar_increment_layout);
        // The expected text is moved with Calendar.add, which clamps. For example, 31 January plus
        // one month is February 28 or 29, and the expected text carries that clamped day.
        shown.add(Calendar.MONTH, 1);
        assertEquals(DAY.format(shown.getTime()), text(page, R.id.habit_detail_calendar_time_text));
        // Next month has no signs, so no circles are drawn.
        assertEquals(0, signedCircles(calendar));

        click(calendar, R.id.habit_detail_calendar_decrement_layout);
        shown.add(Calendar.MONTH, -1);
        assertEquals(DAY.format(shown.getTime()), text(page, R.id.habit_detail_calendar_time_text));
        assertTrue(signedCircles(calendar) > 0);
    }

    @Test
    public void settingsSaveTargetProblemAndObtain() throws Exception {
        loggedInUser("settings");
        create("冥想", 10);
        HabitAddActivity settings = openSettings(start(HomeMainActivity.class, null));
        View page = settings.getWindow().getDecorView();
        assertEquals("设置习惯", text(page, R.id.habit_add_nav_title));
        assertEquals("10", text(page, R.id.habit_time_day_text));

        // With nothing signed yet, the settings picker starts at 1, so index 29 gives 30.
        pickDays(settings, 29);
        // Tapping the describe layout reveals the problem and obtain fields.
        click(settings, R.id.habit_add_describe_layout);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.habit_add_problem_layout).getVisibility());
        type(settings, R.id.habit_add_problem_edit_text, "坐不住");
        type(settings, R.id.habit_add_obtain_edit_text, "平静");
        click(settings, R.id.habit_add_nav_save);
        waitForToast("保存成功");
        assertTrue(settings.isFinishing());
        HabitRecordBean saved = habits().get(0);
        assertEquals(Arrays.asList(30, "坐不住", "平静"),
                Arrays.asList(saved.getTargetDay(), saved.getProblem(), saved.getObtain()));

        // A fresh home screen and settings page must show the saved values.
        HabitAddActivity again = openSettings(start(HomeMainActivity.class, null));
        page = again.getWindow().getDecorView();
        assertEquals("30", text(page, R.id.habit_time_day_text));
        assertEquals("坐不住", text(page, R.id.habit_add_problem_edit_text));
        assertEquals("平静", text(page, R.id.habit_add_obtain_edit_text));
    }

    @Test
    public void targetReachedDialogsLeadToSettings() throws Exception {
        loggedInUser("target");
        create("喝水", 1);
        create("拉伸", 1);
        List<HabitRecordBean> list = habits();
        HabitRecordBean reached = list.get(0);
        // Only the first habit is signed, so only it reaches its 1-day target.
        sign(reached);

        HabitDetailActivity detail = openDetail(reached);
        // Opening the reached habit shows a HabitRemindDialog straight away.
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof HabitRemindDialog && remind.isShowing());
        assertEquals("1天挑战已完成", text(remind.getWindow().getDecorView(), R.id.habit_remind_title));
        remind.findViewById(R.id.dialog_habit_finish_again).performClick();
        assertFalse(remind.isShowing());
        // Its "again" button starts the settings screen for this habit.
        assertOpensSettings(shadowOf(detail).getNextStartedActivityForResult().intent, reached);

        HabitRecordBean open = list.get(1);
        HabitDetailActivity second = openDetail(open);
        // The second habit has not reached its target, so no new dialog opens.
        assertSame(remind, ShadowDialog.getLatestDialog());
        ListView moods = second.findViewById(R.id.habit_detail_list_view);
        // Position 0 of the HeaderViewListAdapter is the detail header that holds the sign button.
        View header = ((HeaderViewListAdapter) moods.getAdapter()).getView(0, null, moods);
        header.findViewById(R.id.habit_detail_sign_button).performClick();
        waitFor(() -> header.findViewById(R.id.habit_detail_sign_progress_layout).getVisibility() == View.VISIBLE);
        // Advancing the main looper's clock runs the delayed work after the sign, which starts the
        // mood editor for a result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        IntentForResult toEditor = shadowOf(second).getNextStartedActivityForResult();
        HabitMoodEditorActivity editor = start(HabitMoodEditorActivity.class, toEditor.intent);
        type(editor, R.id.habit_mood_editor_edit_text, "第一天");
        click(editor, R.id.habit_mood_editor_nav_publish);
        waitFor(editor::isFinishing);

        // Handing back the editor's result makes the now-reached habit show HabitFinishDialog.
        shadowOf(second).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), null);
        Dialog finish = ShadowDialog.getLatestDialog();
        assertTrue(finish instanceof HabitFinishDialog && finish.isShowing());
        finish.findViewById(R.id.dialog_habit_finish_again).performClick();
        assertFalse(finish.isShowing());
        assertOpensSettings(shadowOf(second).getNextStartedActivityForResult().intent, open);
    }

    // ---- helpers ----

    private static void save(Consumer<SaveCallback> call) throws Exception {
        // One-element arrays let the callback lambda write results that the waiting code reads.
        EggException[] error = new EggException[1];
        boolean[] done = new boolean[1];
        call.accept((ok, e) -> {
            error[0] = e;
            done[0] = true;
        });
        waitFor(() -> done[0]);
        // The error's message, if any, becomes the failure text. The call passes only when no
        // error came back.
        assertNull(error[0] == null ? null : error[0].getMessage(), error[0]);
    }

    private static void create(String name, int days) throws Exception {
        save(cb -> HabitUtils.createHabitRecord(name, days, new Date(), cb));
    }

    private static void sign(HabitRecordBean habit) throws Exception {
        save(cb -> HabitUtils.signHabitRecord(habit, cb));
    }

    /** The current user's habits as the server lists them. */
    private static List<HabitRecordBean> habits() throws Exception {
        List<HabitRecordBean> habits = new ArrayList<>();
        boolean[] done = new boolean[1];
        // Only the list is used; the cursor and the error are ignored. The flag is set once the
        // callback has run.
        HabitUtils.queryHabitRecord((list, cursor, e) -> {
            habits.addAll(list);
            done[0] = true;
        });
        waitFor(() -> done[0]);
        return habits;
    }

    private static List<String> names(List<HabitRecordBean> habits) {
        List<String> names = new ArrayList<>();
        for (HabitRecordBean habit : habits) {
            names.add(habit.getName());
        }
        return names;
    }

    /**
     * Polls until the rows, header views excluded, reach count.
     */
    private static ListView waitForRows(HomeMainActivity home, int count) throws Exception {
        ListView rows = home.findViewById(R.id.home_main_list_view);
        waitFor(() -> rows.getAdapter().getCount() - rows.getHeaderViewsCount() == count);
        return rows;
    }

    /**
     * Index counts habit rows only; a fresh view is inflated with no convertView.
     */
    private static View row(ListView rows, int index) {
        return rows.getAdapter().getView(index + rows.getHeaderViewsCount(), null, rows);
    }

    private static void assertRow(ListView rows, int index, String name, String days, int color, int stateImage) {
        View row = row(rows, index);
        TextView nameView = row.findViewById(R.id.list_item_habit_sign_name);
        assertEquals(name, nameView.getText().toString());
        assertEquals(color, nameView.getCurrentTextColor());
        assertEquals(days, text(row, R.id.list_item_habit_sign_date));
        ImageView state = row.findViewById(R.id.list_item_habit_sign_state);
        // The image is checked by the resource id Robolectric recorded when the drawable was
        // created.
        assertEquals(stateImage, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static HabitAddSelectActivity openSelect(HabitAddActivity add) {
        click(add, R.id.habit_add_select_layout);
        // This uses peek, not get, so the recorded intent stays for finishSelect's
        // getNextStartedActivityForResult.
        return start(HabitAddSelectActivity.class, shadowOf(add).peekNextStartedActivityForResult().intent);
    }

    /** Taps "完成" on the select screen and hands its result back to the add screen. */
    private static void finishSelect(HabitAddActivity add, HabitAddSelectActivity select) {
        clickText(select, "完成");
        assertTrue(select.isFinishing());
        Intent request = shadowOf(add).getNextStartedActivityForResult().intent;
        // The select screen's result code and result intent are forwarded unchanged.
        shadowOf(add).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
    }

    /** Opens the target-day popup, turns the picker to the item at index and confirms. */
    private static void pickDays(HabitAddActivity add, int index) {
        click(add, R.id.habit_time_day_layout);
        PopupWindow days = latestPopup();
        assertTrue(days.isShowing());
        ((IOSPicker) days.getContentView().findViewById(R.id.ios_picker)).setSelectedIndex(index);
        days.getContentView().findViewById(R.id.habit_day_ok).performClick();
        assertFalse(days.isShowing());
    }

    /** Taps the cell of day on a 700 x 700 DatePickerView (a header row, then six week rows). */
    private static void tapDay(View picker, Calendar day) {
        // At 700 by 700 each cell is 100 pixels. Cells start one row down, below the header row.
        picker.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY));
        picker.layout(0, 0, 700, 700);
        Calendar first = (Calendar) day.clone();
        first.set(Calendar.DAY_OF_MONTH, 1);
        // Example: a 1st on a Tuesday (DAY_OF_WEEK 3) gives offset 2, so day 15 is cell 16. That
        // is column 2 and grid row 3, tapped at x 250, y 350.
        int cell = first.get(Calendar.DAY_OF_WEEK) - 1 + day.get(Calendar.DAY_OF_MONTH) - 1;
        float x = 100 * (cell % 7) + 50, y = 100 * (cell / 7 + 1) + 50;
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 10 ms apart, make a tap.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void longPress(ListView rows, int index) {
        int position = index + rows.getHeaderViewsCount();
        // The list's long-click listener is called directly, with the header-adjusted position and
        // its id.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row(rows, index), position, rows.getItemIdAtPosition(position));
    }

    /** Drags row from down past row to as a finger would: down, long press, moves, up. */
    private static void drag(DynamicListView rows, int from, int to) throws Exception {
        // Laying the list out at 480 by 1600 gives the child views positions to drag from.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 1600);
        View start = rows.getChildAt(from + rows.getHeaderViewsCount());
        float y = start.getTop() + start.getHeight() / 2f;
        // The finger ends (to - from + 0.5) row heights below the start row's centre. From 0 to 1
        // that is 1.5 rows down, past the middle of row 1.
        float end = y + (to - from + 0.5f) * start.getHeight();
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, y, 0));
        // The long press goes through the list's listener while the finger is still down.
        longPress(rows, from);
        // Ten move events each cover a tenth of the distance, and the main looper runs between
        // them.
        for (int step = 1; step <= 10; step++) {
            rows.dispatchTouchEvent(MotionEvent.obtain(0, 10 * step, MotionEvent.ACTION_MOVE, 20, y + (end - y) * step / 10, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        rows.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 20, end, 0));
        frames(500);
    }

    private static HabitDetailActivity openDetail(HabitRecordBean habit) {
        // The bean is registered under its id, as the detail screen looks it up there.
        GlobalDataUtils.getInstance().habitRecordMap.put(habit.getHabitRecordId(), new WeakReference<>(habit));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HabitDetailActivity.class);
        intent.putExtra(HabitDetailActivity.HABIT_RECORD_ID, habit.getHabitRecordId());
        return start(HabitDetailActivity.class, intent);
    }

    /** From the home list's first row to the detail screen, its menu and the settings entry. */
    private static HabitAddActivity openSettings(HomeMainActivity home) throws Exception {
        ListView rows = waitForRows(home, 1);
        // Clicks the first habit row after the header views, then advances the looper 200 ms
        // before reading the started intent.
        assertTrue(shadowOf(rows).performItemClick(rows.getHeaderViewsCount()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent toDetail = nextStarted();
        assertEquals(HabitDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        HabitDetailActivity detail = start(HabitDetailActivity.class, toDetail);
        clickText(detail, "更多");
        latestPopup().getContentView().findViewById(R.id.habit_setting_layout).performClick();
        Intent toSettings = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(HabitAddActivity.class.getName(), toSettings.getComponent().getClassName());
        return start(HabitAddActivity.class, toSettings);
    }

    private static void assertOpensSettings(Intent intent, HabitRecordBean habit) {
        assertEquals(HabitAddActivity.class.getName(), intent.getComponent().getClassName());
        HabitAddActivity settings = start(HabitAddActivity.class, intent);
        assertFalse(settings.isFinishing());
        assertEquals("设置习惯", text(settings, R.id.habit_add_nav_title));
        assertEquals(habit.getName(), text(settings, R.id.habit_add_select_text));
    }

    /** Circles the calendar draws: one (and a dot) per signed day in the shown month. */
    private static int signedCircles(HabitCalendarActivity calendar) {
        // Every circle drawn is counted, with dots included alongside the big circles.
        Canvas canvas = new Canvas(Bitmap.createBitmap(700, 700, Bitmap.Config.ARGB_8888));
        calendar.findViewById(R.id.habit_detail_calendar).draw(canvas);
        return shadowOf(canvas).getCirclePaintHistoryCount();
    }
}
