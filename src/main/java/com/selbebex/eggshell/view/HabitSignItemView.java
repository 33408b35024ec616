/*
 * A list row for one habit: it shows the habit's name, a finished/target day count and a state
 * icon, coloured by how far the habit has got. setupWithHabitRecordBean picks one of three states
 * in order (target reached, signed today, not yet signed) and gives the name, icon and date the
 * matching style. The icon and date views are checked for null, so a layout without them still
 * fills the name; the name view itself is required.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;

public class HabitSignItemView extends LinearLayout {

    private RippleRelativeLayout signLayout;

    private ImageView stateImageView;

    private TextView nameTextView;

    private TextView dateTextView;

    private HabitRecordBean habitRecordBean;

    public HabitSignItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HabitSignItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitSignItemView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        signLayout = (RippleRelativeLayout) findViewById(R.id.list_item_habit_sign_layout);
        stateImageView = (ImageView) findViewById(R.id.list_item_habit_sign_state);
        nameTextView = (TextView) findViewById(R.id.list_item_habit_sign_name);
        dateTextView = (TextView) findViewById(R.id.list_item_habit_sign_date);
    }

    public void setupWithHabitRecordBean(HabitRecordBean habitRecordBean) {
        this.habitRecordBean = habitRecordBean;
        // Reaching the target takes priority over signing today, so 30/30 shows the end icon even
        // when isSignToday is true; with a target of 0, any non-negative finish count counts as
        // reached.
        if (habitRecordBean.getFinishDay() >= habitRecordBean.getTargetDay()) {
            nameTextView.setTextColor(Color.parseColor("#00b9fe"));
            if (null != stateImageView) {
                stateImageView.setImageResource(R.mipmap.habit_sign_end);
            }
            if (null != dateTextView) {
                dateTextView.setTextColor(Color.parseColor("#00b9fe"));
            }
        } else if (habitRecordBean.isSignToday()) {
            nameTextView.setTextColor(Color.parseColor("#1d1d36"));
            if (null != stateImageView) {
                stateImageView.setImageResource(R.mipmap.habit_sign_finish);
            }
            if (null != dateTextView) {
                dateTextView.setTextColor(Color.parseColor("#1d1d36"));
            }
        } else {
            nameTextView.setTextColor(Color.parseColor("#b2b2b2"));
            if (null != stateImageView) {
                stateImageView.setImageResource(R.mipmap.habit_sign_unfinish);
            }
            if (null != dateTextView) {
                dateTextView.setTextColor(Color.parseColor("#b2b2b2"));
            }
        }
        nameTextView.setText(habitRecordBean.getName());
        if (null != dateTextView) {
            // For 12 of 30 days this shows 12/30.
            dateTextView.setText(String.format("%d/%d", habitRecordBean.getFinishDay(), habitRecordBean.getTargetDay()));
        }
    }
}
