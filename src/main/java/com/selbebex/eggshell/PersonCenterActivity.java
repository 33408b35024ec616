/*
 * Builds the personal-centre screen: a list whose header shows the user's profile and whose five
 * rows are item views that report taps back to this activity through the header and item listener
 * interfaces. Those callbacks lead to rating through a market link, a ShareSDK share sheet with
 * content set per platform, a wait dialog, logout, and editing the profile in
 * SettingUserInfoActivity. The profile editor is started for a result, and onActivityResult
 * refreshes the header whenever that request code comes back. Umeng session tracking is paired in
 * onResume and onPause. A static handler class can download an update file on a worker thread and
 * hand it to the package installer.
 */
package com.selbebex.eggshell;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.DownLoadManager;
import com.selbebex.eggshell.utils.HabitDataUtils;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.view.PersonCenterHeaderView;
import com.selbebex.eggshell.view.PersonCenterItemView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class PersonCenterActivity extends BaseActivity implements PersonCenterHeaderView.OnPersonCenterHeaderViewListener, PersonCenterItemView.OnPersonCenterItemViewListener {

    public static String TAG = PersonCenterActivity.class.getSimpleName();
    /**
     * Request code passed to startActivityForResult in onClickEdit and matched in onActivityResult
     * to know when the header must reload the user data.
     */
    private final static int REQUEST_USER_INFO = 0x144;

    private PersonCenterHeaderView headerView;
    private ListView listView;
    private PersonCenterAdapter adapter;
    private ComSubmitDialog dialog;
    private DownloadHandler downloadHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView; Android throws if a window
        // feature is requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_person_center);
        listView = (ListView) findViewById(R.id.person_center_list_view);
        // Inflated with a null parent so it can be attached as a list header, and filled by
        // updateData before the first layout.
        headerView = (PersonCenterHeaderView) getLayoutInflater().inflate(R.layout.list_head_person_center, null);
        headerView.updateData();
        headerView.setOnPersonCenterHeaderViewListener(this);
        // The header is added before setAdapter because older Android versions throw when a header
        // is added after the adapter is set.
        listView.addHeaderView(headerView);

        adapter = new PersonCenterAdapter();
        listView.setAdapter(adapter);
        dialog = new ComSubmitDialog(this);
        dialog.setCanceledOnTouchOutside(false);
    }

    public void backClick(View w){
        finish();
    }

    /**
     * Adapter with a fixed count of five and no backing data: every row uses the same item view,
     * and setupItem picks each row's content from its position alone. The ListView wraps this
     * adapter behind the header, so getView receives positions 0 to 4, not counting the header.
     */
    public class PersonCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders, since rows are built from the position
            // alone and no row data exists.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Casting null succeeds in Java, so the cast can come before the null check; a
            // non-null convertView is a recycled row being reused.
            PersonCenterItemView itemView = (PersonCenterItemView) convertView;

            if (convertView == null){
                itemView = (PersonCenterItemView)getLayoutInflater().inflate(R.layout.list_item_person_center_item, null);
                // The listener is attached only when a row is first inflated; recycled rows keep
                // the one they already have.
                itemView.setOnPersonCenterItemViewListener(PersonCenterActivity.this);
            }

            // Every call re-binds the row, because a recycled view may still show another
            // position's content.
            itemView.setupItem(position);
            return itemView;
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
    public void onClickRate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse("market://details?id=com.selbebex.eggshell");
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onClickShare() {
        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();
        // The callback rewrites the share parameters for the chosen platform: Weibo gets text with
        // the download link embedded, QQ and QZone get a title, text, link and image URL, and both
        // WeChat targets get a webpage share with a bundled logo bitmap. Any other platform keeps
        // the sheet's defaults, and every branch ends in platform.share with the edited
        // parameters.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

                if (platform.getName().equals(SinaWeibo.NAME)) {
                    paramsToShare.setText(String.format("这是一款帮助想坚持或改变某个习惯的人，更科学有效地实现目的手机应用 %s", "http://app.example/apkdown.html"));
                }
                else if (platform.getName().equals(QZone.NAME) || platform.getName().equals(QQ.NAME)){
                    paramsToShare.setTitle("我发现了一个不错应用，他能帮助到我，所以把它推荐给你");
                    paramsToShare.setText("这是一款帮助想坚持或改变某个习惯的人，更科学有效地实现目的手机应用");
                    //点击分享信息之后跳转的地址
                    paramsToShare.setTitleUrl("http://app.example/apkdown.html");
                    //分享对应的图片
                    paramsToShare.setImageUrl("http://files.example/share.png");
                }
                else if (platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)) {
                        paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                        paramsToShare.setText("我正在用的一款APP\"蛋壳习惯\",如果你有想过养成一个好习惯或者改变某个坏习惯的想法,则非常建议你下载一个看看,他或许就是那个能帮助到你的产品");
                        paramsToShare.setUrl("http://app.example/apkdown.html");
                    // The WeChat branch passes decoded image data from the app's resources rather
                    // than an image URL.
                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
                    paramsToShare.setImageData(bitmap);
                }
                platform.share(paramsToShare);
            }
        });
        // The result listener is left empty, so completion, errors and cancellation give the user
        // no feedback here.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {

            }

            @Override
            public void onCancel(Platform platform, int i) {

            }
        });
        //启动分享GUI
        oks.show(this);
    }

    @Override
    public void onClickDiscuss() {

    }

    @Override
    public void onClickFeedback() {
    }

    @Override
    public void onClickCheck() {
        dialog.show();
    }

    @Override
    public void onClickLogout() {

        // The isDataComplete flag in the "settings" preferences is cleared before logging out;
        // commit writes synchronously and its boolean result is ignored.
        SharedPreferences settings = getSharedPreferences("settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isDataComplete", false);
        editor.commit();
        LoginUtils.logOut();
        // Every platform known to ShareSDK drops its stored authorisation, so the next login
        // through any of them starts over.
        Platform[] plats = ShareSDK.getPlatformList();
        for (Platform plat : plats)
        {
            plat.removeAccount();
        }

        // Local habit data is cleared before the home screen opens; this activity is not finished
        // here and stays on the back stack.
        HabitDataUtils.getInstance().clearData();

        Intent intent = new Intent(this, HomeMainActivity.class);
        startActivity(intent);
    }

    /**
     * Static nested class holding the activity only through a WeakReference, so a queued message
     * does not keep a destroyed activity alive. On any message, if the activity still exists and
     * the URL is non-empty, it shows a horizontal progress dialog and starts a thread that fetches
     * the file through DownLoadManager with that dialog. The thread waits one second, launches the
     * installer for the file and dismisses the dialog; a null or empty URL only shows a toast.
     */
    private static  class DownloadHandler extends Handler {
        private String versionUrl;
        private final WeakReference<PersonCenterActivity> mActivity;

        public DownloadHandler(PersonCenterActivity activity,String url) {
            mActivity = new WeakReference<PersonCenterActivity>(activity);
            versionUrl = url;
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                if (versionUrl != null && versionUrl.length() > 0) {
                    final ProgressDialog pd = new ProgressDialog(mActivity.get());
                    pd.setCanceledOnTouchOutside(false);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage("正在下载更新");
                    pd.show();
                    new Thread(){
                        @Override
                        public void run() {
                            try {
                                File file = DownLoadManager.getFileFromServer(versionUrl, pd);
                                sleep(1000);
                                //安装APK
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The APK MIME type routes the file to the system package
                                // installer.
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                mActivity.get().startActivity(intent);
                                pd.dismiss(); //结束掉进度条对话框
                            } catch (Exception e) {
                                Toast.makeText(mActivity.get(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }}.start();
                } else {
                    Toast.makeText(mActivity.get(), "下载地址不正确", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onClickEdit(){
        Intent intent = new Intent(this, SettingUserInfoActivity.class);
        // The result code is not checked later; returning from the editor is enough to trigger the
        // header refresh.
        startActivityForResult(intent, REQUEST_USER_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for this request, including a cancel, reloads the header from the stored
        // user.
        if (requestCode == REQUEST_USER_INFO){
            headerView.updateData();
        }
    }
}
