/*
 * Resets a password by phone number in two steps. gainCodeClick checks the number and asks
 * LoginUtils to send an SMS code. resetClick then checks the password and code and submits all
 * three values. After a code is sent, a background thread posts one message a second to the
 * handler, which shows the seconds left on the send button and re-enables it at zero.
 * afterTextChanged, registered on all three fields, ties the button to the phone length and
 * switches each field's icon between empty and filled.
 */
package com.selbebex.eggshell;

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

import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.SaveCallback;
import com.umeng.analytics.MobclickAgent;

public class LoginForgetPasswordActivity extends BaseActivity implements TextWatcher{

    private static final String TAG = "LoginForgetPasswordActivity";

    private EditText phoneEditText, identifyEditText, passwordEditText;
    private TextView gainIdentifyCode, resetTextView;
    private ImageView phoneImageView, identifyImageView, passwordImageView;
    private ComSubmitDialog dialog;
    private TextView policyTextView;

    /**
     * Resource format with a number placeholder that the handler fills with the seconds remaining.
     */
    private String identifyCodeFormat;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_forget_password);

        identifyCodeFormat = getResources().getString(R.string.login_send_identify_code);
        dialog = new ComSubmitDialog(this);
        // Touching outside cannot close the progress dialog, so only a request callback dismisses
        // it.
        dialog.setCanceledOnTouchOutside(false);

        phoneEditText = (EditText)findViewById(R.id.login_phone_edit_text);
        phoneEditText.addTextChangedListener(this);
        identifyEditText = (EditText)findViewById(R.id.login_verify_edit_text);
        identifyEditText.addTextChangedListener(this);
        passwordEditText = (EditText)findViewById(R.id.login_password_edit_text);
        passwordEditText.addTextChangedListener(this);
        gainIdentifyCode = (TextView)findViewById(R.id.login_verify_gain);
        resetTextView = (TextView)findViewById(R.id.login_register_reset);

        identifyImageView = (ImageView)findViewById(R.id.login_edit_verify_image);
        phoneImageView = (ImageView)findViewById(R.id.login_edit_phone_image);
        passwordImageView = (ImageView)findViewById(R.id.login_edit_password_image);
    }

    // 获取验证码
    public void gainCodeClick(View v){
        if(phoneEditText.getText().toString().trim() == null || !isMobileNumber(phoneEditText.getText().toString().trim())){
            Toast.makeText(this, "手机号不正确", Toast.LENGTH_LONG).show();
            return;
        }
        // Locking the phone field and the button stops a second request and keeps the number fixed
        // while a code is pending. afterTextChanged leaves the button alone while the field is
        // disabled, so typing elsewhere cannot re-enable it.
        phoneEditText.setEnabled(false);
        gainIdentifyCode.setClickable(false);
        gainIdentifyCode.setTextColor(getResources().getColor(R.color.login_edit_hint_main));

        String phoneString = phoneEditText.getText().toString().trim();

        dialog.show();

        LoginUtils.requestSMSForResetPasswordWithPhoneNumber(phoneString, new LoginUtils.RequestSMSCallback() {
            @Override
            public void done(Boolean isSuccess, EggException e) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }

                // On success a countdown thread starts, since it sleeps and cannot run on the UI
                // thread. On failure the field and button are unlocked at once and the error is
                // shown.
                if(e == null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Counts 60 down to 1, one message per second, stopping early if the
                            // activity is finishing. The Handler, created on the main thread,
                            // applies each value to the views there.
                            for(int i = 60;i > 0 && !isFinishing(); i--){
                                Message msg = Message.obtain();
                                msg.what = i;
                                handler.sendMessage(msg);
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            // This message with what 0 is always sent after the loop, whether it
                            // reached 1 or stopped early, so the button ends in its resend state.
                            Message msg = Message.obtain();
                            msg.what = 0;
                            handler.sendMessage(msg);
                        }
                    }).start();
                }else{
                    // 异常处理
                    phoneEditText.setEnabled(true);
                    gainIdentifyCode.setClickable(true);
                    gainIdentifyCode.setTextColor(getResources().getColor(R.color.main_color));

                    Toast.makeText(LoginForgetPasswordActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }


    /**
     * Positive values render the seconds left in the hint colour and keep the button unclickable;
     * 45, for example, fills identifyCodeFormat with 45. Zero shows the resend label in the main
     * colour and makes the button clickable.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what > 0){
                gainIdentifyCode.setText(String.format(identifyCodeFormat,msg.what));
                gainIdentifyCode.setTextColor(getResources().getColor(R.color.login_edit_hint_main));
            }else{
                gainIdentifyCode.setText("重新发送");
                gainIdentifyCode.setTextColor(getResources().getColor(R.color.main_color));
                gainIdentifyCode.setClickable(true);
            }
        }
    };


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only while the phone field is editable, meaning no code is pending, does an 11-character
        // number activate the send button; any other length greys it out.
        if(phoneEditText.isEnabled()){
            if(phoneEditText.getText().toString().trim().length() == 11){
                // 点击获取验证码
                gainIdentifyCode.setClickable(true);
                gainIdentifyCode.setTextColor(getResources().getColor(R.color.main_color));
            }else{
                gainIdentifyCode.setClickable(false);
                gainIdentifyCode.setTextColor(getResources().getColor(R.color.login_edit_hint_main));
            }
        }
        // Each icon depends only on whether its own field is empty, and all three are checked on
        // every change to any field.
        if(phoneEditText.getText().toString().length()>0){
            phoneImageView.setImageResource(R.mipmap.login_user_phone_selected);
        }else{
            phoneImageView.setImageResource(R.mipmap.login_user_phone);
        }
        if(identifyEditText.getText().toString().length() > 0){
            identifyImageView.setImageResource(R.mipmap.login_user_verify_selected);
        }else{
            identifyImageView.setImageResource(R.mipmap.login_user_verify);
        }
        if(passwordEditText.getText().toString().length() > 0){
            passwordImageView.setImageResource(R.mipmap.login_user_password_selected);
        }else{
            passwordImageView.setImageResource(R.mipmap.login_user_password);
        }
    }

    public void backClick(View view){
        finish();
    }

    public void resetClick(View view){
        // Checks run in a fixed order: trimmed password length 6 to 16, then a code of exactly six
        // characters, then the phone format. The first failure shows its message and stops.
        if(passwordEditText.getText().toString().trim().length() < 6){
            Toast.makeText(this,"密码长度不可小于6位",Toast.LENGTH_LONG).show();
            return;
        }
        if(passwordEditText.getText().toString().trim().length() > 16){
            Toast.makeText(this,"密码长度不可以超过16位",Toast.LENGTH_LONG).show();
            return;
        }
        if(identifyEditText.getText().toString().trim().length() != 6){
            Toast.makeText(this,"请输入6位验证码",Toast.LENGTH_LONG).show();
            return;
        }
        if(phoneEditText.getText().toString().trim() == null || !isMobileNumber(phoneEditText.getText().toString().trim())){
            Toast.makeText(this,"手机号不正确",Toast.LENGTH_LONG).show();
            return;
        }
        // The button stays unclickable unless the request fails; on success the activity finishes
        // instead.
        resetTextView.setClickable(false);

        dialog.show();

        // The values are trimmed exactly as they were for the checks above, so the validated text
        // is what gets sent.
        LoginUtils.resetPassWordWithPhoneNumber(phoneEditText.getText().toString().trim(), identifyEditText.getText().toString().trim(), passwordEditText.getText().toString().trim(), new SaveCallback() {
            @Override
            public void done(Boolean isSuccess, EggException e) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                if(e == null){
                    Toast.makeText(LoginForgetPasswordActivity.this,"重置成功",Toast.LENGTH_SHORT).show();
                    finish();
                }else{
                    resetTextView.setClickable(true);
                    Toast.makeText(LoginForgetPasswordActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 正则判断手机号码
     */
    public boolean isMobileNumber(String phoneNumber){
        // String.matches must match the whole input, so this accepts exactly 11 digits: a 1, then
        // 3 to 9, then nine digits. 13912345678 passes and 12912345678 fails.
        String regex = "[1][3-9]\\d{9}";
        return phoneNumber.matches(regex);
    }


    @Override
    public void onResume() {
        super.onResume();

        // Paired with MobclickAgent.onPause below for analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

}
