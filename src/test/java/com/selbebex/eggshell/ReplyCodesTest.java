/*
 * Checks how the app's util methods turn server replies and failures into the EggException texts
 * their callbacks receive. Each check goes through await, which wraps a util call, passes a
 * Reply's set method as its callback and waits until that callback has run. Some tests point
 * OKHttpUtils.url at the local server from fakeApi, rewriting its one-element answer array between
 * calls so that each call sees a different body. The last test answers without any server: with
 * nobody logged in, after a log-out, and with the endpoint on a closed port.
 */
package com.selbebex.eggshell;

import com.alibaba.fastjson.JSON;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.CommonUtils;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.ImageUploadUtil;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.OKHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.function.Consumer;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The reply-code mapping every util shares: server texts, fixed texts, network failure, no user. */
public class ReplyCodesTest extends AppTestBase {

    /** What a util's callback received. */
    static class Reply {
        /**
         * Holds whatever the callback passed, so the test can assert on it once the async call has
         * finished; for a failed call value is null or Boolean.FALSE, depending on the util.
         */
        Object value;
        EggException error;
        boolean done;

        /**
         * Sets done last, so the wait condition only turns true after value and error are both
         * stored.
         */
        void set(Object value, EggException error) {
            this.value = value;
            this.error = error;
            done = true;
        }
    }

    /**
     * Starts the call, then hands waitFor the condition on done; calls that answer at once return
     * without waiting.
     */
    static Reply await(Consumer<Reply> call) throws Exception {
        Reply reply = new Reply();
        call.accept(reply);
        waitFor(() -> reply.done);
        return reply;
    }

    /** A loopback server answering every call with json.get(), made the app's endpoint. */
    static HttpServer fakeApi(Supplier<String> json) throws IOException {
        // Port 0 lets the system choose a free port, read back below through getAddress.
        HttpServer fake = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fake.createContext("/", ex -> {
            // Reads the request body before replying.
            ex.getRequestBody().readAllBytes();
            byte[] body = json.get().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // Sends the exact byte length of the UTF-8 body, not the character count, because
            // Chinese text takes more than one byte per character.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        fake.start();
        // Changes the endpoint the app uses, so every later request in the test goes to this
        // server until the URL is set again; the caller must stop the returned server itself.
        OKHttpUtils.url = "http://127.0.0.1:" + fake.getAddress().getPort() + "/api";
        return fake;
    }

    /**
     * Reads the private code field by reflection, because the tests compare the numeric code as
     * well as the message.
     */
    private static int code(EggException e) throws Exception {
        Field field = EggException.class.getDeclaredField("code");
        field.setAccessible(true);
        return field.getInt(e);
    }

    @Test
    public void standInRefusalsReachTheCaller() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1");
        // The phone was registered with secret1, so logging in with wrong1 must fail with the
        // server's text and no user.
        Reply login = await(r -> LoginUtils.loginWithPhoneNumber(phone, "wrong1", r::set));
        assertNull(login.value);
        assertEquals("密码错误", login.error.getMessage());

        // A name that is only a space is refused and reported as Boolean.FALSE plus an error, not
        // as null.
        Reply blank = await(r -> HabitUtils.createHabitRecord(" ", 21, new Date(), r::set));
        assertEquals(Boolean.FALSE, blank.value);
        assertEquals("参数错误", blank.error.getMessage());

        // Replaces only the token of the logged-in user, so the next request is sent with a token
        // the server does not accept.
        LoginUtils.getCurrentUser().updateData(JSON.parseObject("{\"token\":\"stale\"}"));
        Reply token = await(r -> ImageUploadUtil.queryUploadToken(r::set));
        assertNull(token.value);
        assertEquals("token失效", token.error.getMessage());
    }

    @Test
    public void otherCodesGetFixedTexts() throws Exception {
        registerUser(newPhone(), "secret1");
        // A one-element array lets the handler lambda see later answers, because a local it
        // captures must be effectively final.
        String[] answer = {"{\"code\":40001,\"msg\":\"维护中\",\"data\":{}}"};
        HttpServer fake = fakeApi(() -> answer[0]);
        try {
            // With code 40001 the server's own msg reaches the caller unchanged.
            assertEquals("维护中", await(r -> CommonUtils.queryFeedbackUrl(r::set)).error.getMessage());

            // With code 40002 the msg "x" is ignored and a fixed text is given instead.
            answer[0] = "{\"code\":40002,\"msg\":\"x\",\"data\":{}}";
            assertEquals("参数错误", await(r -> ImageUploadUtil.queryUploadToken(r::set)).error.getMessage());

            // The data holds a valid cursor and list, so the unknown-error result comes from the
            // code 50000 alone and not from the data's shape.
            answer[0] = "{\"code\":50000,\"msg\":\"x\",\"data\":{\"cursor\":0,\"list\":[]}}";
            Reply feedback = await(r -> CommonUtils.queryFeedbackUrl(r::set));
            assertNull(feedback.value);
            assertEquals("未知错误", feedback.error.getMessage());
            assertEquals(4000, code(feedback.error));
            Object before = LoginUtils.getCurrentUser();
            Reply qq = await(r -> LoginUtils.loginWithThirdPlatform(LoginUtils.PLATFORM_QQ, "qq1", null, null, r::set));
            assertEquals("未知错误", qq.error.getMessage());
            assertEquals(4000, code(qq.error));
            // A failed third-party login must leave the already logged-in user object in place.
            assertSame(before, LoginUtils.getCurrentUser());
            Reply habits = await(r -> HabitUtils.queryHabitRecord((list, cursor, e) -> r.set(list, e)));
            assertNull(habits.value);
            assertEquals("未知错误", habits.error.getMessage());
            // The habit query reports 40000 where the two calls above report 4000, and the
            // assertions keep each number as it is.
            assertEquals(40000, code(habits.error));
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void errorsWithoutDataAndBodiesThatAreNotJsonReachTheCaller() throws Exception {
        registerUser(newPhone(), "secret1");
        // The body has no data field at all, yet every util tested here still maps code 40003 to
        // the token text.
        String[] answer = {"{\"code\":40003,\"msg\":\"x\"}"};
        HttpServer fake = fakeApi(() -> answer[0]);
        try {
            assertEquals("token失效", await(r -> CommonUtils.queryFeedbackUrl(r::set)).error.getMessage());
            assertEquals("token失效", await(r -> ImageUploadUtil.queryUploadToken(r::set)).error.getMessage());
            assertEquals("token失效", await(r -> HabitUtils.queryHabitRecord((list, cursor, e) -> r.set(list, e))).error.getMessage());
            assertEquals("token失效", await(r -> HabitUtils.queryMoodHabitMoodRecord("1", (list, cursor, e) -> r.set(list, e))).error.getMessage());
            HabitRecordBean habit = new HabitRecordBean(JSON.parseObject("{\"habit_id\":\"1\",\"signed_count\":3}"));
            assertEquals("token失效", await(r -> HabitUtils.signHabitRecord(habit, r::set)).error.getMessage());
            // The failed sign-in must leave the habit's count from signed_count untouched: it was
            // 3 before the call and is still 3.
            assertEquals(3, habit.getFinishDay());

            // An HTML page and, below, an empty body both give the network text, the same one as
            // for a refused connection.
            answer[0] = "<html>502 Bad Gateway</html>";
            assertEquals("当前网络状况不佳", await(r -> LoginUtils.loginWithPhoneNumber(newPhone(), "secret1", r::set)).error.getMessage());
            answer[0] = "";
            assertEquals("当前网络状况不佳", await(r -> HabitUtils.deleteHabitRecord("1", r::set)).error.getMessage());
        } finally {
            fake.stop(0);
        }
    }

    @Test
    public void networkFailureAndNoUser() throws Exception {
        // HabitUtils answers at once, without a request, when nobody is logged in.
        Reply none = new Reply();
        // No wait is needed: the callback has already run when this call returns.
        HabitUtils.deleteHabitRecord("1", none::set);
        assertTrue(none.done);
        assertNull(none.value);
        assertEquals("用户未登录", none.error.getMessage());

        registerUser(newPhone(), "secret1");
        Reply gone = new Reply();
        // Logging out before the update's reply arrives makes the update report Boolean.FALSE
        // together with a not-logged-in error.
        LoginUtils.updateCurrentUser(gone::set);
        LoginUtils.logOut();
        waitFor(() -> gone.done);
        assertEquals(Boolean.FALSE, gone.value);
        assertEquals("当前用户未登录", gone.error.getMessage());
        assertNull(LoginUtils.getCurrentUser());

        // Binding port 0 and closing the socket leaves a loopback port that nothing listens on, so
        // the request below fails to connect.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        OKHttpUtils.url = "http://127.0.0.1:" + closed.getLocalPort() + "/api";
        Reply sms = await(r -> LoginUtils.requestSMSWithPhoneNumber(newPhone(), r::set));
        assertNull(sms.value);
        assertEquals("当前网络状况不佳", sms.error.getMessage());
        // A network failure carries code 0, unlike the server-code errors above.
        assertEquals(0, code(sms.error));
    }
}
