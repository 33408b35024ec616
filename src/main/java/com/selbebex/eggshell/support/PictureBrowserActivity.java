/*
 * Pages through a list of picture urls one at a time, loading each into a single ImageView through
 * the image loader and showing a position such as "2/5". The activity's touch events go to a
 * gesture detector. A mostly horizontal fling steps to a neighbour through showPicture, which
 * ignores indexes off either end, and a single tap closes the screen with a fade.
 */
package com.selbebex.eggshell.support;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.selbebex.eggshell.BaseActivity;
import com.selbebex.eggshell.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Shows one picture of extra "url_array" at a time, starting at extra "index_selected". A
 * horizontal fling moves to the next or previous picture; a single tap or back closes.
 */
public class PictureBrowserActivity extends BaseActivity {

    private ArrayList<String> urlList;
    private int index;

    private ImageView imageView;
    private TextView indexTextView;
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_picture_browser);

        urlList = getIntent().getStringArrayListExtra("url_array");
        // A missing extra becomes an empty list, so the later size checks need no null check; with
        // no urls nothing is shown.
        if (urlList == null) {
            urlList = new ArrayList<>();
        }
        index = getIntent().getIntExtra("index_selected", 0);
        // An out-of-range start falls back to the first picture.
        if (index < 0 || index >= urlList.size()) {
            index = 0;
        }

        imageView = (ImageView) findViewById(R.id.picture_browser_image);
        indexTextView = (TextView) findViewById(R.id.picture_browser_index_text);
        // The position text appears only when there is more than one picture.
        indexTextView.setVisibility(urlList.size() > 1 ? View.VISIBLE : View.GONE);

        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                finish();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal are left unhandled.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                // A leftward fling (negative velocity) shows the next picture and a rightward one
                // the previous. For example, on the last of three a left fling asks for index 3
                // and nothing changes.
                showPicture(velocityX < 0 ? index + 1 : index - 1);
                return true;
            }
        });

        showPicture(index);
    }

    /**
     * Shows the picture at newIndex; an index outside the list changes nothing.
     */
    private void showPicture(int newIndex) {
        if (newIndex < 0 || newIndex >= urlList.size()) {
            return;
        }
        index = newIndex;
        ImageLoader.getInstance().displayImage(urlList.get(index), imageView);
        // The shown position counts from 1, so index 0 of 3 reads "1/3".
        indexTextView.setText((index + 1) + "/" + urlList.size());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs on each finish, including the tap, and replaces the closing animation with a plain
        // fade-out.
        overridePendingTransition(0, android.R.anim.fade_out);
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
}
