/*
 * Loads a habit record's supervisor page into a WebView and lets the user share that page through
 * a ShareSDK one-key dialog. onCreate finds the record by the id in the intent, reads its
 * supervisor URL once, and starts loading it. A progress dialog opened by initView closes on the
 * first progress callback. shareClick builds one sentence from the same record's day counts and
 * fills per-platform share parameters around it and the URL.
 */
package com.selbebex.eggshell;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class HabitMySupervisorActivity extends BaseActivity {

    /**
     * Intent extra key for the habit record id; onCreate uses it to look the bean up in
     * GlobalDataUtils' habitRecordMap.
     */
    public static final String HABIT_RECORD_ID = "habit_record_id";

    private WebView webView;
    private ComSubmitDialog dialog;

    private HabitRecordBean habitRecordBean;
    private String habitRecordId;
    private String supervisorUrl;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_my_supervisor);

        habitRecordId = getIntent().getStringExtra(HABIT_RECORD_ID);
        // The map value for this id is unwrapped with get(); the resulting bean supplies the URL
        // here and the name and day counts used in shareClick.
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId).get();
        supervisorUrl = habitRecordBean.getSupervisorUrl();

        // initView has to run before the WebView calls below, because it assigns webView and shows
        // the dialog that the progress callback dismisses.
        initView();
        webView.loadUrl(supervisorUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Any progress report closes the dialog, not only completion, so it goes away as
                // soon as loading starts.
                if(dialog.isShowing()){
                    dialog.dismiss();
                }
            }
        });
        // A plain WebViewClient keeps link clicks inside this WebView.
        webView.setWebViewClient(new WebViewClient());
    }

    public void initView(){
        webView = (WebView)findViewById(R.id.web_web_view);
        dialog = new ComSubmitDialog(this);
        dialog.show();
    }

    public void backClick(View view){
        finish();
    }

    public void shareClick(View view){
        String habitName = habitRecordBean.getName();
        int targetDay = habitRecordBean.getTargetDay();
        int finishDay = habitRecordBean.getFinishDay();
        // The days left are targetDay minus finishDay, so a 21-day habit on day 5 gives day 5, 16
        // days left, 21-day habit.
        final String title = String.format("今天是第%d天，还差%d天完成%d天%s，请大家多多监督",finishDay,targetDay - finishDay,targetDay,habitName);



        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();
        //按平台定制分享内容
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                //微博
                if (platform.getName().equals(SinaWeibo.NAME)) {
                    // Weibo is given text only, so the page link is appended to the title after a
                    // space.
                    paramsToShare.setText(String.format("%s %s", title, supervisorUrl));
                }
                //QQ空间、QQ
                else if(platform.getName().equals(QZone.NAME) || platform.getName().equals(QQ.NAME)){
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(title);
                    paramsToShare.setTitleUrl(supervisorUrl);
                    // QQ and Qzone get a title link plus a remote image address instead of image
                    // data.
                    paramsToShare.setImageUrl("http://share-assets.example/logo.png");
                }
                //微信
                else if(platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)){
                    // WeChat and Moments get a web-page share whose image is decoded from the
                    // bundled share_logo resource.
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setTitle(title);
                    paramsToShare.setText(title);
                    paramsToShare.setUrl(supervisorUrl);
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(),R.mipmap.share_logo);
                    paramsToShare.setImageData(bitmap);
                }
                // The share is sent once params are filled for the chosen platform; a platform
                // matching no branch reaches this call with its params unchanged.
                platform.share(paramsToShare);
            }
        });
        // All three methods are empty, so completion, errors and cancellation give no feedback.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }

        });

        oks.show(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with MobclickAgent.onPause below to mark when this page is visible for analytics.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

}
