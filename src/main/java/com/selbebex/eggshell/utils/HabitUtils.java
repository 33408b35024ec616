/*
 * Sends habit-tracking requests for the logged-in user to one server URL and reports each outcome
 * through a caller-supplied callback. Each method first reads the current user from LoginUtils. It
 * then builds a form body from its own fields, the fixed version and os fields, an action naming
 * the operation, and the user's uid and token. The body is posted to OKHttpUtils.url through
 * OKHttpUtils.enqueue. The reply's JSON code and msg are read on OkHttp's callback, and a Runnable
 * posted to OKHttpUtils.handler maps them to the callback. Save operations report a Boolean
 * result, while queries report a list and an integer cursor.
 */
package com.selbebex.eggshell.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.bean.HabitRecommendBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.support.EggException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds no fields of its own; every method is static and keeps its state in parameters and
 * captured final locals. Overlapping calls therefore share nothing here except any bean the caller
 * passes to more than one of them.
 */
public class HabitUtils {

    /**
     * 创建习惯养成记录
     */
    public static void createHabitRecord(final String name,
                                         final int target_day,
                                         final Date start_date,
                                         final SaveCallback saveCallback) {

        // The login check comes before any request is built, because the form needs the user's uid
        // and token. Without a user, the failure is delivered at once on the caller's thread, not
        // through the handler, with a null result and code 0.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }


        // The pattern gives a four-digit year, two-digit month and two-digit day joined by
        // hyphens. SimpleDateFormat uses the device's default time zone, so the day sent is the
        // local calendar day of start_date.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String start_day = formatter.format(start_date);

        // All methods post to the same URL, so the action field is what selects the operation on
        // the server. The target is rendered as plain decimal text, for example 21 becomes "21".
        RequestBody requestBody = new FormEncodingBuilder()
                .add("name", name)
                .add("target_day", String.format("%d", target_day))
                .add("start_day", start_day)
                .add("version", "1.0")
                .add("action", "habit/create")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();


        // The request is a form POST with no per-operation path; only the body differs between the
        // methods of this class.
        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // Enqueuing returns at once, so createHabitRecord returns before the server answers and
        // its outcome exists only in the callback.
        OKHttpUtils.enqueue(request, new Callback() {

            // The IOException itself is dropped. The caller learns only that the request never
            // completed, through a null result and code 0, which is the same shape as the
            // not-logged-in case above.
            @Override
            public void onFailure(final Request request, IOException e) {
                // Posting to the handler moves the callback off the thread that OkHttp calls back
                // on and onto whatever thread the handler belongs to.
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            saveCallback.done(null, new EggException(0, "当前网络状况不佳"));
                        }

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {


                // string() reads and consumes the whole body, so the body can be read only this
                // once; everything later works from res.
                String res = response.body().string();

                // fastjson's getIntValue yields 0 when the code field is absent, so a reply with
                // no code takes the success branch below.
                JSONObject jsonObject = JSON.parseObject(res);
                // code and message are final so the anonymous Runnable can capture them once the
                // parsing thread has moved on.
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A result of true with no exception means the server accepted the new
                        // record. No record data is read from the reply, so the caller must query
                        // again to see it.
                        if (code == 0) {

                            if (saveCallback != null) {
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            // Only 40001 passes the server's msg text through; the codes after it
                            // replace whatever the server said with fixed local text.
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            // 40002 keeps its number but shows local text, so the server's msg is
                            // not shown for this code.
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                // The number 40003 is kept in the exception, so a caller can tell
                                // an expired token apart from other refusals by its code alone.
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                // Any other nonzero code is collapsed to 40000. For example, a
                                // reply with code 50000 reaches the caller as 40000, and the
                                // original number is lost.
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 删除习惯养成记录
     */
    public static void deleteHabitRecord(final String habitId,
                                         final SaveCallback saveCallback) {
        // Follows the same path as creating a record: check the user, post a form, map the code.
        // The habit is named only by the id string passed in.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }

        // Besides the fixed fields, only habit_id is sent, so the server alone decides which
        // record goes away.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("habit_id", habitId)
                .add("version", "1.0")
                .add("action", "habit/delete")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // Nothing local is removed here. On success, the caller's list still holds the deleted
        // record until the caller drops it.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            saveCallback.done(null, new EggException(0, "当前网络状况不佳"));
                        }

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {


                // The reply is parsed only for code and msg; any data it carries is ignored on
                // deletion.
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // true means the server reported code 0. false comes with one of the
                        // mapped exceptions below, and null only arises when the request never
                        // completed.
                        if (code == 0) {

                            if (saveCallback != null) {
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            if (saveCallback != null) {
                                // The server's own wording for 40001 reaches the caller unchanged
                                // here, as it does in every method of this class.
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                // The unknown-code branch also catches codes that look like
                                // successes other than 0, for example 1, and reports them as
                                // failures.
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });


    }

    /**
     * 习惯养成记录排序
     */

    public static void sortHabitRecord(final HabitRecordBean habitRecordBean,
                                       final int position,
                                       final SaveCallback saveCallback) {
        // A missing user ends the call before habitRecordBean is read, so the record id is only
        // fetched once a user is known.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }

        // The record goes out with its new position as decimal text, for example position 3
        // becomes sort "3". Only one record is sent per call, so moving several records takes one
        // call for each.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("habit_id", habitRecordBean.getHabitRecordId())
                .add("sort", String.format("%d", position))
                .add("version", "1.0")
                .add("action", "habit/sort")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // Several sort calls can be in flight at once; nothing here orders them, so their replies
        // and callbacks may arrive in any order.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            saveCallback.done(null, new EggException(0, "当前网络状况不佳"));
                        }

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {


                // The body of a sort reply is used only for its code and msg.
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The bean is not touched by sorting. After a true result, the caller's
                        // list order is whatever the caller set locally before or after the call.
                        if (code == 0) {

                            if (saveCallback != null) {
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            if (saveCallback != null) {
                                // A refusal leaves any local reordering already made by the caller
                                // in place, so the caller has to undo it if it wants the lists to
                                // agree.
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 习惯养成记录签到
     */
    public static void signHabitRecord(final HabitRecordBean habitRecordBean,
                                       final SaveCallback saveCallback) {

        // Signing a record reuses the common request flow, but unlike the methods above it also
        // writes the reply back into the bean.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }

        // The habit id comes from the bean at the moment of the call, so the bean must already
        // carry the server's record id.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("habit_id", habitRecordBean.getHabitRecordId())
                .add("version", "1.0")
                .add("action", "habit/sign")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // The same bean instance is captured here and later updated from OkHttp's callback thread,
        // so its fields change while the caller may still be reading it.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            saveCallback.done(null, new EggException(0, "当前网络状况不佳"));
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
                // getJSONObject returns null when the reply has no data object, which the null
                // check below relies on.
                JSONObject data = jsonObject.getJSONObject("data");

                // The reply's data object is written into the caller's bean here, on OkHttp's
                // callback thread and before the handler post. The bean therefore already holds
                // the signed-in state when the callback runs, and every holder of the same bean
                // sees it without a reload. An error reply may carry no data, which leaves the bean
                // as it was.
                if (data != null) {
                    habitRecordBean.updateData(data);
                }

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // By the time true is delivered, the bean already reflects the server's
                        // sign-in result, so the callback can redraw from the bean directly.
                        if (code == 0) {

                            if (saveCallback != null) {
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            if (saveCallback != null) {
                                // On a refusal the bean may still have been updated, if the error
                                // reply carried data, because the update happens before the code
                                // is examined.
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 习惯养成记录取消签到
     */
    public static void unSignHabitRecord(final HabitRecordBean habitRecordBean,
                                         final SaveCallback saveCallback) {

        // Cancelling a sign-in mirrors signing, with its own action name; a missing user leaves
        // the bean unchanged.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }

        // signcancel is the only difference from the sign request body; the same habit_id, fixed
        // fields and credentials go out.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("habit_id", habitRecordBean.getHabitRecordId())
                .add("version", "1.0")
                .add("action", "habit/signcancel")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            saveCallback.done(null, new EggException(0, "当前网络状况不佳"));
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
                // Cancelling also writes the server's data into the bean before the code is
                // checked. After a cancel, the bean holds whatever state the server returned, not
                // a locally reversed copy.
                JSONObject data = jsonObject.getJSONObject("data");
                if (data != null) {
                    habitRecordBean.updateData(data);
                }

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        // true means the bean now holds the state returned by the server, provided
                        // the reply carried a data object.
                        if (code == 0) {

                            if (saveCallback != null) {
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            if (saveCallback != null) {
                                // A refused cancel still leaves the bean updated if the error
                                // reply carried a data object.
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 修改习惯养成记录
     */
    public static void updateHabitRecord(final String habitRecordId,
                              final int target_day,
                              final String problem,
                              final String obtain,
                              final SaveCallback saveCallback) {

        // Editing takes the record id as a string rather than a bean, so no local object is
        // updated by this call.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }

        // The new target is rendered as decimal text like the other integer fields. problem and
        // obtain are sent exactly as the caller passes them.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("habit_id", habitRecordId)
                .add("target_day", String.format("%d", target_day))
                .add("problem", problem)
                .add("obtain", obtain)
                .add("version", "1.0")
                .add("action", "habit/edit")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // The edit is fire-and-report: the request carries the full set of edited fields, and the
        // reply is used only to decide success.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            saveCallback.done(null, new EggException(0, "当前网络状况不佳"));
                        }

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {


                // Any data in the edit reply is not read, so the edited values are not echoed back
                // to the caller.
                String res = response.body().string();

                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A true result does not refresh any bean, so copies the caller holds keep
                        // their old target, problem and obtain until the caller changes or reloads
                        // them.
                        if (code == 0) {

                            if (saveCallback != null) {
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 获取当前用户发布的习惯养成记录列表
     */
    public static void queryHabitRecord(final QueryCallback queryCallback) {

        // A missing user yields a null list and cursor 0 at once, on the caller's thread.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            queryCallback.done(null, 0, new EggException(0, "用户未登录"));
            return;
        }

        // publish_uid is set to the caller's own uid, so the list asked for is the current user's
        // own records. The cursor is fixed at "0", so each call asks for the same starting page,
        // and the cursor returned is not sent back by this method.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("publish_uid", currentUser.getUid())
                .add("cursor", "0")
                .add("version", "1.0")
                .add("action", "habit/list")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();
        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // The query runs asynchronously like the save operations; its list and cursor are
        // available only inside the QueryCallback.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (queryCallback != null) {
                            // A transport failure reports cursor 0, the same value as a reply with
                            // no cursor, so cursor 0 alone does not show which happened.
                            queryCallback.done(null, 0,
                                    new EggException(0, "当前网络状况不佳"));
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
                JSONObject data = jsonObject.getJSONObject("data");
                // The cursor is read from the reply before the code is checked. It is handed to
                // the callback with the error on every failure code as well as on success, and is
                // 0 when the reply has no data or no cursor.
                final int cursor = data == null ? 0 : data.getIntValue("cursor");
                // The raw JSON list is kept and converted later, inside the Runnable, so bean
                // construction happens on the handler's thread rather than on OkHttp's.
                final JSONArray dataList = data == null ? null : data.getJSONArray("list");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {

                            // Beans are built in the order of the reply's list. An empty list
                            // produces an empty ArrayList rather than null, so success always
                            // hands over a non-null list.
                            List<HabitRecordBean> data = new ArrayList<>();
                            for (int i = 0; i < dataList.size(); i++) {
                                JSONObject object = dataList.getJSONObject(i);
                                HabitRecordBean habitRecordBean = new HabitRecordBean(object);
                                data.add(habitRecordBean);
                            }

                            if (queryCallback != null) {
                                // Success passes the list together with the cursor read from data,
                                // so a caller can keep it for later paging even though this method
                                // always starts at 0.
                                queryCallback.done(data, cursor,  null);
                            }

                        } else if (code == 40001) {

                            if (queryCallback != null) {
                                // Refusals pass a null list but keep the cursor read from the
                                // reply, so the cursor can be nonzero alongside an error.
                                queryCallback.done(null, cursor, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (queryCallback != null) {
                                queryCallback.done(null, cursor, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (queryCallback != null) {
                                queryCallback.done(null, cursor, new EggException(code, "token失效"));
                            }

                        } else {
                            if (queryCallback != null) {
                                queryCallback.done(null, cursor, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 获取推荐的习惯养成记录
     */
    public static void queryRecommendHabitRecord(final QueryCallback queryCallback) {

        // Recommendations need the login only for credentials; no user-specific field is added
        // beyond uid and token.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            queryCallback.done(null, 0, new EggException(0, "用户未登录"));
            return;
        }

        // Only the fixed fields and credentials are sent; habit/recommend takes no paging or
        // filter values here.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("version", "1.0")
                .add("action", "habit/recommend")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (queryCallback != null) {
                            queryCallback.done(null, 0,
                                    new EggException(0, "当前网络状况不佳"));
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

                // In this reply, data is read directly as an array, unlike habit/list, where data
                // is an object wrapping list and cursor.
                final JSONArray data = jsonObject.getJSONArray("data");

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {
                            // Each element becomes a HabitRecommendBean, in reply order; the list
                            // is built on the handler's thread.
                            List<HabitRecommendBean> list = new ArrayList<HabitRecommendBean>();
                            for (int i = 0; i < data.size(); i++) {
                                JSONObject object = data.getJSONObject(i);
                                HabitRecommendBean habitRecommendBean = new HabitRecommendBean(object);
                                list.add(habitRecommendBean);
                            }

                            if (queryCallback != null) {
                                // The cursor is always 0 here because no cursor is read from this
                                // reply; callers cannot page recommendations through this method.
                                queryCallback.done(list, 0, null);
                            }

                        } else if (code == 40001) {

                            if (queryCallback != null) {
                                // The error branches also report cursor 0, matching success, so
                                // cursor carries no meaning for recommendations.
                                queryCallback.done(null, 0, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (queryCallback != null) {
                                queryCallback.done(null, 0, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (queryCallback != null) {
                                queryCallback.done(null, 0, new EggException(code, "token失效"));
                            }

                        } else {
                            if (queryCallback != null) {
                                queryCallback.done(null, 0, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });

    }

    /**
     * 获取指定习惯养成记录的动态列表
     */
    public static void queryMoodHabitMoodRecord(String habitId,
                                                          final QueryCallback queryCallback) {

        // habitId is not final because it is used only while building the form, before any
        // callback is created.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            queryCallback.done(null, 0, new EggException(0, "用户未登录"));
            return;
        }

        // lately_record_id is fixed at "0", so each call requests the same starting point of the
        // record's mood list.
        RequestBody requestBody = new FormEncodingBuilder()
                .add("habit_id", habitId)
                .add("lately_record_id", "0")
                .add("version", "1.0")
                .add("action", "habit/moodlist")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken())
                .build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // Mood queries share the common flow, but the list is pulled out of the reply only for
        // code 0.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (queryCallback != null) {
                            queryCallback.done(null, 0,
                                    new EggException(0, "当前网络状况不佳"));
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
                // data.list is read only when code is 0, so an error reply without data never
                // reaches getJSONObject. On success, the reply must carry both data and list.
                final JSONArray array  = code == 0 ? jsonObject.getJSONObject("data").getJSONArray("list") : null;

                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (code == 0) {

                            // Each element of the list becomes a HabitMoodBean in reply order, and
                            // an empty list gives an empty result rather than null.
                            List<HabitMoodBean> data = new ArrayList<>();
                            for (int i = 0; i < array.size(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                HabitMoodBean habitMoodBean= new HabitMoodBean(object);
                                data.add(habitMoodBean);
                            }

                            if (queryCallback != null) {
                                // The cursor passed back is always 0; this reply's paging values
                                // are not read.
                                queryCallback.done(data, 0,  null);
                            }

                        } else if (code == 40001) {

                            if (queryCallback != null) {
                                // An error delivers a null list and cursor 0 in every branch, so a
                                // null list always comes with an exception here.
                                queryCallback.done(null, 0, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (queryCallback != null) {
                                queryCallback.done(null, 0, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (queryCallback != null) {
                                queryCallback.done(null, 0, new EggException(code, "token失效"));
                            }

                        } else {
                            if (queryCallback != null) {
                                queryCallback.done(null, 0, new EggException(40000, "未知错误"));
                            }

                        }

                    }
                });


            }
        });
    }

    /**
     * 创建习惯养成动态记录
     */
    public static void createHabitMood(String content, String habitId, JSONArray imgs, final SaveCallback saveCallback) {
        // Posting a mood checks the login first like the other methods, reporting a null result
        // when no user is held.
        UserBean currentUser = LoginUtils.getCurrentUser();
        if (currentUser == null) {
            saveCallback.done(null, new EggException(0, "用户未登录"));
            return;
        }
        // The builder is kept in a variable because the imgs field is added only conditionally
        // after the fixed fields.
        FormEncodingBuilder formEncodingBuilder =
                new FormEncodingBuilder();
        // The content and habit_id values go out as given; the action habit/addmood selects the
        // operation on the shared URL.
        formEncodingBuilder.add("content", content)
                .add("habit_id", habitId)
                .add("version", "1.0")
                .add("action", "habit/addmood")
                .add("os", "android")
                .add("uid", currentUser.getUid())
                .add("token", currentUser.getToken());
        // imgs is sent only when the array is non-null and has at least one element. It is sent as
        // one form field holding the array's JSON text, so a two-element array becomes a single
        // field, not two. A null or empty array leaves the field out entirely.
        if (imgs != null && imgs.size() > 0) {
            formEncodingBuilder.add("imgs", imgs.toJSONString());
        }

        RequestBody requestBody = formEncodingBuilder.build();

        Request request = new Request.
                Builder().
                url(OKHttpUtils.url).
                post(requestBody).
                build();



        // The mood post reports only success or failure; the created mood is not returned and must
        // be fetched through the mood list query.
        OKHttpUtils.enqueue(request, new Callback() {

            @Override
            public void onFailure(final Request request, IOException e) {
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (saveCallback != null) {
                            // A transport failure reports a null result, which separates it from a
                            // server refusal that reports false.
                            saveCallback.done(null, new EggException(0,
                                    "当前网络状况不佳"));
                        }

                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // Only code and msg are taken from the reply; any data about the new mood is
                // ignored.
                String res = response.body().string();
                JSONObject jsonObject = JSON.parseObject(res);
                final int code = jsonObject.getIntValue("code");
                final String message = jsonObject.getString("msg");
                OKHttpUtils.handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (code == 0) {

                            if (saveCallback != null) {
                                // A true result means code 0 came back, and the caller must reload
                                // the mood list to see the new entry.
                                saveCallback.done(true, null);
                            }

                        } else if (code == 40001) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, message));
                            }

                        } else if (code == 40002) {

                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "参数错误"));
                            }

                        } else if (code == 40003) {
                            if (saveCallback != null) {
                                saveCallback.done(false, new EggException(code, "token失效"));
                            }

                        } else {
                            if (saveCallback != null) {
                                // Unknown codes are reported as 40000 here too, with the server's
                                // number and msg both dropped.
                                saveCallback.done(false, new EggException(40000, "未知错误"));
                            }

                        }

                    }

                });
            }
        });
    }
}
