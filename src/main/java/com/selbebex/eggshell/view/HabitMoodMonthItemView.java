/*
 * Renders a month header row with a fold/unfold toggle for a grouped mood list.
 * setupWithMoodMonthBean writes the month label and the arrow and button text from the bean's
 * isFolded flag. A tap on the button layout flips that flag on the bean itself and notifies the
 * listener.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.MoodMonthBean;

import java.text.SimpleDateFormat;

public class HabitMoodMonthItemView extends LinearLayout implements View.OnClickListener {

    private TextView monthTextView;
    private TextView buttonTextView;
    private ImageView arrowImageView;
    private LinearLayout buttonLayout;

    private MoodMonthBean moodMonthBean;
    private OnHabitMoodMonthItemViewListener onHabitMoodMonthItemViewListener;


    public HabitMoodMonthItemView(Context context) {
        super(context);
    }

    public HabitMoodMonthItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitMoodMonthItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        monthTextView = (TextView) findViewById(R.id.habit_mood_month_text);
        buttonTextView = (TextView) findViewById(R.id.habit_mood_month_button);
        arrowImageView = (ImageView) findViewById(R.id.habit_mood_month_arrow);
        buttonLayout = (LinearLayout) findViewById(R.id.habit_mood_month_button_layout);
        // Only the button layout is clickable, not the whole row; this lookup assumes the layout
        // contains that id.
        buttonLayout.setOnClickListener(this);
    }

    public void setupWithMoodMonthBean(MoodMonthBean moodMonthBean) {
        this.moodMonthBean = moodMonthBean;

        // Formats the month with the trailing 月 character, e.g. "2020-05月".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM月");
        monthTextView.setText(formatter.format(moodMonthBean.getMonthDate()));

        // A folded month shows the up arrow and the expand label, and an open month shows the down
        // arrow and the collapse label.
        if (moodMonthBean.isFolded) {
            arrowImageView.setImageResource(R.mipmap.arrow_up);
            buttonTextView.setText("展开");
        } else {
            arrowImageView.setImageResource(R.mipmap.arrow_down);
            buttonTextView.setText("收起");
        }
    }

    /**
     * The flag is flipped on the shared bean, but the arrow and label here are not redrawn until
     * setupWithMoodMonthBean runs again, for example from the listener's refresh. Taps before any
     * bean is bound are ignored.
     */
    @Override
    public void onClick(View view) {
        if (moodMonthBean != null) {
            if (moodMonthBean.isFolded) {
                moodMonthBean.isFolded = false;
            } else {
                moodMonthBean.isFolded = true;
            }

            if (onHabitMoodMonthItemViewListener != null) {
                onHabitMoodMonthItemViewListener.onClickFoldedMonth();
            }
        }
    }

    public void setOnHabitMoodMonthItemViewListener(OnHabitMoodMonthItemViewListener onHabitMoodMonthItemViewListener) {
        this.onHabitMoodMonthItemViewListener = onHabitMoodMonthItemViewListener;
    }

    public interface OnHabitMoodMonthItemViewListener {
        void onClickFoldedMonth();
    }
}
