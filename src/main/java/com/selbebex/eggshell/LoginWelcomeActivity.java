/*
 * Entry screen that shows a channel badge, plays a background zoom and fade-in, and sends the user
 * to registration or login. Both screens are started for a result. An OK from registration opens
 * the home screen and finishes this one, and an OK from login only finishes this one.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 欢迎界面
 */
public class LoginWelcomeActivity extends Activity {

    private ImageView iconView;
    private ImageView backgroundView;
    private LinearLayout buttonLayout;
    private TextView introTextView;
    private ImageView channelView;
    /**
     * onStart plays the intro animations only while this is false.
     */
    private boolean isFinishAnimation = false;

    /**
     * Request codes that onActivityResult uses to tell the registration result from the login
     * result.
     */
    private static final int REQUEST_REGISTER = 128;
    private static final int REQUEST_LOGIN = 132;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_welcome);
        backgroundView = (ImageView) findViewById(R.id.login_welcome_background);
        iconView = (ImageView) findViewById(R.id.login_welcome_icon);
        introTextView = (TextView) findViewById(R.id.login_welcome_intro);
        buttonLayout = (LinearLayout) findViewById(R.id.login_welcome_button);
        channelView = (ImageView) findViewById(R.id.login_welcome_channel);

        // Three known channel ids each pick a badge; a null id or any other id leaves the layout's
        // default image.
        if (EggShellApplication.channelId != null) {
            if (EggShellApplication.channelId.equals("360")) {
               channelView.setImageResource(R.mipmap.channel_360);
            } else if (EggShellApplication.channelId.equals("xiaomi")) {
                channelView.setImageResource(R.mipmap.channel_xiaomi);
            } else if (EggShellApplication.channelId.equals("yyb")) {
                channelView.setImageResource(R.mipmap.channel_yyb);
            }
        }
    }

    /**
     * 注册点击
     * @param view
     */
    public void registerClick(View view) {
        Intent intent = new Intent(this, LoginRegisterActivity.class);
        startActivityForResult(intent, REQUEST_REGISTER);
    }

    /**
     * 登录点击
     * @param view
     */
    public void loginClick(View view) {
        Intent intent = new Intent(this, LoginMainActivity.class);
        startActivityForResult(intent, REQUEST_LOGIN);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The check is in onStart, so while the flag is false the animations play again each time
        // the screen comes back to the front.
        if (!isFinishAnimation) {
            // 添加背景扩大动画
            ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The background grows by 10% around its centre over two seconds and keeps that size
            // afterwards, because fill-after holds the end state.
            scaleAnimation.setDuration(2000);
            scaleAnimation.setFillEnabled(true);
            scaleAnimation.setFillAfter(true);
            backgroundView.startAnimation(scaleAnimation);

            // The icon, intro and buttons each fade in from fully transparent over the same two
            // seconds.
            AlphaAnimation iconAnimation = new AlphaAnimation(0f, 1f);
            iconAnimation.setDuration(2000);
            iconView.setAnimation(iconAnimation);

            AlphaAnimation introAnimation = new AlphaAnimation(0f, 1f);
            introAnimation.setDuration(2000);
            introTextView.setAnimation(introAnimation);

            AlphaAnimation buttonAnimation = new AlphaAnimation(0f, 1f);
            buttonAnimation.setDuration(2000);
            buttonLayout.setAnimation(buttonAnimation);
        }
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result does anything. Registration returns OK only after the profile screen
        // does, so the home screen is opened here. Login's OK only closes this screen.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_REGISTER) {
                Intent intent = new Intent(this, HomeMainActivity.class);
                startActivity(intent);
                finish();
            } else if (requestCode == REQUEST_LOGIN) {
                finish();
            }

        }
    }
}
