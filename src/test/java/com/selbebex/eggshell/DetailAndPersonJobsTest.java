package com.selbebex.eggshell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobileim.FeedbackActivity;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.PictureBrowserActivity;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.LoginUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Habit detail and moods, pictures, supervision, person centre, back keys. */
public class DetailAndPersonJobsTest extends AppTestBase {

    @Test
    public void signWriteMoodWithPicturesFoldAndCancel() throws Exception {
        HabitDetailActivity detail = openDetail("读书" + newPhone());
        ListView list = detail.findViewById(R.id.habit_detail_list_view);
        // List rows only exist as children after a measure and layout pass, so this is forced
        // before any getChildAt.
        layout(list);
        assertEquals("0", text(detail, R.id.habit_detail_all_day));
        // Two squares of different size and colour give different PNG bytes, so each fetched
        // picture can be matched to its slot.
        byte[] one = png(4, Color.RED), two = png(6, Color.BLUE);

        ShadowActivity.IntentForResult editorIntent = sign(detail);
        HabitMoodEditorActivity editor = publish(editorIntent.intent, "今天读了十页", one, two);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        layout(list);
        // One sign moves the total, month and streak counters from 0 to 1 together.
        assertEquals("1", text(detail, R.id.habit_detail_all_day));
        assertEquals("1", text(detail, R.id.habit_detail_month_day));
        assertEquals("1", text(detail, R.id.habit_detail_continuity_day));

        String habitId = editorIntent.intent.getStringExtra("habit_record_id");
        HabitMoodBean mood = moods(habitId).get(0);
        assertEquals("今天读了十页", mood.getContent());
        // The server serves back exactly the uploaded bytes, in the order the pictures were
        // picked.
        assertArrayEquals(one, fetch(mood.getImageList().get(0)));
        assertArrayEquals(two, fetch(mood.getImageList().get(1)));

        // The editor's result is handed back by hand. The detail then reloads, reaching three
        // rows: row 1 holds the month's fold button and row 2 the new mood.
        shadowOf(detail).receiveResult(editorIntent.intent, Activity.RESULT_OK, null);
        waitFor(() -> list.getAdapter().getCount() == 3);
        layout(list);
        assertEquals("今天读了十页", ((TextView) list.getChildAt(2).findViewById(R.id.list_item_mood_text)).getText().toString());

        // Folding drops the mood row, so the count falls from 3 to 2 and the button reads "展开". A
        // second tap restores 3 without a new layout, since only the adapter count is read.
        list.getChildAt(1).findViewById(R.id.habit_mood_month_button_layout).performClick();
        layout(list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("展开", ((TextView) list.getChildAt(1).findViewById(R.id.habit_mood_month_button)).getText().toString());
        list.getChildAt(1).findViewById(R.id.habit_mood_month_button_layout).performClick();
        assertEquals(3, list.getAdapter().getCount());

        // Confirming the dialog cancels today's sign. The wait covers both the counter back at 0
        // and the mood row gone; the server then holds no mood and the habit is unsigned for
        // today.
        click(detail, R.id.habit_detail_sign_progress_layout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "0".equals(text(detail, R.id.habit_detail_all_day)) && list.getAdapter().getCount() == 2);
        assertTrue(moods(habitId).isEmpty());
        assertFalse(habits().get(0).isSignToday());
    }

    @Test
    public void moodPictureOpensBrowserThatFlingsAndCloses() throws Exception {
        HabitDetailActivity detail = openDetail("跑步" + newPhone());
        ShadowActivity.IntentForResult editorIntent = sign(detail);
        publish(editorIntent.intent, "五公里", png(4, Color.RED), png(6, Color.GREEN));
        shadowOf(detail).receiveResult(editorIntent.intent, Activity.RESULT_OK, null);
        ListView list = detail.findViewById(R.id.habit_detail_list_view);
        waitFor(() -> list.getAdapter().getCount() == 3);
        layout(list);

        // Tapping the first picture opens the browser with the mood's whole URL list and index 0.
        assertTrue(list.getChildAt(2).findViewById(R.id.list_item_mood_picture_1).performClick());
        Intent intent = nextStarted();
        assertEquals(PictureBrowserActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> urls = intent.getStringArrayListExtra("url_array");
        assertEquals(moods(editorIntent.intent.getStringExtra("habit_record_id")).get(0).getImageList(), urls);
        assertEquals(0, intent.getIntExtra("index_selected", -1));

        PictureBrowserActivity browser = start(PictureBrowserActivity.class, intent);
        ImageView image = browser.findViewById(R.id.picture_browser_image);
        // The picture loads in the background, so the test waits for a drawable before reading the
        // index text.
        waitFor(() -> image.getDrawable() != null);
        assertEquals("1/2", text(browser, R.id.picture_browser_index_text));
        // 400 to 40 is a leftward fling that moves from 1/2 to 2/2. 200 to 200 never moves, so it
        // counts as a tap and closes the browser.
        swipe(browser, 400, 40);
        assertEquals("2/2", text(browser, R.id.picture_browser_index_text));
        swipe(browser, 200, 200);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void supervisionPageLoadsAndShares() throws Exception {
        String name = "早起" + newPhone();
        HabitDetailActivity detail = openDetail(name);
        // "更多" has no id and is found by its text; the menu it opens is the app's latest
        // PopupWindow.
        clickText(detail, "更多");
        PopupWindow menu = shadowOf(detail.getApplication()).getLatestPopupWindow();
        assertTrue(menu.getContentView().findViewById(R.id.habit_supervisor_add_layout).performClick());
        Intent intent = nextStarted();
        assertEquals(HabitMySupervisorActivity.class.getName(), intent.getComponent().getClassName());

        HabitMySupervisorActivity supervisor = start(HabitMySupervisorActivity.class, intent);
        // The page address is the server base plus the habit id. Its served HTML contains the
        // habit's name, so the page belongs to this habit.
        String url = server.baseUrl() + "/supervisor/" + intent.getStringExtra("habit_record_id");
        assertEquals(url, shadowOf((WebView) supervisor.findViewById(R.id.web_web_view)).getLastLoadedUrl());
        assertTrue(new String(fetch(url), "UTF-8").contains(name));

        clickText(supervisor, "分享");
        // The Wechat entry of the share dialog must share the same page address.
        assertEquals(url, share(Wechat.NAME).getUrl());
    }

    @Test
    public void personCentreRows() throws Exception {
        loggedInUser("t4");
        ActivityController<HomeMainActivity> controller = Robolectric.buildActivity(HomeMainActivity.class).setup();
        HomeMainActivity home = controller.get();
        String discuss = server.baseUrl() + "/discuss";
        // The discussion row opens whatever feedbackUrl home has saved in the "shared"
        // preferences, so the test waits for home to store the server's value first.
        waitFor(() -> discuss.equals(home.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("feedbackUrl", null)));
        click(home, R.id.home_nav_person_button);
        ListView rows = home.findViewById(R.id.person_center_list_view);
        assertEquals(View.VISIBLE, rows.getVisibility());
        layout(rows);

        // The rows are reached by position: 1 is the discussion page, 2 the market rating link, 3
        // the QQ share, 4 feedback, 5 a ComSubmitDialog and 6 log out, as the asserts below show.
        rows.getChildAt(1).performClick();
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        WebActivity page = start(WebActivity.class, web);
        assertEquals(discuss, shadowOf((WebView) page.findViewById(R.id.web_web_view)).getLastLoadedUrl());
        assertTrue(new String(fetch(discuss), "UTF-8").contains("讨论区"));

        rows.getChildAt(2).performClick();
        Intent rate = nextStarted();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=com.selbebex.eggshell", rate.getDataString());

        rows.getChildAt(3).performClick();
        assertTrue(share(QQ.NAME).getTitleUrl().contains("pkgname=com.selbebex.eggshell"));

        rows.getChildAt(4).performClick();
        assertStarted(FeedbackActivity.class);

        rows.getChildAt(5).performClick();
        Dialog check = ShadowDialog.getLatestDialog();
        assertTrue(check instanceof ComSubmitDialog && check.isShowing());
        check.dismiss();

        rows.getChildAt(6).performClick();
        // The neutral button confirms log out. Home then restarts itself with an Intent, and
        // delivering it through newIntent makes home open the welcome screen and finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        waitFor(() -> LoginUtils.getCurrentUser() == null);
        Intent again = nextStarted();
        assertEquals(HomeMainActivity.class.getName(), again.getComponent().getClassName());
        controller.newIntent(again);
        assertStarted(LoginWelcomeActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backLeavesSortThenPersonCentreThenExitsOnSecondPress() throws Exception {
        loggedInUser("t4");
        newHabit("喝水" + newPhone());
        HomeMainActivity home = start(HomeMainActivity.class, null);
        ListView list = home.findViewById(R.id.home_main_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        layout(list);
        // A long press on the habit row opens a dialog whose order entry switches home into sort
        // mode, marked by home_finish_order showing.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_habit_order_text).performClick();
        assertEquals(View.VISIBLE, home.findViewById(R.id.home_finish_order).getVisibility());

        // Back is handled in layers. The first press only leaves sort mode, the next leaves the
        // person centre, and only then does a press show the exit toast.
        back(home);
        assertEquals(View.GONE, home.findViewById(R.id.home_finish_order).getVisibility());
        assertEquals("我的习惯", text(home, R.id.home_nav_title));

        click(home, R.id.home_nav_person_button);
        assertEquals("个人中心", text(home, R.id.home_nav_title));
        // Half a second of clock on each side of the back press lets the timed page change settle
        // before the title and list visibility are read.
        frames(500);
        back(home);
        frames(500);
        assertEquals("我的习惯", text(home, R.id.home_nav_title));
        assertEquals(View.GONE, home.findViewById(R.id.person_center_list_view).getVisibility());
        assertFalse(home.isFinishing());

        // The first back on the habit list only shows the toast; the second press finishes the
        // activity.
        back(home);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    // ---- helpers ----

    /** A logged-in user with one new habit, opened from the home list as the user does. */
    private static HabitDetailActivity openDetail(String habitName) throws Exception {
        // With one habit the home list shows two rows, and row 1 is the habit opened below.
        loggedInUser("t4");
        newHabit(habitName);
        HomeMainActivity home = start(HomeMainActivity.class, null);
        ListView list = home.findViewById(R.id.home_main_list_view);
        waitFor(() -> list.getAdapter().getCount() == 2);
        layout(list);
        shadowOf(list).performItemClick(1);
        // The detail Intent is read only after 200 ms of clock have run, giving the app time to
        // start it.
        frames(200);
        Intent intent = nextStarted();
        assertEquals(HabitDetailActivity.class.getName(), intent.getComponent().getClassName());
        HabitDetailActivity detail = start(HabitDetailActivity.class, intent);
        assertEquals(habitName, text(detail, R.id.habit_detail_name));
        return detail;
    }

    /** Taps the sign button and returns the mood editor the detail opens after its animation. */
    private static ShadowActivity.IntentForResult sign(HabitDetailActivity detail) throws Exception {
        layout(detail.findViewById(R.id.habit_detail_list_view));
        click(detail, R.id.habit_detail_sign_button);
        // A total of "1" shows the server accepted the sign. The editor only starts once the clock
        // has then run past the animation.
        waitFor(() -> "1".equals(text(detail, R.id.habit_detail_all_day)));
        frames(1500);
        ShadowActivity.IntentForResult next = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(HabitMoodEditorActivity.class.getName(), next.intent.getComponent().getClassName());
        assertNotNull(next.intent.getStringExtra("habit_record_id"));
        return next;
    }

    /** In the editor: types text, picks the pictures from the album, publishes and waits for it to close. */
    private static HabitMoodEditorActivity publish(Intent intent, String text, byte[]... pictures) throws Exception {
        HabitMoodEditorActivity editor = start(HabitMoodEditorActivity.class, intent);
        type(editor, R.id.habit_mood_editor_edit_text, text);
        for (int i = 0; i < pictures.length; i++) {
            // Each picture gets its own content URI, made unique with newPhone, and the shadow
            // resolver serves the given bytes for it.
            Uri uri = Uri.parse("content://media/external/images/media/" + newPhone());
            shadowOf(editor.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(pictures[i]));
            click(editor, R.id.habit_mood_editor_add_picture);
            Intent pick = shadowOf(editor).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // The album pick is answered by hand as if the user chose this URI.
            shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        }
        // This expects the second picture slot to be shown, so publish only passes with at least
        // two pictures; every call here passes two.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.habit_mood_editor_picture_2).getVisibility());
        click(editor, R.id.habit_mood_editor_nav_publish);
        waitFor(editor::isFinishing);
        return editor;
    }

    private static void newHabit(String name) throws Exception {
        // A Boolean left null means no answer yet, which keeps waiting apart from a reply of
        // false.
        Boolean[] done = new Boolean[1];
        HabitUtils.createHabitRecord(name, 30, new Date(), (ok, e) -> done[0] = ok);
        waitFor(() -> done[0] != null);
        assertTrue(done[0]);
    }

    private static List<HabitRecordBean> habits() throws Exception {
        List<?>[] result = new List<?>[1];
        HabitUtils.queryHabitRecord((objects, cursor, e) -> result[0] = objects);
        waitFor(() -> result[0] != null);
        // The query callback hands back an untyped list, cast here to the bean type the tests
        // read.
        return (List<HabitRecordBean>) result[0];
    }

    private static List<HabitMoodBean> moods(String habitId) throws Exception {
        List<?>[] result = new List<?>[1];
        HabitUtils.queryMoodHabitMoodRecord(habitId, (objects, cursor, e) -> result[0] = objects);
        waitFor(() -> result[0] != null);
        return (List<HabitMoodBean>) result[0];
    }

    /** Picks the platform in the open share dialog and returns what it shared. */
    private static Platform.ShareParams share(String platform) {
        // The dialog item is found by its label, which must equal the platform's NAME. ShareSDK
        // then reports the last parameters that platform was asked to share.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(items.indexOf(platform));
        return ShareSDK.getPlatform(platform).getLastShareParams();
    }

    private static byte[] png(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG at quality 100 is lossless, so the same size and colour always give the same bytes
        // to compare later.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private static void layout(View view) {
        // A fixed 480 by 4000 pass is tall enough to lay out every row these tests read.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 4000);
    }

    /** A touch from x1 to x2 on the screen: a fling when far apart, a tap when the same. */
    private static void swipe(Activity activity, float x1, float x2) {
        // All events share down time t. The three moves fall at a quarter, half and three quarters
        // of the way, 10 ms apart, and UP comes at 40 ms. For 400 to 40 the moves are at 310, 220
        // and 130, and UP at 40.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 300, 0));
        for (int i = 1; i <= 3; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 4, 300, 0));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 300, 0));
    }

    private static void back(Activity activity) {
        // Only ACTION_DOWN is sent, and the screens act on it alone; no ACTION_UP follows.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }
}
