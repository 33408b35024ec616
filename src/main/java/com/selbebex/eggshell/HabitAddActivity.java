/*
 * Screen that creates a new habit record or edits an existing one, picked by the TYPE intent
 * extra. In modify mode it looks the record up in GlobalDataUtils.habitRecordMap, finishes if the
 * record is gone, fills the fields and locks the habit name and start date. All clicks go through
 * onClick. The start date opens a date picker that answers through onClickDate, and the target
 * days row opens a day picker. The habit row launches HabitAddSelectActivity, whose answer arrives
 * in onActivityResult. Save calls HabitUtils to update or create the record; its callback closes
 * the progress dialog and finishes with RESULT_OK on success. updateView redraws the collapsible
 * description section and the habit name row from isShowDescribe and habitName.
 */
package com.selbebex.eggshell;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.dialog.DatePickerPopupWindow;
import com.selbebex.eggshell.dialog.HabitDayPopupWindow;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.SaveCallback;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HabitAddActivity extends BaseActivity implements View.OnClickListener, DatePickerPopupWindow.OnDatePickerPopupWindowListener {

    /**
     * Intent extra key whose value is TYPE_CREATE or TYPE_MODIFY; a missing extra means create.
     */
    public static final String TYPE = "type";
    public static final int TYPE_CREATE = 825;
    public static final int TYPE_MODIFY = 925;
    /**
     * Intent extra key for the record id, read only in modify mode.
     */
    public static final String HABIT_RECORD_ID = "habit_record_id";
    /**
     * Request code that onActivityResult matches to tell the habit picker's answer apart.
     */
    private static final int REQUEST_SELECT = 900;
    private TextView navTitleView;
    private TextView navSaveButton;

    private TextView selectTextView;
    private ImageView selectImageView;
    private ImageView selectIconView;
    private View selectLayout;

    private TextView dayTitleView;
    private TextView dayTextView;
    private ImageView dayImageView;
    private View dayLayout;

    private TextView startTimeTitleView;
    private TextView startTimeTextView;
    private ImageView startImageView;
    private View startTimeLayout;

    private RelativeLayout describeLayout;
    private ImageView describeArrowView;
    private LinearLayout problemLayout;
    private EditText problemEditText;
    private LinearLayout obtainLayout;
    private EditText obtainEditText;

    /**
     * Toggled by clicks on describeLayout; false hides the problem and obtain inputs.
     */
    private boolean isShowDescribe = false;

    /**
     * A new popup is built on each start-time click, preset to startDate.
     */
    private DatePickerPopupWindow datePickerPopupWindow;
    /**
     * Built lazily on first use, so its min and max are fixed by the mode at that moment.
     */
    private HabitDayPopupWindow habitDayPopupWindow;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Defaults to now; create mode sends it to createHabitRecord, and modify mode replaces it with
     * the record's start date.
     */
    private Date startDate;
    /**
     * 0 means not chosen yet; create mode refuses to save while it is 0 or less.
     */
    private int targetDay;
    /**
     * null shows the placeholder row; set from the record in modify mode or from the picker
     * result.
     */
    private String habitName;

    /**
     * Only set in modify mode; it is changed in place after a successful save, so any other holder
     * of this object sees the new values.
     */
    private HabitRecordBean habitRecordBean;

    private int type;
    private String habitRecordId;
    private ComSubmitDialog comSubmitDialog;
    private static final String TAG = "HabitAddActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_add);

        // Used both for display and to test whether a date is today: comparing the formatted
        // strings ignores the time of day.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        startDate = new Date();
        targetDay = 0;

        type = getIntent().getIntExtra(TYPE, TYPE_CREATE);

        if (type == TYPE_MODIFY) {
            habitRecordId = getIntent().getStringExtra(HABIT_RECORD_ID);
            // The map value is a holder whose get() may return null, so a missing entry and an
            // emptied holder both leave habitRecordBean null.
            if (GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId) != null) {
                habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId).get();
            }
            if (habitRecordBean == null) {
                // Returns before initView, so no view code runs without a record.
                finish();
                return;
            }
            habitName = habitRecordBean.getName();
        }

        // Must come before the mode setup below, which uses the view fields; its updateView call
        // has already drawn habitName.
        initView();

        if (type == TYPE_MODIFY) {
            navTitleView.setText("设置习惯");

            // In modify mode the habit name cannot change, so the row takes no clicks and its
            // arrow is hidden.
            selectLayout.setClickable(false);
            selectImageView.setVisibility(View.GONE);
            selectTextView.setText(habitRecordBean.getName());
            selectTextView.setTextColor(this.getResources().getColor(R.color.list_view_text_minor_color));

            startDate = habitRecordBean.getStartDate();
            // A start date on today's calendar day shows as "今天"; any other day shows the
            // yyyy-MM-dd string.
            if (simpleDateFormat.format(startDate).equals(simpleDateFormat.format(new Date()))) {
                startTimeTextView.setText("今天");
            } else {
                startTimeTextView.setText(simpleDateFormat.format(startDate));
            }

            targetDay = habitRecordBean.getTargetDay();
            dayTextView.setText(String.format("%d", targetDay));
            // The start date is locked in modify mode: no clicks, dimmed to half opacity, arrow
            // image cleared.
            startTimeLayout.setClickable(false);
            startTimeTextView.setAlpha(0.5f);
            startTimeTitleView.setAlpha(0.5f);
            startImageView.setImageBitmap(null);

            problemEditText.setText(habitRecordBean.getProblem());
            obtainEditText.setText(habitRecordBean.getObtain());

            navSaveButton.setText("保存");

            // The problem and obtain inputs are only offered when editing; they start collapsed
            // since isShowDescribe is false.
            describeLayout.setVisibility(View.VISIBLE);
        } else {
            navSaveButton.setText("完成");

            describeLayout.setVisibility(View.GONE);
        }
    }

    private void initView() {
        navTitleView = (TextView) findViewById(R.id.habit_add_nav_title);
        navSaveButton = (TextView) findViewById(R.id.habit_add_nav_save);
        navSaveButton.setOnClickListener(this);

        selectTextView = (TextView) findViewById(R.id.habit_add_select_text);
        selectImageView = (ImageView) findViewById(R.id.habit_add_select_view);
        selectIconView = (ImageView) findViewById(R.id.habit_add_select_icon);
        selectLayout = findViewById(R.id.habit_add_select_layout);
        selectLayout.setOnClickListener(this);

        dayTitleView = (TextView) findViewById(R.id.habit_time_day_title);
        dayTextView = (TextView) findViewById(R.id.habit_time_day_text);
        // Create-mode defaults; onCreate overwrites them in modify mode.
        dayTextView.setText("0");
        dayImageView = (ImageView) findViewById(R.id.habit_time_day_view);
        dayLayout = findViewById(R.id.habit_time_day_layout);
        dayLayout.setOnClickListener(this);

        startTimeTitleView = (TextView) findViewById(R.id.habit_time_start_title);
        startTimeTextView = (TextView) findViewById(R.id.habit_time_start_text);
        startTimeTextView.setText("今天");
        startImageView = (ImageView) findViewById(R.id.habit_time_start_view);
        startTimeLayout = findViewById(R.id.habit_time_start_layout);
        startTimeLayout.setOnClickListener(this);

        describeLayout = (RelativeLayout) findViewById(R.id.habit_add_describe_layout);
        describeLayout.setOnClickListener(this);
        describeArrowView = (ImageView) findViewById(R.id.habit_add_describe_arrow);
        problemLayout = (LinearLayout) findViewById(R.id.habit_add_problem_layout);
        problemEditText = (EditText) findViewById(R.id.habit_add_problem_edit_text);
        obtainLayout = (LinearLayout) findViewById(R.id.habit_add_obtain_layout);
        obtainEditText = (EditText) findViewById(R.id.habit_add_obtain_edit_text);

        // One dialog is shared by both save paths; since touching outside cannot close it, it
        // stays up until the save callback dismisses it.
        comSubmitDialog = new ComSubmitDialog(this);
        comSubmitDialog.setCanceledOnTouchOutside(false);

        // First draw of the description section and the habit row from the initial state.
        updateView();
    }

    private void updateView() {

        // Expanded shows the down arrow and both inputs; collapsed shows the up arrow and hides
        // them.
        if (isShowDescribe) {
            describeArrowView.setImageResource(R.mipmap.arrow_down_big);
            problemLayout.setVisibility(View.VISIBLE);
            obtainLayout.setVisibility(View.VISIBLE);
        } else {
            describeArrowView.setImageResource(R.mipmap.arrow_up_big);
            problemLayout.setVisibility(View.GONE);
            obtainLayout.setVisibility(View.GONE);
        }

        if (habitName == null) {
            // The create-mode save check compares against this exact placeholder text.
            selectTextView.setText("选择习惯");
            selectIconView.setImageResource(R.mipmap.habit_add_icon);
        } else {
            selectTextView.setText(habitName);
            selectIconView.setImageResource(R.mipmap.habit_add_icon_selected);
        }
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the picker's OK result is used; a cancelled pick leaves habitName as it was.
        if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK) {
            habitName = data.getStringExtra(HabitAddSelectActivity.HABIT_NAME);
            updateView();
        }
    }

    @Override
    public void onClick(View view) {

        // Views are matched by identity against the stored fields.
        if (view == startTimeLayout) {
            //日期选择器
            datePickerPopupWindow = new DatePickerPopupWindow(HabitAddActivity.this);
            datePickerPopupWindow.setOnDatePickerPopupWindowListener(this);
            datePickerPopupWindow.setSelectedDate(startDate);
            datePickerPopupWindow.showAtLocation(navTitleView, Gravity.BOTTOM, 0, 0);

        } else if (view == dayLayout) {

            // In modify mode the minimum is finishDay + 1, so the target cannot be set to or below
            // the days already done; for example finishDay 12 gives a range of 13 to 300. Create
            // mode allows 1 to 300.
            if (habitDayPopupWindow == null) {
                habitDayPopupWindow = new HabitDayPopupWindow(HabitAddActivity.this);
                if (type == TYPE_MODIFY) {
                    habitDayPopupWindow.setMinValue(habitRecordBean.getFinishDay() + 1);
                    habitDayPopupWindow.setMaxValue(300);
                } else {
                    habitDayPopupWindow.setMinValue(1);
                    habitDayPopupWindow.setMaxValue(300);
                }
                habitDayPopupWindow.setOnHabitDayPopupWindowListener(new HabitDayPopupWindow.OnHabitDayPopupWindowListener() {
                    @Override
                    public void onSelectDay(int day) {
                        targetDay = day;
                        dayTextView.setText(String.format("%d", targetDay));
                    }
                });
            }

            // Each opening presets the popup to the current targetDay.
            habitDayPopupWindow.setSelectedDay(targetDay);
            habitDayPopupWindow.showAtLocation(dayLayout, Gravity.CENTER, 0, 0);


        } else if (view == selectLayout) {

            Intent i = new Intent(HabitAddActivity.this, HabitAddSelectActivity.class);
            startActivityForResult(i, REQUEST_SELECT);

        } else if (view == navSaveButton) {

            // Modify mode sends the id, targetDay and the current text of both inputs without
            // further checks.
            if (type == TYPE_MODIFY) {

                comSubmitDialog.show();
                HabitUtils.updateHabitRecord(
                        habitRecordBean.getHabitRecordId(),
                        targetDay,
                        problemEditText.getText().toString(),
                        obtainEditText.getText().toString(),
                        new SaveCallback() {
                            @Override
                            public void done(Boolean isSuccess, EggException e) {

                                // Dismisses the dialog only if it is still showing.
                                if (comSubmitDialog.isShowing()) {
                                    comSubmitDialog.dismiss();
                                }

                                // On success the local bean is updated to match what was saved, so
                                // screens reading the shared map see the new values without a
                                // reload.
                                if (e == null) {
                                    habitRecordBean.setTargetDay(targetDay);
                                    habitRecordBean.setProblem(problemEditText.getText().toString());
                                    habitRecordBean.setObtain(obtainEditText.getText().toString());
                                    Toast.makeText(HabitAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(HabitAddActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

            } else {

                // Validation reads the visible row text, so an empty row or the placeholder means
                // no habit was picked.
                if (selectTextView.getText().length() == 0 || selectTextView.getText().equals("选择习惯")) {
                    Toast.makeText(this, "请选择一个习惯", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Rejects the unset value 0 before anything is sent.
                if (targetDay <= 0) {
                    Toast.makeText(this, "请输入挑战天数", Toast.LENGTH_SHORT).show();
                    return;
                }

                comSubmitDialog.show();
                // The name sent is the row text, which updateView keeps equal to habitName.
                HabitUtils.createHabitRecord(selectTextView.getText().toString(), targetDay, startDate, new SaveCallback() {
                    @Override
                    public void done(Boolean isSuccess, EggException e) {

                        if (comSubmitDialog.isShowing()) {
                            comSubmitDialog.dismiss();
                        }

                        if (e == null) {
                            Toast.makeText(HabitAddActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            Toast.makeText(HabitAddActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        } else if (view == describeLayout) {
            // Each click flips the description section between collapsed and expanded.
            isShowDescribe = !isShowDescribe;
            updateView();
        }
    }

    @Override
    public void onClickDate(Date date) {

        // Callback from the date picker; it stores the date and relabels the row with the same
        // today rule as onCreate.
        startDate = date;

        if (simpleDateFormat.format(startDate).equals(simpleDateFormat.format(new Date()))) {
            startTimeTextView.setText("今天");
        } else {
            startTimeTextView.setText(simpleDateFormat.format(startDate));
        }
    }
}
