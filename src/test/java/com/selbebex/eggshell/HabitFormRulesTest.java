/*
 * Checks HabitAddActivity's day field and save checks, and builds three pickers directly. The day
 * popup is shared state: openDays clicks the day layout, stores the latest PopupWindow in popup
 * and returns its IOSPicker, and closeWith must follow it to press a button and confirm the popup
 * closed. In create mode, picker index i means i + 1 days. In modify mode the list starts one past
 * the signed count, so for 12 signed days index 0 gives 13 and index 287 gives 300.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gardelia.iosnumberpicker.IOSPicker;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.DateTimePickerSystemDialog;
import com.selbebex.eggshell.dialog.HabitDayDialog;
import com.selbebex.eggshell.support.SheetPopupWindow;
import com.selbebex.eggshell.utils.GlobalDataUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** HabitAddActivity's checks before saving, the day values its HabitDayPopupWindow offers, and the other pickers. */
public class HabitFormRulesTest extends AppTestBase {

    /**
     * Set by openDays and read by closeWith, so each closeWith needs an openDays before it.
     */
    private PopupWindow popup;

    private IOSPicker openDays(Activity activity) {
        click(activity, R.id.habit_time_day_layout);
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(R.id.ios_picker);
    }

    private void closeWith(int buttonId) {
        assertTrue(popup.getContentView().findViewById(buttonId).performClick());
        assertFalse(popup.isShowing());
    }

    /** The chosen item is drawn, at a finite baseline inside the picker's shaded centre band. */
    private static void assertCentredItemDrawn(IOSPicker picker, String item) {
        // Both the scroll position and the drawn output are read from the same picker state.
        frames(16);
        Canvas canvas = new Canvas(Bitmap.createBitmap(picker.getWidth(), picker.getHeight(), Bitmap.Config.ARGB_8888));
        picker.computeScroll(); // as its parent does before drawing it
        picker.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            if (drawn.getDrawnTextEvent(i).text.equals(item)) {
                float y = drawn.getDrawnTextEvent(i).y;
                // The baseline must lie between 40% and 60% of the picker's height. For a height
                // of 500 that means 200 < y < 300. The first text equal to item decides the
                // result.
                assertTrue(item + " drawn at " + y, y > 0.4f * picker.getHeight() && y < 0.6f * picker.getHeight());
                return;
            }
        }
        fail(item + " is not drawn");
    }

    private static String days(Activity activity) {
        return ((TextView) activity.findViewById(R.id.habit_time_day_text)).getText().toString();
    }

    @Test
    public void pickersNotReachedFromAStartBuildTheirContent() {
        Activity activity = start(Activity.class, null);
        String[] picked = new String[1];
        // Turning to index 1 must hand "6天" to the listener; the array lets the lambda pass the
        // item out.
        HabitDayDialog days = new HabitDayDialog(activity, true, null, 5, 30);
        days.setOnIOSPickerListener((index, item) -> picked[0] = item);
        ((IOSPicker) days.findViewById(R.id.ios_picker)).setSelectedIndex(1);
        assertEquals("6天", picked[0]);

        assertNotNull(new DateTimePickerSystemDialog(activity).findViewById(R.id.datepicker));

        SheetPopupWindow sheet = new SheetPopupWindow(activity);
        sheet.setItems(new CharSequence[]{"删除"}, (window, item) -> { });
        sheet.setCancelItem("取消");
        sheet.buildViews();
        ViewGroup sheetView = (ViewGroup) sheet.getContentView();
        // The item row and the cancel row must not share one background object.
        assertNotSame(sheetView.getChildAt(0).getBackground(), sheetView.getChildAt(1).getBackground());
    }

    @Test
    public void createNeedsAHabitAndOneTo300Days() {
        // There is no TYPE extra here, so the screen runs in create mode.
        HabitAddActivity activity = start(HabitAddActivity.class, new Intent(RuntimeEnvironment.getApplication(), HabitAddActivity.class));
        click(activity, R.id.habit_add_nav_save);
        assertEquals("请选择一个习惯", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.habit_add_select_layout);
        // The select screen is only recorded, not run; the test returns a name straight away as
        // its result.
        Intent select = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(select, Activity.RESULT_OK, new Intent().putExtra(HabitAddSelectActivity.HABIT_NAME, "跑步"));
        click(activity, R.id.habit_add_nav_save);
        assertEquals("请输入挑战天数", ShadowToast.getTextOfLatestToast());

        openDays(activity);
        closeWith(R.id.habit_day_ok);
        // Confirming without turning the picker gives the first item, 1 day. Index 299 then gives
        // 300.
        assertEquals("1", days(activity));
        openDays(activity).setSelectedIndex(299);
        closeWith(R.id.habit_day_ok);
        assertEquals("300", days(activity));
        openDays(activity).setSelectedIndex(4);
        // Closing with the close button leaves the field at 300, even though the picker was turned
        // to index 4.
        closeWith(R.id.habit_day_close);
        assertEquals("300", days(activity));

        // The checks pass: the save reaches HabitUtils, which refuses as nobody is logged in.
        click(activity, R.id.habit_add_nav_save);
        assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void modifyKeepsNameAndStartAndOffersDaysBeyondThoseDone() {
        // This habit has 12 signed days out of a target of 21.
        HabitRecordBean habit = new HabitRecordBean(JSON.parseObject("{\"habit_id\":\"m1\",\"name\":\"早起\","
                + "\"start_at\":\"2024-01-02\",\"target_day\":21,\"signed_count\":12}"));
        GlobalDataUtils.getInstance().habitRecordMap.put("m1", new WeakReference<>(habit));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HabitAddActivity.class)
                .putExtra(HabitAddActivity.TYPE, HabitAddActivity.TYPE_MODIFY);
        // The copy made by new Intent(intent) gets the unknown id "none", and that screen
        // finishes. The original intent still gets "m1" below.
        assertTrue(start(HabitAddActivity.class, new Intent(intent).putExtra(HabitAddActivity.HABIT_RECORD_ID, "none")).isFinishing());

        HabitAddActivity activity = start(HabitAddActivity.class, intent.putExtra(HabitAddActivity.HABIT_RECORD_ID, "m1"));
        assertFalse(activity.findViewById(R.id.habit_add_select_layout).isClickable());
        assertFalse(activity.findViewById(R.id.habit_time_start_layout).isClickable());
        assertEquals("2024-01-02", ((TextView) activity.findViewById(R.id.habit_time_start_text)).getText().toString());
        assertEquals("21", days(activity));

        // The picker opens on the current target, so "21天" must be drawn in its centre band.
        assertCentredItemDrawn(openDays(activity), "21天");
        closeWith(R.id.habit_day_ok);
        assertEquals("21", days(activity));
        IOSPicker picker = openDays(activity);
        picker.setSelectedIndex(0);
        closeWith(R.id.habit_day_ok);
        // In modify mode index 0 is signed_count + 1 = 13, so index 287 gives 13 + 287 = 300.
        assertEquals("13", days(activity));
        openDays(activity).setSelectedIndex(287);
        closeWith(R.id.habit_day_ok);
        assertEquals("300", days(activity));
        assertEquals("m1", habit.getHabitRecordId());
    }
}
