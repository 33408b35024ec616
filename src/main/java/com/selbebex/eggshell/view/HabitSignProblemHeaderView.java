/*
 * Shows a habit's problem text and provides a modify button. onFinishInflate connects the button
 * to the listener's onClickModifyHabit and finds the text view. setupWithHabitRecordBean uses that
 * text view, so it must run after inflation.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;

public class HabitSignProblemHeaderView extends LinearLayout {

    private TextView modifyButton;

    private TextView problemTextView;

    /**
     * Read at the moment of each click, so it can be set before or after inflation; when it is
     * null, taps do nothing.
     */
    private HabitSignProblemHeaderView.OnHabitSignProblemHeaderViewListener onHabitSignProblemHeaderViewListener;

    public HabitSignProblemHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HabitSignProblemHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitSignProblemHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        modifyButton = (TextView) findViewById(R.id.habit_detail_modify_button);
        // The anonymous listener reads the field on each tap instead of keeping a copy, so a
        // listener set later still takes effect.
        modifyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHabitSignProblemHeaderViewListener != null) {
                    onHabitSignProblemHeaderViewListener.onClickModifyHabit();
                }
            }
        });
        problemTextView = (TextView) findViewById(R.id.habit_detail_problem_text);
    }

    /**
     * The text is replaced only when getProblem() is non-null; otherwise the previous text stays.
     */
    public void setupWithHabitRecordBean(HabitRecordBean habitRecordBean) {
        if (habitRecordBean.getProblem() != null && habitRecordBean.getProblem().length() >= 0) {
            problemTextView.setText(habitRecordBean.getProblem());
        }
    }

    public void setOnHabitSignProblemHeaderViewListener(HabitSignProblemHeaderView.OnHabitSignProblemHeaderViewListener onHabitSignProblemHeaderViewListener) {
        this.onHabitSignProblemHeaderViewListener = onHabitSignProblemHeaderViewListener;
    }

    /**
     * The only callback, fired when the modify button is tapped.
     */
    public interface OnHabitSignProblemHeaderViewListener {

        void onClickModifyHabit();
    }
}
