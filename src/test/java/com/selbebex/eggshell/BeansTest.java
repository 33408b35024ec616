/*
 * Checks two bean behaviours on JSON parsed with fastjson, without the server or any screen. A
 * habit record and a user are built from a full reply and then given a partial one through
 * updateData, and the asserts show which fields change. Several moods go into one MoodMonthBean to
 * check the order it keeps them in and the count it reports while folded and unfolded.
 */
package com.selbebex.eggshell;

import com.alibaba.fastjson.JSON;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.bean.MoodMonthBean;
import com.selbebex.eggshell.bean.UserBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Partial updates of the beans and the order and folding of a month of moods. */
public class BeansTest {

    @Test
    public void partialRepliesKeepWhatTheyLeaveOut() {
        HabitRecordBean habit = new HabitRecordBean(JSON.parseObject("{\"habit_id\":\"7\",\"name\":\"跑步\","
                + "\"start_at\":\"2024-03-01\",\"target_day\":21,\"today_sign\":false,\"signed_count\":5,"
                + "\"month_signed_count\":3,\"continuity_count\":2,\"problem\":\"p\",\"obtain\":\"o\"}"));
        Date start = habit.getStartDate();
        // month_signed_count arrives as "" and continuity_count as null, yet the asserts below
        // still expect 3 and 2. So empty and null values are treated like the keys the reply
        // leaves out entirely, such as name and obtain.
        habit.updateData(JSON.parseObject("{\"today_sign\":true,\"signed_count\":6,\"month_signed_count\":\"\","
                + "\"continuity_count\":null,\"problem\":\"new\"}"));
        assertEquals("7", habit.getHabitRecordId());
        assertEquals("跑步", habit.getName());
        // Compared with the Date read before the update, so a reply without start_at must leave
        // the same date in place.
        assertEquals(start, habit.getStartDate());
        assertEquals(21, habit.getTargetDay());
        assertTrue(habit.isSignToday());
        assertEquals(6, habit.getFinishDay());
        assertEquals(3, habit.getMonthCount());
        assertEquals(2, habit.getContinuityCount());
        assertEquals("new", habit.getProblem());
        assertEquals("o", habit.getObtain());

        // The JSON carries no has_img or imgs keys, and the bean must still report no image and
        // return an empty list, not null.
        HabitMoodBean plain = new HabitMoodBean(JSON.parseObject("{\"num\":2,\"created_at\":\"2024-03-02\",\"content\":\"c\"}"));
        assertFalse(plain.isHasImage());
        assertTrue(plain.getImageList().isEmpty());

        UserBean user = new UserBean(JSON.parseObject("{\"uid\":\"1\",\"token\":\"t\",\"nickname\":\"A\","
                + "\"avatar\":\"http://a\",\"intro\":\"i\",\"is_completed\":true,\"phone_state\":true}"));
        user.updateData(JSON.parseObject("{\"nickname\":\"B\",\"is_completed\":false}"));
        assertEquals("t", user.getToken());
        assertEquals("B", user.getNickname());
        assertEquals("http://a", user.getAvatar());
        assertEquals("i", user.getIntro());
        assertFalse(user.isCompleted());
        assertTrue(user.isPhoneVerified());
    }

    /**
     * Time and content are pasted into the JSON unescaped, so callers must pass text without
     * quotes or backslashes.
     */
    private static HabitMoodBean mood(String time, String content) {
        return new HabitMoodBean(JSON.parseObject("{\"num\":1,\"created_at\":\"" + time + "\",\"content\":\""
                + content + "\",\"has_img\":false,\"imgs\":[]}"));
    }

    @Test
    public void monthKeepsNewestFirstAndHidesMoodsWhileFolded() {
        HabitMoodBean first = mood("2024-05-03 08:00:00", "3");
        // The month is keyed by the first mood's date and starts folded, as the count of 0 below
        // shows.
        MoodMonthBean month = new MoodMonthBean(first.getFinishDate());
        month.addHabitMoodBean(first);
        month.addHabitMoodBean(mood("2024-05-10 08:00:00", "10"));
        month.addHabitMoodBean(mood("2024-05-05 08:00:00", "5"));
        // Same timestamp as "10", yet it is expected first, so on a tie the mood added later goes
        // ahead of the earlier one.
        month.addHabitMoodBean(mood("2024-05-10 08:00:00", "10 again"));
        List<String> order = new ArrayList<>();
        for (HabitMoodBean bean : month.getHabitMoodBeanList()) {
            order.add(bean.getContent());
        }
        assertEquals(Arrays.asList("10 again", "10", "5", "3"), order);
        assertEquals(0, month.getMoodCount());
        // isFolded is a public field; unfolding it makes the count report all four moods.
        month.isFolded = false;
        assertEquals(4, month.getMoodCount());
    }
}
