/*
 * Lets the user edit their nickname, avatar and signature. onCreate fills the fields from
 * LoginUtils' current user. For the avatar, uploadClick shows a three-item chooser whose taps
 * arrive in onClick: the camera writes to temp.jpg on external storage, while the gallery returns
 * a content Uri. Either image then goes through a crop activity, and the cropped bitmap is
 * compressed to 10 KB or less, uploaded with Qiniu using a token from ImageUploadUtil, and its key
 * kept in avatarKey. completeClick checks lengths, sends the name, avatarKey and intro through
 * perfectUserInfo, refreshes the cached user, and returns RESULT_OK on success, with the shared
 * ComSubmitDialog shown during each network step.
 */
package com.selbebex.eggshell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.GetCallBack;
import com.selbebex.eggshell.utils.ImageUploadUtil;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.SaveCallback;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class SettingUserInfoActivity extends BaseActivity implements DialogInterface.OnClickListener {

    private EditText nameEditText;
    private EditText introEditText;
    private CircleImageView avatarView;
    /**
     * Storage key of the last successful avatar upload; it stays null until an upload succeeds and
     * is passed unchanged to perfectUserInfo, so saving without a new upload sends null.
     */
    private String avatarKey;

    /**
     * The three request codes tell gallery pick, camera capture and crop results apart in
     * onActivityResult.
     */
    private final static int REQUEST_PHOTO = 0x157;
    private final static int REQUEST_TAKE_PHOTO = 0x20E;
    private final static int REQUEST_CROP_PHOTO = 0x21E;

    /**
     * The fixed temp.jpg file the camera writes into; it is created on the first camera choice and
     * reused afterwards.
     */
    private File photoFile;
    private static String TAG = SettingUserInfoActivity.class.getSimpleName();

    // 提交、等待的弹窗
    private ComSubmitDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_user_info);
        initViews();

        UserBean userBean = LoginUtils.getCurrentUser();

        if (userBean != null){
            // A missing or empty avatar falls back to the default icon; otherwise ImageLoader
            // loads the stored avatar string into the view asynchronously.
            if (userBean.getAvatar() != null && userBean.getAvatar().length() > 0){ // 用户头像信息
                ImageLoader.getInstance().displayImage(userBean.getAvatar(), avatarView);
            }
            else {
                avatarView.setImageResource(R.mipmap.user_icon_default);
            }
            if (userBean.getNickname() != null) { // 用户昵称信息
                nameEditText.setText(userBean.getNickname());
                // The cursor is placed at the end of the prefilled text.
                nameEditText.setSelection(nameEditText.getText().length());
            }
            if (userBean.getIntro() != null) { // 介绍
                introEditText.setText(userBean.getIntro());
                introEditText.setSelection(introEditText.getText().length());
            }
        }
    }

    public void backClick(View w){
        finish();
    }

    public void initViews(){
        avatarView = (CircleImageView)findViewById(R.id.login_user_avatar_view);
        nameEditText = (EditText)findViewById(R.id.login_user_name_text);
        introEditText = (EditText)findViewById(R.id.login_user_intro_text);
        dialog = new ComSubmitDialog(this);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 完成资料
     * @param view
     */
    public void completeClick(View view){

        // The limits are checked on trimmed text, but the untrimmed text is what gets sent: "  Ann
        // " passes with length 3 and is saved with its spaces. The lengths count UTF-16 units, so
        // a 12-character Chinese nickname passes and a 13-character one is rejected.
        if (nameEditText.getText().toString().trim().length() == 0){
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
            return;
        }
        else if (nameEditText.getText().toString().trim().length() > 12){
            Toast.makeText(this, "昵称不能超过12个字符", Toast.LENGTH_LONG).show();
            return;
        }
        else if (introEditText.getText().toString().trim().length() > 20){
            Toast.makeText(this, "个性签名不能超过20个字符", Toast.LENGTH_LONG).show();
            return;
        }
        // The dialog is shown before the request, and each callback path dismisses it before
        // reporting.
        dialog.show();

        LoginUtils.perfectUserInfo(nameEditText.getText().toString(), avatarKey, introEditText.getText().toString(),
                new SaveCallback() {
                    @Override
                    public void done(Boolean isSuccess, EggException exception) {
                        if (exception == null) {
                            // The cached user is refreshed only after the server accepted the
                            // update; RESULT_OK and finish happen only when both steps succeed,
                            // and otherwise the screen stays open with the error message.
                            LoginUtils.updateCurrentUser(new SaveCallback() {
                                @Override
                                public void done(Boolean isSuccess, EggException e) {
                                    if (dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    if (isSuccess){
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                    else {
                                        Toast.makeText(SettingUserInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            if (dialog.isShowing()){
                                dialog.dismiss();
                            }
                            Toast.makeText(SettingUserInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 上传头像
     * @param view
     */
    public void uploadClick(View view){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // The chosen index arrives as which in onClick: 0 opens the camera, 1 the gallery, and 2
        // matches no case, so the dialog simply closes.
        String[] items = {"相机","从相册中选择","取消"};
        builder.setItems(items, this);
        builder.show();
    }

    private void startPhotoZoom(Uri uri) {
        // The crop extras ask for a 1:1 crop scaled to 200 by 200, returned as a Bitmap in the
        // "data" extra because return-data is true.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");

        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CROP_PHOTO);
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
    public void onClick(DialogInterface dialog, int which) {

        switch (which){
            case 0: {
                if (photoFile == null) {
                    // The camera writes the full-size photo into this file through EXTRA_OUTPUT,
                    // so onActivityResult crops from the file instead of the result intent. A
                    // failure to create the file is only logged, and the camera is launched
                    // anyway.
                    photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    if (!photoFile.exists()) {
                        try {
                            photoFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }
                break;
            case 1:{
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");//只选择图片
                startActivityForResult(intent, REQUEST_PHOTO);
            }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed result from any of the three requests is ignored.
        if (resultCode == RESULT_OK){
            if (requestCode == REQUEST_TAKE_PHOTO){
                // A screen made anew while the camera was in front has lost photoFile; the camera
                // wrote to the same fixed file.
                if (photoFile == null) {
                    photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                }
                startPhotoZoom(Uri.fromFile(photoFile));
            }
            else if (requestCode == REQUEST_PHOTO){
                if (data != null) {
                    // The gallery result's Uri goes straight to cropping; a null result intent is
                    // skipped.
                    startPhotoZoom(data.getData());
                }
            }
            else if (requestCode == REQUEST_CROP_PHOTO){

                dialog.show();

                // The dialog is already showing when this check runs; if the crop returned no
                // bitmap, the else branch dismisses it.
                if (data != null && data.getParcelableExtra("data") != null) {
                    final Bitmap bitmap = data.getParcelableExtra("data");
                    final ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // Starts at quality 100 and re-encodes the original bitmap 10 points lower
                    // each round until the JPEG is at most 10240 bytes. For example, if 100 gives
                    // 25 KB, 90 gives 14 KB and 80 gives 9 KB, the loop stops at 80. bos is reset
                    // each round, so only the last encoding remains.
                    int options = 100;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);//把压缩后的数据放到bos中
                    while (bos.toByteArray().length > 10 * 1024) {
                        bos.reset();
                        options -= 10;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bos);
                    }

                    ImageUploadUtil.queryUploadToken(new GetCallBack() {
                        @Override
                        public void done(final String token, EggException exception) {
                            if (exception == null){

                                final UploadManager uploadManager = new UploadManager();
                                // The key combines Unix seconds with a number in [10000, 100000):
                                // Math.random()*100000 lies in [0, 100000), % 90000 folds it into
                                // [0, 90000), and adding 10000 shifts it. For example, 0.95 gives
                                // 95000 % 90000 = 5000, then 15000, so the key is
                                // a_<seconds>_15000.jpg.
                                long timestamp = new Date().getTime() / 1000;
                                int rangeMin = 10000, rangeMax = 100000;
                                double randomDouble = Math.random()* 100000 % (rangeMax - rangeMin);
                                int randomInt = (int)randomDouble + rangeMin;
                                final String key = String.format("a_%d_%d.jpg", timestamp, randomInt);

                                uploadManager.put(bos.toByteArray(), key, token, new UpCompletionHandler() {
                                            @Override
                                            public void complete(String t, ResponseInfo info, JSONObject res) {
                                                if (dialog.isShowing()){
                                                    dialog.dismiss();
                                                }
                                                // On success, the upload key rather than a URL is
                                                // kept for completeClick, and the preview shows the
                                                // local bitmap without downloading it again.
                                                if (info.isOK()) {
                                                    avatarKey = key;
                                                    avatarView.setImageBitmap(bitmap);
                                                    Toast.makeText(SettingUserInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(SettingUserInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        }, null
                                );
                            }
                            else {
                                if (dialog.isShowing()){
                                    dialog.dismiss();
                                }
                                // A failed token request shows the exception's message, and no
                                // upload is attempted.
                                Toast.makeText(SettingUserInfoActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    dialog.dismiss();
                }
            }
        }
    }
}
