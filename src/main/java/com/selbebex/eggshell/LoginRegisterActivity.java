/*
 * Registers a new account by phone number: the user enters a phone number, asks for a six-digit
 * SMS code, and then submits the code with a password. When the code request succeeds, a
 * background thread counts down and posts each second to VerifyHandler. The handler updates the
 * send button on the main thread and, at zero, lets the user edit the phone number again. A
 * successful registration logs straight in. It then opens the home screen or starts the profile
 * screen for a result. An OK result from the profile screen is passed back to this screen's caller
 * before this screen finishes. Every edit in any of the three fields runs afterTextChanged, which
 * sets the send button and the field icons.
 */
package com.selbebex.eggshell;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.SaveCallback;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;

/**
 * 注册活动相关
 */
public class LoginRegisterActivity extends BaseActivity implements TextWatcher {
    private static final String TAG = LoginRegisterActivity.class.getSimpleName();
    /**
     * Holds this screen only through a weak reference, so countdown messages still queued do not
     * keep a closed screen in memory; onDestroy also drops any that are still waiting.
     */
    private VerifyHandler handler = new VerifyHandler(this); // 验证

    private ImageView phoneImageView;
    private ImageView identifyImageView;
    private ImageView passwordImageView;

    private EditText phoneEditText;
    private EditText identifyEditText;
    private EditText passwordEditText;
    private TextView gainIdentifyCode;
    private TextView registerTextView;
    private TextView policyTextView;
    /**
     * Format string loaded in onCreate; VerifyHandler fills it with the seconds left on each tick
     * of the countdown.
     */
    private String identifyCodeFormat; // 验证码的发送格式
    private ComSubmitDialog dialog;
    /**
     * Request code for the profile screen; onActivityResult forwards a result only when it carries
     * this code.
     */
    private static final int REQUEST_COMPLETE_INFO = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_register);
        identifyCodeFormat = getResources().getString(R.string.login_send_identify_code);
        dialog = new ComSubmitDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        phoneEditText = (EditText) findViewById(R.id.login_phone_edit_text);
        // All three fields share this screen as their watcher, so a change in any one of them
        // re-checks every icon and the send button together.
        phoneEditText.addTextChangedListener(this);
        identifyEditText = (EditText) findViewById(R.id.login_verify_edit_text);
        identifyEditText.addTextChangedListener(this);
        passwordEditText = (EditText) findViewById(R.id.login_password_edit_text);
        passwordEditText.addTextChangedListener(this);

        gainIdentifyCode = (TextView) findViewById(R.id.login_verify_gain);
        registerTextView = (TextView) findViewById(R.id.login_register_confirm);

        identifyImageView = (ImageView) findViewById(R.id.login_edit_verify_image);
        phoneImageView = (ImageView) findViewById(R.id.login_edit_phone_image);
        passwordImageView = (ImageView) findViewById(R.id.login_edit_password_image);
    }

    /**
     * 获取验证码点击
     * @param v
     */
    public void gainCodeClick(View v) {
        if (phoneEditText.getText().toString().trim() == null || !isMobileNumber(phoneEditText.getText().toString().trim())) {
            Toast.makeText(LoginRegisterActivity.this, "手机号不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Locks the phone field and the send button while the request runs, so the code goes to
        // the number shown. The failure branch below unlocks them, and on success the handler's
        // zero message does.
        phoneEditText.setEnabled(false);
        gainIdentifyCode.setClickable(false);
        gainIdentifyCode.setTextColor(getResources().getColor(R.color.login_edit_hint_main));
        dialog.show();

        String phoneString = phoneEditText.getText().toString().trim();
        // The dialog shown above stays up until this callback answers, and the callback closes it
        // on both paths.
        LoginUtils.requestSMSWithPhoneNumber(phoneString, new LoginUtils.RequestSMSCallback() {
            @Override
            public void done(Boolean isSuccess, EggException e) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // On success the countdown starts, and the phone number stays locked until the
                // count reaches zero.
                if (e == null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Sends 60, 59, ..., 1 one second apart, then 0. That is about 60
                            // seconds before a resend is offered, or less once the screen is
                            // finishing. Only the handler touches views, since this thread cannot.
                            for (int s = 60; s > 0 && !isFinishing(); s--) {
                                Message msg = Message.obtain();
                                msg.what = s;
                                handler.sendMessage(msg);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                            // The closing zero is sent even when the loop ends early because the
                            // screen is finishing; the handler treats any value that is not
                            // positive as the end.
                            Message m = Message.obtain();
                            m.what = 0;
                            handler.sendMessage(m);
                        }
                    }).start();
                } else {
                    // Undoes the locking from before the request, so the user can fix the number
                    // and try again.
                    phoneEditText.setEnabled(true);
                    gainIdentifyCode.setClickable(true);
                    gainIdentifyCode.setTextColor(getResources().getColor(R.color.main_color));
                    Toast.makeText(LoginRegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 返回按钮点击
     *
     * @param v
     */
    public void backClick(View v) {
        finish();
    }

    /**
     * 注册完成
     *
     * @param v
     */
    public void registerClick(View v) {
        // Checks run in this order: password at most 16 characters after trimming, then a code of
        // exactly six characters, then the phone pattern. The first check that fails shows its
        // message and stops the submit.
        if (passwordEditText.getText().toString().trim().length() > 16) {
            Toast.makeText(this, "密码长度不可以超过16位", Toast.LENGTH_LONG).show();
            return;
        }
        if (identifyEditText.getText().toString().trim().length() != 6) {
            Toast.makeText(this, "请输入6位验证码", Toast.LENGTH_LONG).show();
            return;
        }

        if (phoneEditText.getText().toString().trim() == null || !isMobileNumber(phoneEditText.getText().toString().trim())) {
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Blocks a second submit while the request is in flight; only a failed registration makes
        // the button clickable again.
        registerTextView.setClickable(false);
        dialog.show();
        LoginUtils.registerWithPhoneNumber(phoneEditText.getText().toString().trim(), identifyEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), new SaveCallback() {
            @Override
            public void done(Boolean isSuccess, EggException e) {
                if (e == null) {
                   // After registration succeeds, this logs in with the same phone number and
                   // password. The dialog stays up across both calls and closes once login
                   // answers.
                   LoginUtils.loginWithPhoneNumber(phoneEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), new LoginUtils.LogInCallback() {
                       @Override
                       public void done(UserBean userBean, EggException e) {
                           if (dialog.isShowing()) {
                               dialog.dismiss();
                           }

                           if (userBean != null) {
                               // A complete profile goes straight to the home screen. Otherwise
                               // the profile screen is started for a result, which
                               // onActivityResult handles.
                               if (userBean.isCompleted()) {
                                   Toast.makeText(LoginRegisterActivity.this, "注册成功", Toast.LENGTH_LONG).show();
                                   Intent intent = new Intent(LoginRegisterActivity.this, HomeMainActivity.class);
                                   startActivity(intent);
                               } else {
                                   Intent completeInfoIntent = new Intent(LoginRegisterActivity.this, LoginRegisterUserInfoActivity.class);
                                   startActivityForResult(completeInfoIntent, REQUEST_COMPLETE_INFO);
                               }
                           } else {
                               Toast.makeText(LoginRegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                           }
                       }
                   });


                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    registerTextView.setClickable(true);
                    Toast.makeText(LoginRegisterActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Clears countdown messages still in the queue. The counting thread checks isFinishing
        // once a second and leaves its loop when that returns true.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the profile screen is forwarded. The welcome screen reads that OK
        // and opens the home screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_COMPLETE_INFO) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * 注册协议点击
     * @param v
     */
    public void policyClick(View v) {

    }

    /**
     * 判断是否为手机号
     *
     * @param phoneNumber
     * @return
     */
    public static boolean isMobileNumber(String phoneNumber) {
        // Eleven digits: 1, then 3 to 9, then nine more. "17812345678" matches and
        // "12812345678" does not. matches() needs the whole string to fit.
        String regex = "[1][3-9]\\d{9}";
        return phoneNumber.matches(regex);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The phone length drives the send button only while the phone field can be edited. During
        // a countdown the field is disabled, so typing in the other fields cannot make the button
        // clickable again. Eleven characters make it clickable, and the full pattern check waits
        // for the click.
        if (phoneEditText.isEnabled()) {
            if (phoneEditText.getText().toString().trim().length() == 11) {
                gainIdentifyCode.setClickable(true);
                gainIdentifyCode.setTextColor(getResources().getColor(R.color.main_color));
            } else {
                gainIdentifyCode.setClickable(false);
                gainIdentifyCode.setTextColor(getResources().getColor(R.color.login_edit_hint_main));
            }
        }

        // Each icon shows its selected image while its field holds any text, spaces included,
        // because these lengths are not trimmed.
        if (phoneEditText.getText().toString().length() > 0) {
            phoneImageView.setImageResource(R.mipmap.login_user_phone_selected);
        } else {
            phoneImageView.setImageResource(R.mipmap.login_user_phone);
        }

        if (identifyEditText.getText().toString().length() > 0) {
            identifyImageView.setImageResource(R.mipmap.login_user_verify_selected);
        } else {
            identifyImageView.setImageResource(R.mipmap.login_user_verify);
        }

        if (passwordEditText.getText().toString().length() > 0) {
            passwordImageView.setImageResource(R.mipmap.login_user_password_selected);
        } else {
            passwordImageView.setImageResource(R.mipmap.login_user_password);
        }
    }

    /**
     * 验证码显示
     */
    private static class VerifyHandler extends Handler {
        private WeakReference<LoginRegisterActivity> activity;

        public VerifyHandler(LoginRegisterActivity activity) {
            this.activity = new WeakReference<LoginRegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity.get() != null) {
                // A positive value is the number of seconds left and only refreshes the label.
                // Zero ends the countdown: the phone field becomes editable and the button reads
                // 重新发送 and can be clicked.
                if (msg.what > 0) {
                    activity.get().gainIdentifyCode.setText(String.format(activity.get().identifyCodeFormat, msg.what));
                    activity.get().gainIdentifyCode.setTextColor(activity.get().getResources().getColor(R.color.login_edit_hint_main));
                } else {
                    activity.get().phoneEditText.setEnabled(true);
                    activity.get().gainIdentifyCode.setText("重新发送");
                    activity.get().gainIdentifyCode.setTextColor(activity.get().getResources().getColor(R.color.main_color));
                    activity.get().gainIdentifyCode.setClickable(true);
                }
            }
        }
    }
}
