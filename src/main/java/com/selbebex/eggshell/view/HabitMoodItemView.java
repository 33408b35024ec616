/*
 * Binds one mood record to a list-item layout that shows its text, time, day count and up to three
 * pictures. onFinishInflate looks up the child views once, and setupWithHabitMoodBean fills them
 * from the record and loads each picture through the shared ImageLoader. Picture taps are routed
 * through onClick to the registered listener, together with the slot index and the record's full
 * image list, so setupWithHabitMoodBean must run before a tap can be handled.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitMoodBean;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.List;

public class HabitMoodItemView extends LinearLayout implements View.OnClickListener {

    private TextView moodTextView;
    private TextView timeTextView;
    private TextView dayTextView;
    private View seperatorView;
    private ScaleImageView pictureView1;
    private ScaleImageView pictureView2;
    private ScaleImageView pictureView3;

    private HabitMoodBean habitMoodBean;
    private OnHabitMoodItemViewListener onHabitMoodItemViewListener;

    public HabitMoodItemView(Context context) {
        super(context);
    }

    public HabitMoodItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitMoodItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child views are found here, after inflation, so setupWithHabitMoodBean can only be used on
     * an inflated instance.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        moodTextView = (TextView) findViewById(R.id.list_item_mood_text);
        timeTextView = (TextView) findViewById(R.id.list_item_mood_time);
        dayTextView = (TextView) findViewById(R.id.list_item_mood_day);
        seperatorView = findViewById(R.id.list_item_mood_seperator_space);
        pictureView1 = (ScaleImageView) findViewById(R.id.list_item_mood_picture_1);
        // Picture views are null-checked because a layout may omit them, while the three text
        // views are used without checks and must exist.
        if (pictureView1 != null) {
            pictureView1.setOnClickListener(this);
        }
        pictureView2 = (ScaleImageView) findViewById(R.id.list_item_mood_picture_2);
        if (pictureView2 != null) {
            pictureView2.setOnClickListener(this);
        }
        pictureView3 = (ScaleImageView) findViewById(R.id.list_item_mood_picture_3);
        if (pictureView3 != null) {
            pictureView3.setOnClickListener(this);
        }
    }

    /**
     * Keeps the record so onClick can later reach its image list.
     */
    public void setupWithHabitMoodBean(HabitMoodBean habitMoodBean) {
        this.habitMoodBean = habitMoodBean;

        moodTextView.setText(habitMoodBean.getContent());

        // format time text
        SimpleDateFormat formatter = new SimpleDateFormat("MM.dd  HH:mm");
        timeTextView.setText(formatter.format(habitMoodBean.getFinishDate()));
        // The record's day count is placed in the label string through %d.
        dayTextView.setText(String.format("#坚持%d天", habitMoodBean.getDay()));

        // When isHasImage is false, the picture views are not touched at all and keep whatever
        // visibility and image they had before.
        if (habitMoodBean.isHasImage()) {
            if (pictureView1 != null) {
                // Slot n is shown only when the list has more than n entries, so slot 1 needs at
                // least 2 images and slot 3 needs 3.
                if (habitMoodBean.getImageList().size() > 0) {
                    pictureView1.setVisibility(VISIBLE);
                    // The placeholder is shown centred until loading ends; it stays in place if
                    // loading fails or is cancelled, since those callbacks do nothing.
                    pictureView1.setScaleType(ImageView.ScaleType.CENTER);
                    pictureView1.setImageResource(R.mipmap.placehold_mood_image);

                    String url = habitMoodBean.getImageList().get(0);

                    ImageLoader.getInstance().displayImage(url, pictureView1, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Only a completed load switches to CENTER_CROP, so the loaded bitmap
                            // fills the view while the placeholder stays unscaled.
                            pictureView1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });

                } else {
                    // INVISIBLE rather than GONE keeps the slot's space in the layout, so the
                    // remaining pictures do not shift position.
                    pictureView1.setVisibility(INVISIBLE);
                }
            }

            if (pictureView2 != null) {
                if (habitMoodBean.getImageList().size() > 1) {
                    pictureView2.setVisibility(VISIBLE);
                    pictureView2.setScaleType(ImageView.ScaleType.CENTER);
                    pictureView2.setImageResource(R.mipmap.placehold_mood_image);
                    String url = habitMoodBean.getImageList().get(1);

                    ImageLoader.getInstance().displayImage(url, pictureView2, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            pictureView2.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    pictureView2.setVisibility(INVISIBLE);
                }
            }

            if (pictureView3 != null) {
                if (habitMoodBean.getImageList().size() > 2) {
                    pictureView3.setVisibility(VISIBLE);
                    pictureView3.setScaleType(ImageView.ScaleType.CENTER);
                    pictureView3.setImageResource(R.mipmap.placehold_mood_image);
                    String url = habitMoodBean.getImageList().get(2);

                    ImageLoader.getInstance().displayImage(url, pictureView3, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            pictureView3.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    pictureView3.setVisibility(INVISIBLE);
                }
            }
        }
    }

    /**
     * Maps the tapped view to its slot index 0–2 and passes the whole list, so the receiver can
     * open the gallery at that picture; taps are dropped when no listener is set.
     */
    @Override
    public void onClick(View view) {
        if (onHabitMoodItemViewListener != null) {
            if (view == pictureView1) {
                onHabitMoodItemViewListener.onClickImage(0, habitMoodBean.getImageList());
            } else if (view == pictureView2) {
                onHabitMoodItemViewListener.onClickImage(1, habitMoodBean.getImageList());
            } else if (view == pictureView3) {
                onHabitMoodItemViewListener.onClickImage(2, habitMoodBean.getImageList());
            }
        }
    }

    public void setOnHabitMoodItemViewListener(OnHabitMoodItemViewListener onHabitMoodItemViewListener) {
        this.onHabitMoodItemViewListener = onHabitMoodItemViewListener;
    }

    /**
     * Receives the zero-based slot of the tapped picture together with the record's complete image
     * list.
     */
    public interface OnHabitMoodItemViewListener {
        void onClickImage(int index, List<String> imageList);
    }
}
