/*
 * Keeps track of the signed-in user and sends the account requests that create, verify and change
 * that user. Each public request method builds a form-encoded POST to OKHttpUtils.url with an
 * "action" field and fixed "version" and "os" fields. It sends the request through
 * OKHttpUtils.enqueue and reads "code", "msg" and sometimes "data" from the JSON reply. It then
 * posts a Runnable to OKHttpUtils.handler, which turns the code into a result or an EggException
 * and calls the caller's callback. The static currentUser is the shared state: the two login
 * methods replace it, updateCurrentUser mutates it and logOut clears it, and each change is
 * written to an archive file so getCurrentUser can restore it later.
 */
package com.selbebex.eggshell.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.support.EggException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;

/**
 * The response handlers below share one mapping. Code 0 is success and 40001 passes the server's
 * msg through. 40002 and 40003 get fixed client-side messages for a parameter error and an invalid
 * token. Any other code becomes EggException code 4000 with an unknown-error message. A transport
 * failure becomes EggException code 0 with a poor-network message.
 */
public class LoginUtils {

    /**
     * Gets either a user with a null error or a null user with an error, and is called only from a
     * Runnable posted to OKHttpUtils.handler.
     */
    public static interface LogInCallback {
        void done(UserBean user, EggException error);
    }

    /**
     * success is true with a null error on code 0 and false with an error on a server-side
     * failure. It is null with an error when the request itself fails, so unboxing it without a
     * null check can throw.
     */
    public static interface RequestSMSCallback {
        void done(Boolean success, EggException error);
    }

    /**
     * Sent as the decimal text of the "login_type" form field by loginWithThirdPlatform; platform
     * is not checked against these values, so any int passed in is sent as is.
     */
    public static int PLATFORM_QQ = 2;
    public static int PLATFORM_WEIBO = 3;

    /**
     * In-memory copy of the signed-in user. It is null when nobody is logged in or when the
     * archive has not been loaded yet, and getCurrentUser fills it on first use.
     */
    private static UserBean currentUser;

    private static File currentUserArchivePath() {
        // The archive is one fixed file named currentUser in the document directory, so only one
        // user is stored and each save overwrites the last.
        return new File(PersistenceUtils.getDocumentDir()+"/currentUser");
    }

    private static boolean userArchiveExist() {
        return currentUserArchivePath().exists();
    }

    /**
     * Returns the cached user if there is one. Otherwise, when the archive file exists, it
     * deserializes the file, caches the result in currentUser and returns it, so later calls skip
     * the disk. It returns null when neither is available, and a user set by a login is returned
     * without rereading the file.
     */
    public static UserBean getCurrentUser() {
        UserBean result = null;
        if (currentUser != null){
            result = currentUser;
        } else if (userArchiveExist()) {
            // The cast expects the archive to hold what saveCurrentUser wrote; whatever
            // readObjectFromFile returns, null included, becomes the cache.
            currentUser = (UserBean)PersistenceUtils.readObjectFromFile(currentUserArchivePath());
            result = currentUser;
        }
        return result;
    }

    private static void saveCurrentUser(){
        PersistenceUtils.writeObjectToFile(currentUser, currentUserArchivePath());
    }

    private static void clearCurrentUser() {
        // The cache must be cleared as well as the file, because getCurrentUser returns a non-null
        // currentUser without looking at the archive.
        currentUser = null;
        // The archive is overwritten with null, not deleted, so userArchiveExist still reports
        // true. The next getCurrentUser therefore reads the file back, and what it returns depends
        // on how readObjectFromFile handles that stored null.
        PersistenceUtils.writeObjectToFile(null, currentUserArchivePath());
    }

    /**
     * Logs in with a phone number and password. On code 0 the reply's "data" object becomes the
     * new currentUser, is written to the archive and is passed to the callback, replacing any
     * earlier user without a logout. A null callback is allowed because every branch checks it,
     * and the user is still stored.
     */
    public static void loginWithPhoneNumber(String mobilePhoneNumber, String password, final LogInCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("phone", mobilePhoneNumber)
                .add("password", password)
                .add("version", "1.0")
                .add("action", "user/loginbyphone")
                .add("os", "android")
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Both the failure and the response paths post to OKHttpUtils.handler, so every
                // callback invocation runs through that handler rather than inside the OkHttp
                // callback.
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            // Code 0 here is the same number the server uses for success, so
                            // callers must tell a transport failure from success by the null user,
                            // not by the code.
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // The body is read and parsed in onResponse before posting, so only the extracted
                // values reach the Runnable; they are final so the anonymous class can capture
                // them.
                String res = response.body().string();

                // The HTTP status is not consulted; the outcome depends only on the body's "code"
                // field.
                JSONObject jsonObject = JSON.parseObject(res);
                // Fastjson's getIntValue gives 0 when "code" is absent, so a reply without that
                // field takes the success branch.
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");
                // data is read for every reply, but only the code 0 branch uses it.
                final JSONObject data = jsonObject.getJSONObject("data");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            // The replacement and the save happen inside the posted Runnable, so
                            // currentUser changes on the handler's thread, the same place where
                            // updateCurrentUser's handler reads it.
                            currentUser = new UserBean(data);
                            // Saving before the callback means the archive already holds the new
                            // user by the time the callback runs.
                            saveCurrentUser();
                            if (callback != null) {
                                callback.done(currentUser, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                // 40001 is the only code whose server msg reaches the caller; the
                                // other known codes use fixed client-side text.
                                callback.done(null, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(null, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(null, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                // The server's code is dropped here; for example, a reply with
                                // code 40100 reaches the callback as EggException code 4000, and
                                // its msg is not used.
                                callback.done(null, new EggException(4000, "未知错误"));
                            }
                        }

                    }
                });

            }
        });
    }

    /**
     * Logs in with an identity from QQ or Weibo (PLATFORM_QQ or PLATFORM_WEIBO). The result
     * handling is the same as loginWithPhoneNumber.
     */
    public static void loginWithThirdPlatform(int platform, String uid, String nickname, String avatar, final LogInCallback callback) {
        // The builder is kept in a variable because nickname and avatar are appended only when
        // they are non-null. The server receives those fields only if the caller supplies them,
        // while th_uid is always sent.
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        // String.format with %d turns the platform int into decimal text; PLATFORM_WEIBO, which is
        // 3, is sent as login_type=3.
        formEncodingBuilder.add("th_uid", uid)
                .add("login_type", String.format("%d", platform))
                .add("version", "1.0")
                .add("action", "user/loginby3th")
                .add("os", "android");
        if (nickname != null) {
            formEncodingBuilder.add("nickname", nickname);
        }
        if (avatar != null) {
            formEncodingBuilder.add("avatar", avatar);
        }
        RequestBody body = formEncodingBuilder.build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");
                final JSONObject data = jsonObject.getJSONObject("data");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            currentUser = new UserBean(data);
                            saveCurrentUser();
                            if (callback != null) {
                                callback.done(currentUser, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(null, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(null, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(null, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(null, new EggException(4000, "未知错误"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Requests a verification code for registration. "type" is "1" here and "2" in
     * requestSMSForResetPasswordWithPhoneNumber, and that field is the only difference between the
     * two.
     */
    public static void requestSMSWithPhoneNumber(String mobilePhoneNumber, final RequestSMSCallback callback) {
        // No uid or token is sent, so this works with nobody logged in. The reply's data is not
        // read, and currentUser is left unchanged.
        RequestBody body = new FormEncodingBuilder()
                .add("phone", mobilePhoneNumber)
                .add("type", "1")
                .add("version", "1.0")
                .add("action", "user/sendcode")
                .add("os", "android")
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                // Same shape as the login handlers, except that success carries only the Boolean
                // true and nothing is stored.
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Like the registration variant, it leaves currentUser and the archive untouched whatever the
     * outcome, and reports only true, false, or null on transport failure.
     */
    public static void requestSMSForResetPasswordWithPhoneNumber(String mobilePhoneNumber, final RequestSMSCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("phone", mobilePhoneNumber)
                .add("type", "2")
                .add("version", "1.0")
                .add("action", "user/sendcode")
                .add("os", "android")
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers a phone number with the SMS code and a password. Success only reports true: it
     * neither sets currentUser nor writes the archive, so this call does not log anyone in. A
     * transport failure passes null as the first argument, and server failures pass false.
     */
    public static void registerWithPhoneNumber(String mobilePhoneNumber, String code, String password, final SaveCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("phone", mobilePhoneNumber)
                .add("code", code)
                .add("password", password)
                .add("version", "1.0")
                .add("action", "user/registerbyphone")
                .add("os", "android")
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                // This local int shadows the String parameter named code. Inside onResponse and
                // the Runnable, code means the server status, not the verification code that was
                // sent.
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * Sets a new password for the phone number using the SMS code, through action user/editpwd.
     * Unlike the profile edits, it sends no uid or token, and the stored user and token stay as
     * they were after success.
     */
    public static void resetPassWordWithPhoneNumber(String mobilePhoneNumber, String code, String password, final SaveCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("phone", mobilePhoneNumber)
                .add("code", code)
                .add("password", password)
                .add("version", "1.0")
                .add("action", "user/editpwd")
                .add("os", "android")
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                // As in registerWithPhoneNumber, this code shadows the String parameter and holds
                // the server status.
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * A user must be logged in, because uid and token are read from getCurrentUser() while the
     * body is built, with no null check, before anything is sent. Each profile field is sent only
     * when non-null, so passing null leaves that field out. Success does not change the local
     * user; only updateCurrentUser merges server data into it.
     */
    public static void perfectUserInfo(String nickname, String avatar, String intro, final SaveCallback callback) {
        FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
        if (nickname != null) {
            formEncodingBuilder.add("nickname", nickname);
        }
        if (avatar != null) {
            formEncodingBuilder.add("avatar", avatar);
        }
        if (intro != null) {
            formEncodingBuilder.add("intro", intro);
        }
        // The fixed fields are chained onto the builder that already holds the optional ones.
        // getCurrentUser() is called twice, but after the first call it returns the cached
        // instance, so uid and token come from the same user.
        RequestBody body = formEncodingBuilder
                .add("version", "1.0")
                .add("action", "user/perfect")
                .add("os", "android")
                .add("uid", getCurrentUser().getUid())
                .add("token", getCurrentUser().getToken())
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Sends only the avatar to user/editinfo and needs a logged-in user, like perfectUserInfo.
     * avatar is added with no null check, and the local currentUser is not updated after success.
     */
    public static void editAvatarUserInfo(String avatar, final SaveCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("avatar", avatar)
                .add("version", "1.0")
                .add("action", "user/editinfo")
                .add("os", "android")
                .add("uid", getCurrentUser().getUid())
                .add("token", getCurrentUser().getToken())
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }

                    }
                });
            }
        });
    }

    /**
     * Refreshes the signed-in user from the user/infobymyself reply. On code 0 the reply's data is
     * merged into the cached user through updateData, and the archive is rewritten. A user must be
     * logged in when the call is made because uid and token are read at once, and the Runnable
     * checks again whether one is still logged in when the reply arrives.
     */
    public static void updateCurrentUser(final SaveCallback callback) {
        RequestBody body = new FormEncodingBuilder()
                .add("version", "1.0")
                .add("action", "user/infobymyself")
                .add("os", "android")
                .add("uid", getCurrentUser().getUid())
                .add("token", getCurrentUser().getToken())
                .build();
        Request request = new Request.Builder()
                .url(OKHttpUtils.url)
                .post(body)
                .build();
        OKHttpUtils.enqueue(request, new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.done(null, new EggException(0, "当前网络状况不佳"));
                        }
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                String res = response.body().string();

                // Unlike the other handlers, the whole jsonObject is captured, because "data" is
                // extracted only inside the Runnable, after the logged-in check.
                final JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // the user may have logged out while the request was running
                        UserBean user = getCurrentUser();
                        if (user == null) {
                            if (callback != null) {
                                // A logout during the request is reported as failure with the
                                // server's code, even when that code is 0. The reply is then
                                // discarded, so the cleared user is not saved again.
                                callback.done(false, new EggException(code, "当前用户未登录"));
                            }
                        } else if (code == 0) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // user is the same object as currentUser, because getCurrentUser
                            // returns the cached instance. Mutating it here is therefore what
                            // saveCurrentUser then writes to the file.
                            user.updateData(data);
                            saveCurrentUser();
                            if (callback != null) {
                                callback.done(true, null);
                            }
                        } else if (code == 40001) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, message));
                            }
                        } else if (code == 40002) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "参数错误"));
                            }
                        } else if (code == 40003) {
                            if (callback != null) {
                                callback.done(false, new EggException(code, "token失效"));
                            }
                        } else {
                            if (callback != null) {
                                callback.done(false, new EggException(4000, "未知错误"));
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Logging out is purely local: currentUser is cleared and the archive overwritten, and no
     * request is sent to the server.
     */
    public static void logOut() {
        clearCurrentUser();
    }


}
