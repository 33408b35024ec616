/*
 * Collects the settings for putting a habit under friends' supervision and hands them to the
 * platform-choice screen. onCreate looks the habit up by the id extra in GlobalDataUtils'
 * weak-reference map, derives a default stop date and binds the views; on first use it also offers
 * an introduction page. Taps arrive in onClick, in the picker callbacks and in onClickSwitch. Most
 * of these change a field and call updateView, which redraws every control from those fields.
 * nextClick checks the founder name and sign-in time, then passes everything on as Intent extras.
 */
package com.selbebex.eggshell.deprecated;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.qqtheme.framework.picker.TimePicker;

import com.selbebex.eggshell.BaseActivity;
import com.selbebex.eggshell.R;
import com.selbebex.eggshell.WebActivity;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.DatePickerPopupWindow;
import com.selbebex.eggshell.dialog.HabitDayPopupWindow;
import com.selbebex.eggshell.utils.DateUtils;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.view.SwitchView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HabitAddSupervisorActivity extends BaseActivity implements View.OnClickListener, SwitchView.OnSwitchListener, DatePickerPopupWindow.OnDatePickerPopupWindowListener {

    /**
     * The caller must put, under this key, the id of a habit already stored in
     * GlobalDataUtils.habitRecordMap.
     */
    public static final String HABIT_RECORD_OBJECT_ID = "habit_record_object_id";
    private HabitRecordBean habitRecordBean;

    private String habitRecordObjectId;

    private boolean isShowMood = true;

    private EditText founderEditText;
    private TextView habitTextView;
    private TextView targetDayTextView;
    private RelativeLayout targetDayLayout;
    private RelativeLayout timeLayout;
    private TextView timeTextView;
    private TextView stopTextView;
    private TextView remainDayTextView;
    private RelativeLayout stopLayout;
    private SwitchView switchView;

    private RelativeLayout awardLayout1_10;
    private RelativeLayout awardLayout1_100;

    private ImageView awardItem1_10;
    private ImageView awardItem1_100;

    private SimpleDateFormat dateFormat;
    private DatePickerPopupWindow datePickerPopupWindow;

    /**
     * Only their identity matters here; nextClick turns them into the min_award and max_award
     * extras.
     */
    private static final int AWARD_1_10 = 447;
    private static final int AWARD_1_100 = 890;

    private int awardType = AWARD_1_10;
    private Date stopDate; //保存日期
    /**
     * -1 means not yet chosen: updateView then shows "选择", and nextClick refuses to continue until
     * both hour and minute are set.
     */
    private int hour = -1; //保存时间
    private int minute = -1;
    private TimePicker timePicker;
    private int targetDay;

    private HabitDayPopupWindow habitDayPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏;
        setContentView(R.layout.activity_habit_add_supervisor);

        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        habitRecordObjectId = getIntent().getStringExtra(HABIT_RECORD_OBJECT_ID);

        // Both the map entry and the weak reference must still hold the bean, or the next line
        // throws NullPointerException.
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordObjectId).get();

        // The default stop date is the target plus 5 percent, truncated, and always at least one
        // day longer than the target. For example, 21 gives 22 days, while 10 truncates to 10 and
        // is bumped to 11.
        long days = (long)(habitRecordBean.getTargetDay() * 1.05f);
        if (days == habitRecordBean.getTargetDay()) {
            days ++;
        }
        // days is a long, so the product is computed in long and cannot overflow int.
        stopDate = new Date(new Date().getTime() + days * 3600 * 24 * 1000);
        targetDay = habitRecordBean.getTargetDay();
        initView();

        updateView();
        updateData();

        // Both buttons clear the flag, so the prompt shows on each open until one of them is
        // tapped. Cancelling it any other way leaves the flag set.
        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        boolean isFirstAddSupervisor = preferences.getBoolean("isFirstAddSupervisor", true);
        if (isFirstAddSupervisor) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("是否查看监督功能介绍");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isFirstAddSupervisor", false);
                    editor.commit();
                }
            });
            // Also opens the introduction page in WebActivity, using the same url and title extras
            // as helpClick.
            builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("isFirstAddSupervisor", false);
                    editor.commit();
                    Intent intent = new Intent(HabitAddSupervisorActivity.this, WebActivity.class);
                    intent.putExtra("web_url", "http://eggshell.example/oversee/introduction.html");
                    intent.putExtra("web_title", "朋友圈监督页介绍");
                    HabitAddSupervisorActivity.this.startActivity(intent);
                }
            });
            Dialog dialog = builder.create();
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.show();

        }

    }

    /**
     * Must run before updateView, which dereferences these views. It registers this activity as
     * listener for the four tappable rows and for the switch.
     */
    private void initView() {
        //设置每个值的初始值
        founderEditText = (EditText) findViewById(R.id.habit_supervisor_add_founder);
        habitTextView = (TextView) findViewById(R.id.habit_supervisor_add_habit);
        habitTextView.setText(String.format("%s", habitRecordBean.getName()));
        targetDayTextView = (TextView) findViewById(R.id.habit_supervisor_add_target_day);
        targetDayTextView.setText(String.format("%s", habitRecordBean.getTargetDay()));
        targetDayLayout = (RelativeLayout) findViewById(R.id.habit_supervisor_add_target_day_layout);
        targetDayLayout.setOnClickListener(this);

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

        switchView = (SwitchView) findViewById(R.id.habit_supervisor_add_mood_switch);
        switchView.setOnSwitchListener(this);
    }

    /**
     * Redraws every control from the fields, so a state change only needs to set a field and call
     * this.
     */
    private void updateView() {
        if (awardType == AWARD_1_10) {
            awardItem1_10.setImageResource(R.mipmap.item_selected);
            awardItem1_100.setImageBitmap(null);
        } else if (awardType == AWARD_1_100) {
            awardItem1_10.setImageBitmap(null);
            awardItem1_100.setImageResource(R.mipmap.item_selected);
        }

        // Both parts are padded to two digits: hour 7 and minute 5 show as 07:05.
        if (hour != -1 && minute != -1) {
            DecimalFormat format = new DecimalFormat("00");
            timeTextView.setText(String.format("%s:%s",format.format(hour),format.format(minute)));
        } else {
            timeTextView.setText("选择");
        }

        stopTextView.setText(dateFormat.format(stopDate));
        // Integer division truncates, so 10.9 days left shows as 10.
        remainDayTextView.setText(String.format("距截止日期还有%d天",(stopDate.getTime() - new Date().getTime())/(3600*24*1000)));
        if (isShowMood) {
            switchView.setIsOn(true);
        } else {
            switchView.setIsOn(false);
        }

    }

    private void updateData() {

    }

    /**
     * The checks run in order, and the first failure shows a toast and stops. The award type picks
     * max_award, 10 or 100, with min_award 1.
     */
    public void nextClick(View view) {
        if (founderEditText.getText().toString().length() == 0) {
            Toast.makeText(this, "请输入发起者姓名", Toast.LENGTH_SHORT).show();
        } else if (hour == -1 || minute == -1) {
            Toast.makeText(this, "请选择最迟签到时间", Toast.LENGTH_SHORT).show();
        } else {
            // Registers the bean again under its own id, so the next screen can find it from the
            // habit_record_object_id extra.
            GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<>(habitRecordBean));

            Intent intent = new Intent(this,HabitAddSupervisorPlatformActivity.class);
            intent.putExtra("habit_record_object_id", habitRecordBean.getHabitRecordId());
            intent.putExtra("founder_name", founderEditText.getText().toString());
            intent.putExtra("is_show_mood", isShowMood);

            if (awardType == AWARD_1_10) {
                intent.putExtra("min_award", 1);
                intent.putExtra("max_award", 10);
            } else if (awardType == AWARD_1_100 ) {
                intent.putExtra("min_award", 1);
                intent.putExtra("max_award", 100);
            }
            intent.putExtra("supervisor_hour", hour);
            intent.putExtra("supervisor_minute", minute);
            // The Date goes in as a Serializable extra.
            intent.putExtra("stop_date", stopDate);
            // The target chosen on this screen is passed here; the bean's own targetDay is not
            // changed.
            intent.putExtra("target_day", targetDay);

            HabitAddSupervisorActivity.this.startActivity(intent);

        }
    }
    public void backClick(View view) {
        HabitAddSupervisorActivity.this.finish();
    }

    /**
     * Opens the same introduction page as the first-use dialog, without changing that dialog's
     * preference flag.
     */
    public void helpClick(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_url", "http://eggshell.example/oversee/introduction.html");
        intent.putExtra("web_title", "朋友圈监督页介绍");
        HabitAddSupervisorActivity.this.startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Dispatches by comparing the clicked view with the stored layouts.
        if (v == awardLayout1_10) {
            awardType = AWARD_1_10;
            updateView();
        } else if (v == awardLayout1_100) {
            awardType = AWARD_1_100;
            updateView();
        } else if (v == timeLayout) {

            // The picker is built once and reused. The picked hour and minute arrive as strings
            // and are parsed to int.
            if (timePicker == null) {
                timePicker = new TimePicker(this, 0);
                timePicker.setTopLineVisible(false);
                timePicker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
                    @Override
                    public void onTimePicked(String hour, String minute) {
                        HabitAddSupervisorActivity.this.hour = Integer.valueOf(hour);
                        HabitAddSupervisorActivity.this.minute = Integer.valueOf(minute);
                        updateView();
                    }
                });
            }

            timePicker.show();

        } else if (v == stopLayout) {

            // A new popup is built on every tap, preselecting the current stop date. Its
            // valid-date bound is now plus targetDay+1 days, the same date the target-day callback
            // uses.
            datePickerPopupWindow = new DatePickerPopupWindow(this);
            datePickerPopupWindow.setOnDatePickerPopupWindowListener(this);
            datePickerPopupWindow.setSelectedDate(stopDate);
            // The 24L forces long arithmetic. In int, (targetDay+1) times 86,400,000 ms would
            // overflow once targetDay+1 reaches 25.
            datePickerPopupWindow.setVaildDate(new Date(new Date().getTime() + (targetDay+1) * 24L * 3600L * 1000L));
            datePickerPopupWindow.showAtLocation(stopLayout, Gravity.BOTTOM,0, 0);

        } else if (v == targetDayLayout) {

            // The popup is built once, so its minimum of finishDay+1 and maximum of 300 are fixed
            // at the first tap.
            if (habitDayPopupWindow == null) {
                habitDayPopupWindow = new HabitDayPopupWindow(this);
                habitDayPopupWindow.setMinValue(habitRecordBean.getFinishDay() + 1);
                habitDayPopupWindow.setMaxValue(300);
                habitDayPopupWindow.setOnHabitDayPopupWindowListener(new HabitDayPopupWindow.OnHabitDayPopupWindowListener() {
                    @Override
                    public void onSelectDay(int day) {
                        targetDay = day;
                        targetDayTextView.setText(String.format("%d",targetDay));
                        //查看截止日期
                        if (!DateUtils.isDayMoreThanOrEqualTargetDay(stopDate, new Date(new Date().getTime() + (targetDay + 1) * 24L * 3600L * 1000L))) {
                            stopDate = new Date(new Date().getTime() + (targetDay + 1) * 24L * 3600L * 1000L);
                        }
                        updateView();
                    }
                });
            }
            // Reopening the popup preselects the last chosen target.
            habitDayPopupWindow.setSelectedDay(targetDay);
            habitDayPopupWindow.showAtLocation(targetDayLayout, Gravity.CENTER,0, 0);

        }
    }

    @Override
    public void onClickDate(Date date) {

        stopDate = date;
        updateView();

    }

    @Override
    public void onClickSwitch(boolean isOn) {
        isShowMood = isOn;
    }


}
