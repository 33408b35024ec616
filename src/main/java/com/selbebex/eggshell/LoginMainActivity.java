/*
 * Login screen offering phone-and-password login and QQ or Weibo authorization through ShareSDK.
 * Both paths end in a LoginUtils callback. A completed user goes to HomeMainActivity; an
 * incomplete one goes to LoginRegisterUserInfoActivity, started for a result. onActivityResult
 * treats an OK result from registration or profile completion as a finished login. Each time the
 * home screen opens, this activity sets RESULT_OK and finishes, so its own caller learns that
 * login succeeded.
 */
package com.selbebex.eggshell;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;

import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.LoginUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 登录主界面
 */
public class LoginMainActivity extends BaseActivity implements View.OnClickListener,PlatformActionListener,TextWatcher{

    private static String TAG = "LoginMainActivity";

    private EditText passwordEditText,usernameEditText;
    private ImageView passwordView,usernameView;
    private RelativeLayout wechatLogin,qqLogin,weiboLogin;
    private ComSubmitDialog dialog;
    private TextView loginTextView,findPasswordTextView,registerTextView;


    /**
     * Request codes that tell registration results apart from profile-completion results;
     * onActivityResult handles both the same way.
     */
    private static final int REQUEST_REGISTER = 68;
    private static final int REQUEST_COMPLETE_INFO = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_main);

        usernameView = (ImageView)findViewById(R.id.login_edit_username_image);
        usernameEditText = (EditText)findViewById(R.id.login_username_edit_text);
        usernameEditText.addTextChangedListener(this);

        passwordView = (ImageView)findViewById(R.id.login_edit_password_image);
        passwordEditText = (EditText)findViewById(R.id.login_password_edit_text);
        passwordEditText.addTextChangedListener(this);

        weiboLogin = (RelativeLayout)findViewById(R.id.login_main_weibo_layout);
        weiboLogin.setOnClickListener(this);
        qqLogin = (RelativeLayout)findViewById(R.id.login_main_qq_layout);
        qqLogin.setOnClickListener(this);

        dialog = new ComSubmitDialog(this);
        dialog.setCanceledOnTouchOutside(false);

        LoginUtils.getCurrentUser();

    }

    public void forgetClick(View view){
        Intent intent = new Intent(this,LoginForgetPasswordActivity.class);
        startActivity(intent);
    }

    public void backClick(View view){
        finish();
    }


    public void loginClick(View view){
        // The username is not trimmed, so a leading or trailing space makes the phone format check
        // below fail.
        final String username = usernameEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        if(username == null || username.length() == 0){
            Toast.makeText(this,"用户名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else if(password == null || password.length() == 0){
            Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        // The format check runs only after both fields are non-empty, so an empty username shows
        // the empty-field message first.
        if(!isMobileNumber(username)){
            Toast.makeText(this,"手机号格式不正确",Toast.LENGTH_SHORT).show();
            return;
        }

        dialog.show();
        LoginUtils.loginWithPhoneNumber(username, password, new LoginUtils.LogInCallback() {
            @Override
            public void done(UserBean userBean, EggException e) {
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
                if(e == null){
                    // If isCompleted is true, the user goes home and this activity closes with
                    // RESULT_OK. Otherwise the profile screen opens with REQUEST_COMPLETE_INFO,
                    // and this activity waits for its result.
                    if(userBean.isCompleted()){
                        // 进入主界面
                        Intent intent = new Intent(LoginMainActivity.this,HomeMainActivity.class);
                        startActivity(intent);
                        setResult(RESULT_OK);
                        finish();
                    }else{
                        // 进入完善信息界面
                        Intent intent = new Intent(LoginMainActivity.this,LoginRegisterUserInfoActivity.class);
                        startActivityForResult(intent, REQUEST_COMPLETE_INFO);
                    }
                }else{
                    // 异常处理
                    Toast.makeText(LoginMainActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void registerClick(View view){
        Intent intent = new Intent(this,LoginRegisterActivity.class);
        // Registration is started for a result, so a successful sign-up reported as RESULT_OK
        // reaches onActivityResult and skips this form.
        startActivityForResult(intent, REQUEST_REGISTER);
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
    public void onClick(View v) {

        // Views are matched by identity. Each branch registers this activity as listener, applies
        // SSOSetting(false) and calls showUser(null). The outcome arrives at onComplete, onError
        // or onCancel below.
        if(v == qqLogin){
            Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
            platform.setPlatformActionListener(this);
            platform.SSOSetting(false);
            platform.showUser(null);
        }else if(v == weiboLogin){
            Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
            platform.setPlatformActionListener(this);
            platform.SSOSetting(false);
            platform.showUser(null);
        }
    }

    @Override
    public void onComplete(final Platform platform, int action, HashMap<String, Object> hashMap) {
        // Only the user-info action is handled. Id, name and icon come from the platform's stored
        // account data, not from the hashMap argument.
        if (action == Platform.ACTION_USER_INFOR) {

            String userId = platform.getDb().getUserId();
            String username = platform.getDb().getUserName();
            String avatar = platform.getDb().getUserIcon();
            String platformName = platform.getName();

            // Any platform other than Weibo is mapped to QQ, matching the two platforms wired in
            // onClick.
            int platformType = LoginUtils.PLATFORM_QQ;
            if (platformName != null && platformName.equals(SinaWeibo.NAME))
                platformType = LoginUtils.PLATFORM_WEIBO;

            // No progress dialog is shown for third-party login, so this callback has none to
            // dismiss.
            LoginUtils.loginWithThirdPlatform(platformType, userId, username, avatar, new LoginUtils.LogInCallback() {
                @Override
                public void done(UserBean userBean, EggException e) {
                    if(e == null){
                        Log.i(TAG,"第三方登录成功：");
                        if(userBean.isCompleted()){
                            // 进入主界面
                            Intent intent = new Intent(LoginMainActivity.this,HomeMainActivity.class);
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }else{
                            // 进入完善信息界面
                            Intent intent = new Intent(LoginMainActivity.this,LoginRegisterUserInfoActivity.class);
                            startActivityForResult(intent, REQUEST_COMPLETE_INFO);
                        }
                    }else{
                        Toast.makeText(LoginMainActivity.this, "第三方登录失败", Toast.LENGTH_SHORT).show();
                        Log.e(TAG, "第三方登录失败：" + e.getMessage());
                        // When the backend login fails, the platform account is removed so that
                        // authorization is not kept after the failed login.
                        platform.removeAccount();
                    }
                }
            });
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        Toast.makeText(this, "授权错误", Toast.LENGTH_SHORT).show();
        Log.e(TAG, "授权错误：" + throwable.getMessage());
        // Authorization errors and cancellations also clear the platform account and only show a
        // toast; the user stays on this screen.
        platform.removeAccount();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        Toast.makeText(this, "授权取消", Toast.LENGTH_SHORT).show();
        platform.removeAccount();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Both icons are rechecked on every change to either field: the selected variant appears
        // when its field has text and reverts when the field is empty.
        if(usernameEditText.getText().toString().length()>0){
            usernameView.setImageResource(R.mipmap.login_user_account_selected);
        }else{
            usernameView.setImageResource(R.mipmap.login_user_account);
        }
        if(passwordEditText.getText().toString().length() > 0){
            passwordView.setImageResource(R.mipmap.login_user_password_selected);
        }else{
            passwordView.setImageResource(R.mipmap.login_user_password);
        }
    }

    /**
     * 正则判断手机号码
     */
    public boolean isMobileNumber(String phoneNumber){
        // Same rule as on the reset screen: exactly 11 digits, starting with 1, then 3 to 9.
        String regex = "[1][3-9]\\d{9}";
        return phoneNumber.matches(regex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, or any other request code, leaves the login screen open for another
        // attempt.
        if(resultCode == RESULT_OK){
            if(requestCode == REQUEST_REGISTER || requestCode == REQUEST_COMPLETE_INFO){
                // 成功登录
                // 进入主界面
                Intent intent = new Intent(this,HomeMainActivity.class);
                // Same exit as a direct login: open home, return RESULT_OK to this activity's
                // caller, then finish.
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
