/*
 * Collects a nickname, a short intro and an optional avatar after registration, with the fields
 * filled in from the current user. The avatar goes through a chooser dialog (this screen is its
 * click listener), then the camera or the gallery, then a system crop, then JPEG compression and
 * an upload. The key of the last successful upload is kept in avatarKey, which is null until an
 * upload finishes. completeClick saves the nickname, avatarKey and intro, then calls
 * updateCurrentUser. Only when both succeed does the screen return RESULT_OK, which the
 * registration screen passes on.
 */
package com.selbebex.eggshell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.GetCallBack;
import com.selbebex.eggshell.utils.ImageUploadUtil;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.SaveCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class LoginRegisterUserInfoActivity extends BaseActivity implements DialogInterface.OnClickListener {

    private static String TAG = "LoginRegisterUserInfoActivity";
    private ImageView avatarView;
    private EditText nameEditText;
    private EditText introEditText;
    private ComSubmitDialog dialog;
    /**
     * File the camera writes to. It is created on the first camera pick and reused for later ones.
     */
    private File photoFile;

    /**
     * Key of the last avatar that uploaded successfully; completeClick sends it, and it is null if
     * no upload has finished.
     */
    private String avatarKey;

    /**
     * The three request codes let onActivityResult tell the camera, gallery and crop results
     * apart.
     */
    private static final int REQUEST_TAKE_PHOTO = 536;
    private final static int REQUEST_PHOTO = 353;
    private static final int REQUEST_CROP_PHOTO = 562;

    private TextView completeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login_register_info);
        initViews();
        // Fills in the saved nickname and intro. An empty or null value leaves the field as it is.
        String userName = LoginUtils.getCurrentUser().getNickname();
        if (userName != null && userName.length() > 0) {
            nameEditText.setText(userName);
        }
        String intro = LoginUtils.getCurrentUser().getIntro();
        if (intro != null && intro.length() > 0) {
            introEditText.setText(intro);
        }
    }

    /**
     * 初始化View
     */
    public void initViews() {
        avatarView = (ImageView) findViewById(R.id.login_user_avatar_view);
        nameEditText = (EditText) findViewById(R.id.login_user_name_text);
        introEditText = (EditText) findViewById(R.id.login_user_intro_text);

        completeView = (TextView) findViewById(R.id.login_user_info_complete);

        dialog = new ComSubmitDialog(this);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 返回按钮点击
     *
     * @param view
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * 完成按钮点击
     *
     * @param view
     */
    public void completeClick(View view) {
        // The trimmed nickname must be 1 to 12 characters and the trimmed intro at most 20. The
        // values sent below are the untrimmed text.
        if (nameEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "昵称不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (nameEditText.getText().toString().trim().length() > 12) {
            Toast.makeText(this, "昵称不能超过12个字符", Toast.LENGTH_LONG).show();
            return;
        }

        if (introEditText.getText().toString().trim().length() > 20) {
            Toast.makeText(this, "个性签名不能超过20个字符", Toast.LENGTH_LONG).show();
            return;
        }

        // Blocks repeat submits; each failure path below makes the button clickable again.
        completeView.setClickable(false);
        dialog.show();
        LoginUtils.perfectUserInfo(nameEditText.getText().toString(), avatarKey, introEditText.getText().toString(), new SaveCallback() {
            @Override
            public void done(Boolean isSuccess, EggException e) {
                if (e == null) {
                    // The profile save is followed by updateCurrentUser, and success is reported
                    // only when this second call succeeds too.
                    LoginUtils.updateCurrentUser(new SaveCallback() {
                        @Override
                        public void done(Boolean isSuccess, EggException e) {
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (isSuccess) {
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                completeView.setClickable(true);
                                Toast.makeText(LoginRegisterUserInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    completeView.setClickable(true);
                    Toast.makeText(LoginRegisterUserInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 上传头像点击
     *
     * @param view
     */
    public void uploadClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The order of these items matters: onClick maps index 0 to the camera and 1 to the
        // gallery, and any other index, including 取消, does nothing.
        String[] items = { "相机", "从相册中选择", "取消" };
        builder.setItems(items, this);
        builder.show();
    }

    /**
     * 图片裁剪
     * @param uri
     */
    private void startPhotoZoom(Uri uri) {
        // Asks the system crop activity for a square 1:1 crop scaled to 200 by 200 pixels. The
        // crop comes back as a bitmap in the result's data extra, not as a file.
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

    /**
     * 相册和拍照点击
     * @param dialogInterface
     * @param which
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
            case 0:
                // The camera writes its full image to this fixed file in external storage. If
                // creating the file fails, the error is only logged and the camera still starts.
                if (photoFile == null) {
                    photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                    if (!photoFile.exists()) {
                        try {
                            photoFile.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePhotoIntent, REQUEST_TAKE_PHOTO);
                break;
            case 1:
                Intent photoIntent = new Intent(Intent.ACTION_GET_CONTENT);
                photoIntent.setType("image/*");
                startActivityForResult(photoIntent, REQUEST_PHOTO);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not OK, such as a cancelled camera or crop, are ignored, so the avatar
        // stays as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_TAKE_PHOTO) {
                // With EXTRA_OUTPUT set the image is in photoFile, not in data, so the crop reads
                // the file. A screen made anew while the camera was in front has lost photoFile, so
                // it is set to the same fixed file again.
                if (photoFile == null) {
                    photoFile = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
                }
                startPhotoZoom(Uri.fromFile(photoFile));
            } else if (requestCode == REQUEST_PHOTO) {
                // The gallery returns a content Uri, which goes straight to the crop; a result
                // with no data does nothing.
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
            } else if (requestCode == REQUEST_CROP_PHOTO) {
                // The dialog stays up through the token query and the upload, and each branch that
                // ends the flow closes it.
                dialog.show();
                if (data != null && data.getParcelableExtra("data") != null) {
                    final Bitmap bitmap = data.getParcelableExtra("data");
                    final ByteArrayOutputStream bitmapStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapStream);
                    // Quality starts at 100 and drops by 10 on each pass until the bytes fit in
                    // 10240. For example, if quality 100 gives 30 KB, 90 gives 15 KB and 80 gives
                    // 9 KB, the loop stops at 80, and those bytes are the ones uploaded.
                    int options = 100;
                    while (bitmapStream.toByteArray().length > 10 * 1024) {  //循环判断如果压缩后图片是否大于10kb,大于继续压缩
                        bitmapStream.reset();  //重置bitmapStream即清空bitmapStream
                        options -= 10;
                        bitmap.compress(Bitmap.CompressFormat.JPEG, options, bitmapStream);
                    }
                    ImageUploadUtil.queryUploadToken(new GetCallBack() {
                        @Override
                        public void done(String uploadToken, EggException e) {
                            if (e == null) {
                                UploadManager uploadManager = new UploadManager();
                                // The key is "a_", the current time in seconds, and a number from
                                // 10000 to 99999: a random value in [0,100000) modulo 90000 lies
                                // in [0,90000), and adding 10000 gives [10000,100000). One key
                                // looks like a_<seconds>_12345.jpg.
                                String key = String.format("a_%d_%d.jpg", new Date().getTime() / 1000, (int) (Math.random() * 100000 % 90000 + 10000));
                                uploadManager.put(bitmapStream.toByteArray(), key, uploadToken, new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject res) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        // Only a successful upload sets avatarKey and shows the
                                        // new bitmap; a failed upload keeps the earlier key and
                                        // image.
                                        if (info.isOK()) {
                                            avatarKey = key;
                                            avatarView.setImageBitmap(bitmap);
                                            Toast.makeText(LoginRegisterUserInfoActivity.this, "上传头像成功", Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(LoginRegisterUserInfoActivity.this, "上传头像失败", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }, null);
                            } else {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(LoginRegisterUserInfoActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // No bitmap came back, so nothing is uploaded and the dialog shown above is
                    // closed.
                    dialog.dismiss();
                }
            }
        }
    }
}
