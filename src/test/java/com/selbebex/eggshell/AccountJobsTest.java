/*
 * Drives the account screens under Robolectric against a test server. Each flow types into fields,
 * clicks, then polls until the asynchronous reply lands in a toast, a finishing activity or a
 * start for a result. The form-rule tests swap the shared OKHttpUtils.url for a local probe server
 * that records each posted action and refuses it with "probe". That toast proves a request went
 * out, and the recorded list proves earlier cases never sent one. forResult consumes recorded
 * starts in order, so each call sees the next screen the activity opened.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.OKHttpUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in by phone or platform, reset the password, complete and edit the profile. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Seventeen characters, one more than the 16 the password rule allows; LONG17.substring(1) is
     * exactly 16 and passes.
     */
    private static final String LONG17 = "12345678901234567";
    /**
     * Set only by useProbe, so tests that never call it leave it null, which stopProbe checks.
     */
    private HttpServer probe;

    @After
    public void stopProbe() {
        if (probe != null) {
            probe.stop(0);
        }
    }

    @Test
    public void registerCountsDownThenLogsInToCompleteProfile() throws Exception {
        String phone = newPhone();
        LoginRegisterActivity a = start(LoginRegisterActivity.class, null);
        type(a, R.id.login_phone_edit_text, phone);
        click(a, R.id.login_verify_gain);
        TextView gain = a.findViewById(R.id.login_verify_gain);
        // The label counts down from 60; accepting 59 as well lets one tick pass before the poll
        // sees it.
        waitFor(() -> gain.getText().toString().equals(a.getString(R.string.login_send_identify_code, 60))
                || gain.getText().toString().equals(a.getString(R.string.login_send_identify_code, 59)));
        assertFalse(a.findViewById(R.id.login_phone_edit_text).isEnabled());

        // Registration reads the type 1 code; the reset flow reads type 2.
        type(a, R.id.login_verify_edit_text, server.smsCode(phone, 1));
        type(a, R.id.login_password_edit_text, "secret1");
        click(a, R.id.login_register_confirm);
        // By the time the profile screen is opened, LoginUtils already holds a user, and a fresh
        // login with the same phone returns that uid.
        Intent info = forResult(a, LoginRegisterUserInfoActivity.class);
        String uid = LoginUtils.getCurrentUser().getUid();
        assertEquals(uid, ((UserBean) login(phone, "secret1")).getUid());
        // Handing RESULT_OK back from the profile screen makes the register screen finish with
        // RESULT_OK too.
        shadowOf(a).receiveResult(info, RESULT_OK, null);
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void phoneLoginGoesHomeOrToProfileAndShowsWrongPassword() throws Exception {
        String complete = newPhone(), incomplete = newPhone();
        String uid = registerUser(complete, "secret1").getUid();
        // perfect acts on the user just registered, so only the first phone has a completed
        // profile.
        perfect("Done", "intro");
        registerUser(incomplete, "secret1");
        LoginUtils.logOut();

        LoginMainActivity a = logIn(complete, "secret1");
        waitFor(a::isFinishing);
        assertStarted(HomeMainActivity.class);
        assertEquals(uid, LoginUtils.getCurrentUser().getUid());

        // The incomplete profile goes to the profile screen first, and home starts only once that
        // screen returns RESULT_OK.
        LoginMainActivity b = logIn(incomplete, "secret1");
        Intent info = forResult(b, LoginRegisterUserInfoActivity.class);
        shadowOf(b).receiveResult(info, RESULT_OK, null);
        assertStarted(HomeMainActivity.class);
        assertTrue(b.isFinishing());

        LoginMainActivity c = logIn(complete, "wrong12");
        waitForToast("密码错误");
        // A refused password shows the server's message and leaves the login screen open.
        assertFalse(c.isFinishing());
    }

    @Test
    public void platformLoginGoesHomeOrToProfileWithoutNickname() throws Exception {
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        LoginMainActivity a = start(LoginMainActivity.class, null);
        click(a, R.id.login_main_qq_layout);
        waitFor(a::isFinishing);
        assertStarted(HomeMainActivity.class);
        assertEquals(qq.getDb().getUserName(), LoginUtils.getCurrentUser().getNickname());
        // Logging in directly with the same QQ user id returns the uid the screen produced.
        assertEquals(LoginUtils.getCurrentUser().getUid(), platformLogin(LoginUtils.PLATFORM_QQ, qq.getDb().getUserId()));

        // A Weibo user who gives no nickname has an incomplete profile.
        Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.removeAccount();
        weibo.setPlatformActionListener(null);
        weibo.showUser(null);
        // Clears the Weibo PlatformDb's private userName by reflection, so the login has no
        // nickname to send.
        Field name = PlatformDb.class.getDeclaredField("userName");
        name.setAccessible(true);
        name.set(weibo.getDb(), null);
        LoginMainActivity b = start(LoginMainActivity.class, null);
        click(b, R.id.login_main_weibo_layout);
        forResult(b, LoginRegisterUserInfoActivity.class);
        assertFalse(LoginUtils.getCurrentUser().isCompleted());
        assertEquals(LoginUtils.getCurrentUser().getUid(), platformLogin(LoginUtils.PLATFORM_WEIBO, weibo.getDb().getUserId()));
    }

    @Test
    public void forgotPasswordResetsWithTypeTwoCode() throws Exception {
        String phone = newPhone();
        registerUser(phone, "secret1");
        LoginUtils.logOut();
        LoginForgetPasswordActivity a = start(LoginForgetPasswordActivity.class, null);
        type(a, R.id.login_phone_edit_text, phone);
        click(a, R.id.login_verify_gain);
        // The code exists only once the reset screen's request reached the server.
        waitFor(() -> server.smsCode(phone, 2) != null);
        type(a, R.id.login_verify_edit_text, server.smsCode(phone, 2));
        type(a, R.id.login_password_edit_text, "newpass1");
        click(a, R.id.login_register_reset);
        waitForToast("重置成功");
        assertTrue(a.isFinishing());
        // The old password is now refused and the new one logs in.
        assertEquals("密码错误", login(phone, "secret1"));
        assertTrue(login(phone, "newpass1") instanceof UserBean);
    }

    @Test
    public void profileAvatarIsUploadedAndServedAndEditsReachPersonCentre() throws Exception {
        registerUser(newPhone(), "secret1");
        LoginRegisterUserInfoActivity a = start(LoginRegisterUserInfoActivity.class, null);
        click(a, R.id.login_user_avatar_view);
        // Item 1 of the avatar dialog opens an ACTION_GET_CONTENT picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = forResult(a, null);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(a).receiveResult(pick, RESULT_OK, new Intent().setData(photo));
        Intent crop = forResult(a, null);
        assertEquals(photo, crop.getData());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The crop result carries the bitmap in its "data" extra; the screen uploads it.
        shadowOf(a).receiveResult(crop, RESULT_OK, new Intent().putExtra("data", cropped));
        waitForToast("上传头像成功");
        type(a, R.id.login_user_name_text, "Ann");
        type(a, R.id.login_user_intro_text, "runs daily");
        click(a, R.id.login_user_info_complete);
        waitFor(a::isFinishing);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        UserBean user = LoginUtils.getCurrentUser();
        assertTrue(user.isCompleted());
        assertEquals("runs daily", user.getIntro());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        cropped.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // The served avatar matches the cropped bitmap as JPEG at quality 100, byte for byte, so
        // the upload uses that format and quality.
        assertArrayEquals(jpeg.toByteArray(), fetch(user.getAvatar()));

        HomeMainActivity home = start(HomeMainActivity.class, null);
        ListView centre = home.findViewById(R.id.person_center_list_view);
        View header = centre.getAdapter().getView(0, null, centre);
        assertEquals("Ann", text(header, R.id.person_center_name_text));
        assertTrue(header.findViewById(R.id.person_center_edit_layout).performClick());
        Intent edit = forResult(home, SettingUserInfoActivity.class);
        // The edit screen is started by hand with the recorded intent, since the shadow only
        // records the start.
        SettingUserInfoActivity s = start(SettingUserInfoActivity.class, edit);
        type(s, R.id.login_user_name_text, "Bea");
        type(s, R.id.login_user_intro_text, "reads nightly");
        clickText(s, "完成");
        waitFor(s::isFinishing);
        assertEquals(RESULT_OK, shadowOf(s).getResultCode());
        shadowOf(home).receiveResult(edit, RESULT_OK, null);
        // The same header view shows the edited name and intro once RESULT_OK reaches the home
        // screen.
        assertEquals("Bea", text(header, R.id.person_center_name_text));
        assertEquals("reads nightly", text(header, R.id.person_center_intro_text));
    }

    @Test
    public void logInFormRulesStopBeforeTheServer() throws Exception {
        List<String> actions = useProbe();
        LoginMainActivity a = start(LoginMainActivity.class, null);
        int[] fields = {R.id.login_username_edit_text, R.id.login_password_edit_text};
        // Phone 128… fails the format rule and 178… passes it; only the last case is valid and
        // gets as far as the probe.
        submit(a, button(a, "登录"), fields, new String[]{"", "secret1", "用户名不能为空"},
                new String[]{newPhone(), "", "密码不能为空"},
                new String[]{"12812345678", "secret1", "手机号格式不正确"},
                new String[]{"17812345678", "secret1", "probe"});
        // Exactly one action shows that the three rejected cases sent nothing.
        assertEquals(Arrays.asList("user/loginbyphone"), actions);
    }

    @Test
    public void registerFormRulesStopBeforeTheServer() throws Exception {
        List<String> actions = useProbe();
        LoginRegisterActivity a = start(LoginRegisterActivity.class, null);
        int[] fields = {R.id.login_phone_edit_text, R.id.login_verify_edit_text, R.id.login_password_edit_text};
        // The code button checks the phone before asking for a code.
        submit(a, a.findViewById(R.id.login_verify_gain), fields, new String[]{"12812345678", "", "", "手机号不正确"});
        submit(a, a.findViewById(R.id.login_register_confirm), fields,
                new String[]{newPhone(), "123456", LONG17, "密码长度不可以超过16位"},
                new String[]{newPhone(), "12345", "secret1", "请输入6位验证码"},
                new String[]{"12812345678", "123456", "secret1", "手机号不正确"},
                new String[]{"16612345678", "123456", LONG17.substring(1), "probe"});
        // Neither the code button's rejection nor the three bad register cases reached the server.
        assertEquals(Arrays.asList("user/registerbyphone"), actions);
    }

    @Test
    public void resetFormRulesStopBeforeTheServer() throws Exception {
        List<String> actions = useProbe();
        LoginForgetPasswordActivity a = start(LoginForgetPasswordActivity.class, null);
        int[] fields = {R.id.login_phone_edit_text, R.id.login_verify_edit_text, R.id.login_password_edit_text};
        submit(a, a.findViewById(R.id.login_verify_gain), fields, new String[]{"12812345678", "", "", "手机号不正确"});
        // A 5-character password is too short here, and a 6-character one passes.
        submit(a, a.findViewById(R.id.login_register_reset), fields,
                new String[]{newPhone(), "123456", "12345", "密码长度不可小于6位"},
                new String[]{newPhone(), "123456", LONG17, "密码长度不可以超过16位"},
                new String[]{newPhone(), "12345", "secret1", "请输入6位验证码"},
                new String[]{"12812345678", "123456", "secret1", "手机号不正确"},
                new String[]{"19912345678", "123456", "123456", "probe"});
        assertEquals(Arrays.asList("user/editpwd"), actions);
    }

    @Test
    public void profileFormRulesStopBeforeTheServer() throws Exception {
        registerUser(newPhone(), "secret1");
        List<String> actions = useProbe();
        int[] fields = {R.id.login_user_name_text, R.id.login_user_intro_text};
        for (Class<? extends Activity> screen : Arrays.asList(LoginRegisterUserInfoActivity.class, SettingUserInfoActivity.class)) {
            Activity a = start(screen, null);
            // "   " counts as empty, so the nickname is trimmed. "abcdefghijklm" is 13 characters
            // (limit 12) and the intro "a…u" is 21 (limit 20). The last case passes because
            // trimming leaves 12 and 20.
            submit(a, button(a, "完成"), fields, new String[]{"   ", "", "昵称不能为空"},
                    new String[]{"abcdefghijklm", "", "昵称不能超过12个字符"},
                    new String[]{"Ann", "abcdefghijklmnopqrstu", "个性签名不能超过20个字符"},
                    new String[]{" abcdefghijkl ", " abcdefghijklmnopqrst ", "probe"});
        }
        // Each of the two screens posts user/perfect once, for its valid case only.
        assertEquals(Arrays.asList("user/perfect", "user/perfect"), actions);
    }

    @Test
    public void avatarStepsThatFailCloseTheWaitingDialog() throws Exception {
        registerUser(newPhone(), "secret1");
        for (Class<? extends Activity> screen : Arrays.asList(LoginRegisterUserInfoActivity.class, SettingUserInfoActivity.class)) {
            // The camera's result reaches a screen made anew while the camera was in front, which
            // never started it (nor can the host: it has no media store).
            Activity a = start(screen, null);
            Method onResult = screen.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            Field takePhoto = screen.getDeclaredField("REQUEST_TAKE_PHOTO");
            onResult.setAccessible(true);
            takePhoto.setAccessible(true);
            // The private handler is called reflectively with the private REQUEST_TAKE_PHOTO code,
            // as no start preceded it.
            onResult.invoke(a, takePhoto.getInt(null), RESULT_OK, null);
            Intent crop = forResult(a, null);
            // The camera's result is cropped from temp.jpg in the external storage root.
            assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")), crop.getData());
            // A crop that gives back no picture.
            shadowOf(a).receiveResult(crop, RESULT_OK, new Intent());
            // A crop with no picture must close the waiting dialog.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }

        // A stale token makes the upload reply "token失效", and the dialog must still close.
        LoginUtils.getCurrentUser().updateData(JSON.parseObject("{\"token\":\"stale\"}"));
        SettingUserInfoActivity s = start(SettingUserInfoActivity.class, null);
        click(s, R.id.login_user_avatar_view);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(s).receiveResult(forResult(s, null), RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
        Bitmap cropped = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        shadowOf(s).receiveResult(forResult(s, null), RESULT_OK, new Intent().putExtra("data", cropped));
        waitForToast("token失效");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Types each case's fields, clicks the button and waits for a new toast with the case's last text. */
    private static void submit(Activity a, View button, int[] fields, String[]... cases) throws Exception {
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                type(a, fields[i], c[i]);
            }
            // The count is taken before the click, so an earlier toast with the same text can't
            // satisfy the wait.
            int shown = ShadowToast.shownToastCount();
            assertTrue(button.performClick());
            // Each case's array holds one value per field, then the expected toast text at index
            // fields.length.
            waitFor(() -> ShadowToast.shownToastCount() > shown && c[fields.length].equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    /** Points the app at a server that records each action and refuses it with the message "probe". */
    private List<String> useProbe() throws IOException {
        // The server thread appends while the test thread reads, hence a concurrent list.
        List<String> actions = new CopyOnWriteArrayList<>();
        // Port 0 lets the system choose a free port on the loopback address.
        probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        probe.createContext("/", ex -> {
            for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
                if (pair.startsWith("action=")) {
                    // The body is form-encoded; substring(7) drops "action=" and the value is
                    // URL-decoded.
                    actions.add(URLDecoder.decode(pair.substring(7), "UTF-8"));
                }
            }
            // A non-success code with msg "probe" makes the app show "probe" as a toast, which
            // submit waits for.
            byte[] reply = "{\"code\":40001,\"msg\":\"probe\",\"data\":{}}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        probe.start();
        // Points the shared static endpoint at the probe's chosen port.
        OKHttpUtils.url = "http://127.0.0.1:" + probe.getAddress().getPort() + "/api";
        return actions;
    }

    private static LoginMainActivity logIn(String phone, String password) {
        LoginMainActivity a = start(LoginMainActivity.class, null);
        type(a, R.id.login_username_edit_text, phone);
        type(a, R.id.login_password_edit_text, password);
        clickText(a, "登录");
        return a;
    }

    /** The user logged in through LoginUtils, or the error message. */
    private static Object login(String phone, String password) throws Exception {
        Object[] out = new Object[1];
        // Stores the user on success, else the error's message; either way out[0] turns non-null
        // and ends the wait.
        LoginUtils.loginWithPhoneNumber(phone, password, (u, e) -> out[0] = u != null ? u : e.getMessage());
        waitFor(() -> out[0] != null);
        return out[0];
    }

    private static String platformLogin(int type, String platformUid) throws Exception {
        UserBean[] out = new UserBean[1];
        LoginUtils.loginWithThirdPlatform(type, platformUid, null, null, (u, e) -> out[0] = u);
        waitFor(() -> out[0] != null);
        return out[0].getUid();
    }

    private static void perfect(String nickname, String intro) throws Exception {
        boolean[] done = new boolean[1];
        // Sets done whether or not the save succeeded, so failures only show in later assertions.
        LoginUtils.perfectUserInfo(nickname, null, intro, (ok, e) -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Waits for a start for a result (of type, when given) and returns its intent; plain starts have code -1. */
    private static Intent forResult(Activity a, Class<? extends Activity> type) throws Exception {
        // Polls because the start follows an asynchronous reply; plain starts, recorded with code
        // -1, don't count.
        waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null
                && shadowOf(a).peekNextStartedActivityForResult().requestCode >= 0);
        // Taking the start removes it, so the next forResult sees the following one.
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }
}
