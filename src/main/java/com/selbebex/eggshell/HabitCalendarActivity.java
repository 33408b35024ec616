/*
 * Month calendar of mood entries for one habit record. The mood list and the record id come from
 * the intent, and the record is looked up in GlobalDataUtils.habitRecordMap. The list goes to
 * HabitCalendarView, and the header shows the view's current date and the record's finished-day
 * count. Two buttons step the calendar forward or back one month and then refresh the date label
 * from the view.
 */
package com.selbebex.eggshell;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.view.HabitCalendarView;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.List;

public class HabitCalendarActivity extends BaseActivity
{
    public static final String MOOD_DATA_LIST = "mood_data_list";
    public static final String HABIT_RECORD_ID = "habit_record_id";

    private TextView timeTextView;
    private TextView dayTextView;

    private HabitCalendarView habitCalendarView;
    private RelativeLayout incrementLayout;
    private RelativeLayout decrementLayout;

    private SimpleDateFormat simpleDateFormat;

    private List<HabitMoodBean> moodDataList;
    private String habitRecordId;
    private HabitRecordBean habitRecordBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_calendar);

        // Unchecked cast of the serializable extra; the caller must put a list of HabitMoodBean
        // under MOOD_DATA_LIST.
        moodDataList = (List<HabitMoodBean>) getIntent().getSerializableExtra(MOOD_DATA_LIST);
        habitRecordId = getIntent().getStringExtra(HABIT_RECORD_ID);
        // The caller must pass an id whose map entry still holds its record, since the result is
        // used directly below.
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId).get();

        habitCalendarView = (HabitCalendarView) findViewById(R.id.habit_detail_calendar);
        habitCalendarView.setMoodDataList(moodDataList);

        timeTextView = (TextView) findViewById(R.id.habit_detail_calendar_time_text);
        dayTextView = (TextView) findViewById(R.id.habit_detail_calendar_day_text);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        // The label always shows the calendar view's own date, formatted as yyyy-MM-dd.
        timeTextView.setText(simpleDateFormat.format(habitCalendarView.getDate()));
        dayTextView.setText(String.format("已经坚持签到%d天,忘君再接再厉哦~", habitRecordBean.getFinishDay()));

        incrementLayout = (RelativeLayout) findViewById(R.id.habit_detail_calendar_increment_layout);
        incrementLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // After each month step the label is read again from the view, so it tracks the
                // month shown.
                habitCalendarView.incrementMonth();
                timeTextView.setText(simpleDateFormat.format(habitCalendarView.getDate()));
            }
        });

        decrementLayout = (RelativeLayout) findViewById(R.id.habit_detail_calendar_decrement_layout);
        decrementLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                habitCalendarView.decrementMonth();
                timeTextView.setText(simpleDateFormat.format(habitCalendarView.getDate()));
            }
        });
    }

    public void backClick(View v) {
        finish();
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
