/*
 * Header for a habit's detail screen: it shows the day counts and holds the sign button and two
 * water wave views. onFinishInflate finds the children and gives the waves fixed parameters.
 * setupWithHabitRecordBean fills in the counts, keeps the record and passes it on to the sign
 * button. setAlreadySign and setCancelSign change the target text and the button together.
 * startWaterWave reads the stored record, so setupWithHabitRecordBean must be called before it.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.support.DisplayUtil;

public class HabitSignHeaderView extends LinearLayout {

    private TextView allTextView;

    private TextView monthTextView;

    private TextView continuityTextView;

    private TextView targetDayTextView;

    /**
     * Public, so outside code can reach the button directly; it is assigned in onFinishInflate and
     * is null before that.
     */
    public HabitSignButton habitSignButton;

    private WaterWaveView waterWaveView1;

    private WaterWaveView waterWaveView2;

    private HabitRecordBean habitRecordBean;

    public HabitSignHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HabitSignHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitSignHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        allTextView = (TextView) findViewById(R.id.habit_detail_all_day);
        monthTextView = (TextView) findViewById(R.id.habit_detail_month_day);
        continuityTextView = (TextView) findViewById(R.id.habit_detail_continuity_day);
        habitSignButton = (HabitSignButton) findViewById(R.id.habit_detail_sign_button_layout);
        targetDayTextView = (TextView) findViewById(R.id.habit_detail_total_day);
        waterWaveView1 = (WaterWaveView) findViewById(R.id.habit_detail_water_wave_1);
        // The first wave starts at level 0.1 with a 7 dp amplitude, a velocity of 0.0055 and a
        // cycle of 1.2.
        waterWaveView1.setWaterLevel(0.1f);
        waterWaveView1.setVelocity(0.0055f);
        waterWaveView1.setCycle(1.2f);
        waterWaveView1.setAmplitude(DisplayUtil.dip2px(getContext(), 7f));
        // The second wave has the same level and amplitude but adds an offset, moves at three
        // times the first's velocity (0.0165 against 0.0055) and gets no cycle call, so the two
        // layers do not overlap exactly.
        waterWaveView2 = (WaterWaveView) findViewById(R.id.habit_detail_water_wave_2);
        waterWaveView2.setWaterLevel(0.1f);
        waterWaveView2.setOffset(1.8849556f);
        waterWaveView2.setVelocity(0.0165f);
        waterWaveView2.setAmplitude(DisplayUtil.dip2px(getContext(), 7f));
    }

    public void setupWithHabitRecordBean(HabitRecordBean habitRecordBean) {
        this.habitRecordBean = habitRecordBean;
        habitSignButton.setupHabitRecordBean(habitRecordBean);
        allTextView.setText(String.format("%d", habitRecordBean.getFinishDay()));
        monthTextView.setText(String.format("%d", habitRecordBean.getMonthCount()));
        continuityTextView.setText(String.format("%d", habitRecordBean.getContinuityCount()));
        // For a 30-day target this shows 目标:30天, the target day count inside fixed text.
        targetDayTextView.setText(String.format("目标:%d天", habitRecordBean.getTargetDay()));
    }

    /**
     * The signed state shows the target line, and cancelling hides it again.
     */
    public void setAlreadySign() {
        targetDayTextView.setVisibility(VISIBLE);
        habitSignButton.setAlreadySign();
    }

    public void setCancelSign() {
        targetDayTextView.setVisibility(GONE);
        habitSignButton.setCancelSign();
    }

    /**
     * The level is 0.1 plus finish/target scaled by 0.8 and capped at 0.8, so it stays within
     * 0.1..0.9. Example: 15 of 30 days gives 0.5 × 0.8 = 0.4, so the level is 0.5. A ratio above
     * 1, including an infinite one from a zero target, is capped, as is the undefined 0 of 0.
     */
    public void startWaterWave() {
        // Both values are cast to float first, because integer division would make 15/30 equal 0
        // instead of 0.5.
        float percent = ((float) habitRecordBean.getFinishDay()) / ((float) habitRecordBean.getTargetDay());
        percent = percent * 0.8f;
        percent = percent > 0.8f || Float.isNaN(percent) ? 0.8f : percent;
        // Both waves get the same level and are made visible before startWave runs.
        waterWaveView1.setVisibility(VISIBLE);
        waterWaveView1.setWaterLevel(0.1f + percent);
        waterWaveView1.startWave();
        waterWaveView2.setVisibility(VISIBLE);
        waterWaveView2.setWaterLevel(0.1f + percent);
        waterWaveView2.startWave();
    }

    /**
     * Only hides the two waves; startWaterWave is what shows them again.
     */
    public void endWaterWave() {
        waterWaveView1.setVisibility(GONE);
        waterWaveView2.setVisibility(GONE);
    }
}
