/*
 * Screen for changing a habit's supervision settings: reward option, daily sign time, stop date
 * and a mood switch. onCreate fetches the HabitRecordBean from GlobalDataUtils' habitRecordMap by
 * the id extra, lets initView fill the habit name and target day, and shows the submit dialog
 * while the form stays invisible. Taps and the switch update awardType, hour, minute and
 * isShowMood. updateView repaints the checkboxes, time, stop date with remaining days, switch and
 * save label from those fields. The mine row hands the record on to HabitMySupervisorActivity
 * through the same shared map.
 */
package com.selbebex.eggshell.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.qqtheme.framework.picker.TimePicker;

import com.selbebex.eggshell.BaseActivity;
import com.selbebex.eggshell.HabitMySupervisorActivity;
import com.selbebex.eggshell.R;
import com.selbebex.eggshell.WebActivity;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.view.SwitchView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 监督修改页面
 */

public class HabitModifySupervisorActivity extends BaseActivity implements View.OnClickListener,SwitchView.OnSwitchListener{

    public static final String HABIT_RECORD_OBJECT_ID = "habit_record_object_id";
    private SimpleDateFormat dateFormat;

    private ImageView avatarView;
    private TextView founderTextView;
    private TextView habitTextView;
    private TextView targetDayTextView;
    private RelativeLayout mineLayout;
    private TextView timeTextView;
    private RelativeLayout timeLayout;
    private RelativeLayout stopLayout;

    /**
     * Two reward options, compared only for equality with awardType. awardType is 0 until a row is
     * tapped, and in that case neither checkbox is ticked.
     */
    private static final int AWARD_1_10 = 447;
    private static final int AWARD_1_100 = 890;
    private ImageView awardItem1_10;
    private RelativeLayout awardLayout1_10;
    private ImageView awardItem1_100;
    private RelativeLayout awardLayout1_100;

    private TimePicker timePicker;

    private int awardType;
    /**
     * -1 marks a time not yet chosen; updateView shows the 选择 placeholder until both hour and
     * minute are set.
     */
    private int hour = -1;
    private int minute = -1;
    private boolean isShowMood;
    private Date stopDate;
    private SwitchView switchView;
    private TextView stopTextView;
    private TextView endTextView;
    private TextView remainDayTextView;
    private View maskView;
    private TextView navSaveTextView;
    private ScrollView modifyLayout;
    private ComSubmitDialog dialog;


    //监督自带属性
    private int targetDay;
    private HabitRecordBean habitRecordBean;
    private String habitRecordObjectId;
    private String habitRecordSupervisorId;

    //一些判断标志位
    private boolean isEnd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_modify_supervisor);

        // Day-precision pattern used only for the stop date label in updateView.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        habitRecordObjectId = getIntent().getStringExtra(HABIT_RECORD_OBJECT_ID);
        // As with the other screens, the record must already be in the shared map under this id;
        // targetDay is copied from it right away.
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordObjectId).get();
        targetDay = habitRecordBean.getTargetDay();

        initView();
        // The dialog is shown at once, while modifyLayout was left INVISIBLE by initView.
        dialog.show();
    }


    private void initView() {
        navSaveTextView = (TextView) findViewById(R.id.habit_supervisor_nav_save);
        endTextView = (TextView) findViewById(R.id.habit_supervisor_modify_end_text);
        maskView = (View) findViewById(R.id.habit_supervisor_modify_mask);
        modifyLayout = (ScrollView) findViewById(R.id.habit_supervisor_modify_layout);
        // INVISIBLE rather than GONE, so the form keeps its space in the layout but is not drawn.
        modifyLayout.setVisibility(View.INVISIBLE);
        mineLayout = (RelativeLayout) findViewById(R.id.habit_supervisor_mine_layout);
        mineLayout.setOnClickListener(this);

        founderTextView = (TextView) findViewById(R.id.habit_supervisor_add_founder);
        avatarView = (ImageView) findViewById(R.id.habit_supervisor_add_founder_avatar);
        habitTextView = (TextView) findViewById(R.id.habit_supervisor_add_habit);
        habitTextView.setText(String.format("%s", habitRecordBean.getName()));

        targetDayTextView = (TextView) findViewById(R.id.habit_supervisor_add_target_day);
        // %s with the int target day gives its decimal text; for example, 21 becomes "21".
        targetDayTextView.setText(String.format("%s", habitRecordBean.getTargetDay()));

        awardItem1_10 = (ImageView) findViewById(R.id.habit_supervisor_award_item2);
        awardLayout1_10 = (RelativeLayout) findViewById(R.id.habit_supervisor_award_item2_layout);
        awardLayout1_10.setOnClickListener(this);

        awardItem1_100 = (ImageView) findViewById(R.id.habit_supervisor_award_item3);
        awardLayout1_100 = (RelativeLayout) findViewById(R.id.habit_supervisor_award_item3_layout);
        awardLayout1_100.setOnClickListener(this);

        timeTextView = (TextView) findViewById(R.id.habit_supervisor_add_sign_time);
        timeLayout = (RelativeLayout) findViewById(R.id.habit_supervisor_add_sign_time_layout);
        timeLayout.setOnClickListener(this);

        stopTextView = (TextView) findViewById(R.id.habit_supervisor_add_stop_date);
        remainDayTextView = (TextView) findViewById(R.id.habit_supervisor_add_remain_day);
        stopLayout = (RelativeLayout) findViewById(R.id.habit_supervisor_add_stop_date_layout);
        stopLayout.setOnClickListener(this);

        switchView = (SwitchView)findViewById(R.id.habit_supervisor_add_mood_switch);
        switchView.setOnSwitchListener(this);

        dialog = new ComSubmitDialog(HabitModifySupervisorActivity.this);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void updateData() {
    }

    /**
     * Unticks both checkboxes, then ticks the one matching awardType, the same reset-then-select
     * pattern as the platform screen. updateView expects stopDate to be set, because it formats
     * the date and reads its time.
     */
    private void updateView() {
        awardItem1_10.setImageResource(R.mipmap.checkbox);
        awardItem1_100.setImageResource(R.mipmap.checkbox);
        if (awardType == AWARD_1_10) {
            awardItem1_10.setImageResource(R.mipmap.checkbox_selected);
        } else if (awardType == AWARD_1_100) {
            awardItem1_100.setImageResource(R.mipmap.checkbox_selected);
        }

        if (hour != -1 && minute != -1) {
            // The pattern 00 pads to two digits, so hour 7 and minute 5 show as 07:05.
            DecimalFormat decimalFormat = new DecimalFormat("00");
            timeTextView.setText(String.format("%s:%s",decimalFormat.format(hour),decimalFormat.format(minute)));
        } else {
            timeTextView.setText("选择");
        }

        stopTextView.setText(dateFormat.format(stopDate));
        // Whole days left, as the millisecond difference divided by 86,400,000 and truncated
        // toward zero. For example, 36 hours ahead gives 1, while anything less than a day ahead,
        // or a past date, gives 0 or less and hides the label below.
        int days = (int) ((stopDate.getTime()-(new Date()).getTime())/(1000*60*60*24));
        remainDayTextView.setText(String.format("距截止日期还有%d天",days));
        if (days <= 0) {
            remainDayTextView.setVisibility(View.GONE);
        } else {
            remainDayTextView.setVisibility(View.VISIBLE);
        }

        if (isShowMood) {
            switchView.setIsOn(true);
        } else {
            switchView.setIsOn(false);
        }

        navSaveTextView.setVisibility(View.VISIBLE);
        if (isEnd) {
            navSaveTextView.setText("重新发布");
        } else {
            navSaveTextView.setText("保存");
        }
    }

    @Override
    public void onClick(View v) {
        if (v == awardLayout1_10) {
            awardType = AWARD_1_10;
            updateView();
        } else if (v == awardLayout1_100) {
            awardType = AWARD_1_100;
            updateView();
        } else if (v == timeLayout) {
            // The picker is built on the first tap and then reused, so later taps reopen the same
            // instance with the same listener.
            if (timePicker == null) {
               timePicker = new TimePicker(this, 0);
                timePicker.setTopLineVisible(false);
                timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        // The parameters shadow the fields of the same name, so the qualified this
                        // is needed. Integer.valueOf parses the picked strings into the values
                        // that updateView tests against -1.
                        HabitModifySupervisorActivity.this.hour = Integer.valueOf(hour);
                        HabitModifySupervisorActivity.this.minute = Integer.valueOf(minute);
                        updateView();
                    }
                });
            }
            timePicker.show();
        } else if (v == mineLayout) {
            // Stores the record under its own id and passes that id with the literal key
            // habit_record_id, the same string as
            // HabitAddSupervisorSuccessActivity.HABIT_RECORD_ID.
            GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(),new WeakReference<HabitRecordBean>(habitRecordBean));
            Intent intent = new Intent(this, HabitMySupervisorActivity.class);
            intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
            startActivity(intent);
        }
    }

    /**
     * Opens the help page in WebActivity, passing its address and title through the web_url and
     * web_title extras.
     */
    public void helpClick(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_url", "http://help.share.example/oversee/introduction.html");
        intent.putExtra("web_title", "朋友圈监督页介绍");
        startActivity(intent);
    }

    public void saveClick(View view) {

    }

    public void backClick(View view) {
        finish();
    }

    @Override
    public void onClickSwitch(boolean isOn) {
        isShowMood = isOn;
    }
}
