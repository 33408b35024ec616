/*
 * Collects a mood text and up to three album pictures, then publishes them in a fixed order: get
 * one upload token, upload the pictures one after another, then create the mood with the collected
 * keys. Picked pictures are held in memory as bytes in pictureDataList, whose size also picks the
 * next thumbnail slot and decides when the add button disappears. The publish button stays
 * disabled and the progress dialog stays up for the whole chain. Each failure goes through fail,
 * which undoes both; success returns RESULT_OK and closes the screen.
 */
package com.selbebex.eggshell;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.GetCallBack;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.ImageUploadUtil;
import com.selbebex.eggshell.utils.SaveCallback;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Writes today's mood for the habit of extra "habit_record_id": a text and up to three pictures
 * from the album. On publish the pictures are uploaded, then the mood is created with their keys
 * and RESULT_OK is returned.
 */
public class HabitMoodEditorActivity extends BaseActivity {

    /**
     * Intent extra key for the record id passed to createHabitMood; a missing extra leaves
     * habitRecordId null.
     */
    private static final String HABIT_RECORD_ID = "habit_record_id";

    private static final int REQUEST_PICK_PICTURE = 721;
    /**
     * Bounds both the add click and the thumbnail slots, so it must not exceed the three views in
     * pictureViews.
     */
    private static final int MAX_PICTURE_COUNT = 3;

    private String habitRecordId;

    private EditText contentEditText;
    private ImageView[] pictureViews;
    private View addPictureView;
    private TextView publishView;
    private ComSubmitDialog dialog;

    /**
     * Bytes of the picked pictures, in the order they were added.
     */
    private ArrayList<byte[]> pictureDataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_mood_editor);

        habitRecordId = getIntent().getStringExtra(HABIT_RECORD_ID);
        initViews();
    }

    private void initViews() {
        contentEditText = (EditText) findViewById(R.id.habit_mood_editor_edit_text);
        pictureViews = new ImageView[]{
                (ImageView) findViewById(R.id.habit_mood_editor_picture_1),
                (ImageView) findViewById(R.id.habit_mood_editor_picture_2),
                (ImageView) findViewById(R.id.habit_mood_editor_picture_3)};
        addPictureView = findViewById(R.id.habit_mood_editor_add_picture);
        publishView = (TextView) findViewById(R.id.habit_mood_editor_nav_publish);

        dialog = new ComSubmitDialog(this);
        // Outside touches can't dismiss it, so it stays up until fail or the success path
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false);
    }

    public void backClick(View view) {
        finish();
    }

    /**
     * 添加图片点击
     *
     * @param view
     */
    public void addPictureClick(View view) {
        // Checked here as well as by hiding the button, so the list never outgrows pictureViews.
        if (pictureDataList.size() >= MAX_PICTURE_COUNT) {
            Toast.makeText(this, "最多添加三张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PICK_PICTURE);
    }

    /**
     * 发布按钮点击
     *
     * @param view
     */
    public void publishClick(View view) {
        // Text that is only whitespace counts as empty, but createMood sends the untrimmed text.
        if (contentEditText.getText().toString().trim().length() == 0) {
            Toast.makeText(this, "心情不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before any request starts so a second tap can't publish twice; fail turns it
        // back on.
        publishView.setClickable(false);
        dialog.show();
        // With no pictures no token is needed, and the mood is created with an empty key array.
        if (pictureDataList.size() == 0) {
            createMood(new JSONArray());
            return;
        }
        // One token serves every picture of this mood.
        ImageUploadUtil.queryUploadToken(new GetCallBack() {
            @Override
            public void done(String uploadToken, EggException e) {
                if (e == null) {
                    uploadPicture(0, uploadToken, new JSONArray());
                } else {
                    fail(e.getMessage());
                }
            }
        });
    }

    /**
     * Uploads the picture at index, then the next ones, collecting their keys; creates the mood
     * after the last.
     */
    private void uploadPicture(final int index, final String uploadToken, final JSONArray keys) {
        // An index past the last picture ends the chain: with three pictures the calls go 0, 1, 2,
        // then 3 arrives here with three keys in picking order.
        if (index >= pictureDataList.size()) {
            createMood(keys);
            return;
        }
        // Key is "m_<unix seconds>_<index>_<n>.jpg" with n in 10000..99999.
        String key = String.format("m_%d_%d_%d.jpg", new Date().getTime() / 1000, index, (int) (Math.random() * 100000 % 90000 + 10000));
        // Each upload starts from the previous one's completion, so keys follow pictureDataList
        // order and only one upload runs at a time.
        new UploadManager().put(pictureDataList.get(index), key, uploadToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    keys.add(key);
                    uploadPicture(index + 1, uploadToken, keys);
                } else {
                    // A failed picture stops the chain. The keys collected so far go with this
                    // array, and the next publish starts over from picture 0.
                    fail("上传图片失败");
                }
            }
        }, null);
    }

    private void createMood(JSONArray keys) {
        HabitUtils.createHabitMood(contentEditText.getText().toString(), habitRecordId, keys, new SaveCallback() {
            @Override
            public void done(Boolean isSuccess, EggException e) {
                if (e == null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    fail(e.getMessage());
                }
            }
        });
    }

    /**
     * Shared end of every failed step: closes the dialog, turns publish back on and shows the
     * message, which is either the error's text or a fixed string.
     */
    private void fail(String message) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        publishView.setClickable(true);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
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
        // Ignores other request codes, a cancelled pick and a result without an image uri.
        if (requestCode != REQUEST_PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        byte[] bytes = readBytes(data.getData());
        // An unreadable or empty picture is refused before it takes a slot.
        if (bytes == null || bytes.length == 0) {
            Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // The slot index is read before the add, so the first picture goes to slot 0 and the third
        // to slot 2.
        ImageView pictureView = pictureViews[pictureDataList.size()];
        pictureDataList.add(bytes);
        Bitmap thumbnail = decodeThumbnail(bytes);
        if (thumbnail != null) {
            pictureView.setImageBitmap(thumbnail);
        } else {
            // Bytes that don't decode as an image are still kept for upload; only the thumbnail
            // falls back to the placeholder.
            pictureView.setImageResource(R.mipmap.placehold_mood_image);
        }
        pictureView.setVisibility(View.VISIBLE);
        if (pictureDataList.size() >= MAX_PICTURE_COUNT) {
            addPictureView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the whole content of uri, or returns null if it can't be read.
     */
    private byte[] readBytes(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                return null;
            }
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toByteArray();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes bytes scaled down to about 200 px on the longer side; null if they are no image.
     */
    private Bitmap decodeThumbnail(byte[] bytes) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        int sampleSize = 1;
        // Doubles the sample size while the halved longer side is still at least 200 px. For
        // example, 1600x1200 goes 1, 2, 4, 8 and decodes at about 200x150. Bytes that are not an
        // image report a size of -1, so the sample size stays 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= 200) {
            sampleSize *= 2;
        }
        // Fresh options turn inJustDecodeBounds off, so the second pass returns a bitmap.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }
}
