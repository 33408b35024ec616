/*
 * Checks that the logged-in user lasts beyond the in-memory cache. restart clears LoginUtils'
 * static currentUser by reflection, so the next getCurrentUser has to build the user again from
 * what was saved. The tests then check that log-out removes that saved copy. They also check that
 * updateCurrentUser writes server values into the same object, keeps the token, and saves them.
 */
package com.selbebex.eggshell;

import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.LoginUtils;

import org.junit.Test;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The logged-in user kept in a file: read back after a restart, gone after log-out, merged on update. */
public class SavedUserTest extends AppTestBase {

    /** Forgets the cached user, as a new process would. */
    private static void restart() throws Exception {
        // The field is private and static, so it is set to null with a null target object.
        Field field = LoginUtils.class.getDeclaredField("currentUser");
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void loginIsKeptAcrossRestartUntilLogOut() throws Exception {
        UserBean user = registerUser(newPhone(), "secret1");
        restart();
        UserBean read = LoginUtils.getCurrentUser();
        // Not the same object but the same uid, so the user was read back from storage rather than
        // kept in memory.
        assertNotSame(user, read);
        assertEquals(user.getUid(), read.getUid());
        // The restored user can still make an authenticated request: the habit query returns a
        // list and no error.
        ReplyCodesTest.Reply habits = ReplyCodesTest.await(r -> HabitUtils.queryHabitRecord((list, cursor, e) -> r.set(list, e)));
        assertNull(habits.error);
        assertNotNull(habits.value);

        LoginUtils.logOut();
        assertNull(LoginUtils.getCurrentUser());
        restart();
        // Still null after restart, so log-out also removed the saved copy and did not just clear
        // the cache.
        assertNull(LoginUtils.getCurrentUser());
    }

    @Test
    public void updateCurrentUserMergesAndSavesServerValues() throws Exception {
        UserBean user = registerUser(newPhone(), "secret1");
        String token = user.getToken();
        assertFalse(user.isCompleted());
        ReplyCodesTest.await(r -> LoginUtils.perfectUserInfo("Nick", null, "about me", r::set));
        // perfectUserInfo does not change the local user: its nickname stays empty until
        // updateCurrentUser fetches the server's values.
        assertEquals("", user.getNickname());

        ReplyCodesTest.Reply update = ReplyCodesTest.await(r -> LoginUtils.updateCurrentUser(r::set));
        assertEquals(Boolean.TRUE, update.value);
        // The update merges into the existing instance instead of replacing it, so references held
        // elsewhere see the new values.
        assertSame(user, LoginUtils.getCurrentUser());
        assertEquals("Nick", user.getNickname());
        assertEquals("about me", user.getIntro());
        assertTrue(user.isCompleted());
        // The token survives the merge even though the update brings new profile fields.
        assertEquals(token, user.getToken());

        restart();
        assertEquals("Nick", LoginUtils.getCurrentUser().getNickname());
        assertTrue(LoginUtils.getCurrentUser().isCompleted());
    }
}
