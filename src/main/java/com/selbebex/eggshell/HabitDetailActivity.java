/*
 * Shows one habit record's detail screen: a sign-in header above a list of the record's mood
 * entries grouped by month. onCreate looks up the record in GlobalDataUtils' weak-reference map by
 * the id from the intent, starts the mood query and builds the views. The query callback fills
 * dataList, which HabitDetailAdapter flattens into month-header rows and mood rows. Signing and
 * unsigning go through HabitUtils, update the header and reload the list; a successful sign then
 * opens the mood editor for a result. The record is put back into habitRecordMap before each
 * launch that passes its id.
 */
package com.selbebex.eggshell;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selbebex.eggshell.bean.HabitMoodBean;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.bean.MoodMonthBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.dialog.HabitDetailMenuPopupWindow;
import com.selbebex.eggshell.dialog.HabitFinishDialog;
import com.selbebex.eggshell.dialog.HabitRemindDialog;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.support.PictureBrowserActivity;
import com.selbebex.eggshell.utils.FastBlur;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.QueryCallback;
import com.selbebex.eggshell.utils.SaveCallback;
import com.selbebex.eggshell.view.HabitMoodItemView;
import com.selbebex.eggshell.view.HabitMoodMonthItemView;
import com.selbebex.eggshell.view.HabitSignButton;
import com.selbebex.eggshell.view.HabitSignHeaderView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class HabitDetailActivity extends BaseActivity implements HabitSignButton.OnHabitSignButtonListener, HabitMoodMonthItemView.OnHabitMoodMonthItemViewListener, HabitFinishDialog.OnHabitFinishDialogListener, HabitRemindDialog.OnHabitRemindDialogListener, HabitDetailMenuPopupWindow.OnHabitDetailMenuPopupWindowListener, HabitMoodItemView.OnHabitMoodItemViewListener {
    /**
     * Extra key under which callers pass the record id; the same id is the key looked up in
     * habitRecordMap.
     */
    public static final String HABIT_RECORD_ID = "habit_record_id";

    /**
     * Request codes told apart in onActivityResult; only REQUEST_CREATE_MOOD leads to a reload.
     */
    private static final int REQUEST_MODIFY_HABIT = 900;
    private static final int REQUEST_CREATE_MOOD = 911;

    /**
     * Mood entries in the order the query returned them, handed to the calendar screen as a
     * Serializable ArrayList extra; null until a query succeeds.
     */
    private ArrayList<HabitMoodBean> moodDataList;

    private HabitSignHeaderView signHeaderView;
    /**
     * Written only by blur().
     */
    private Bitmap blurBitmap;
    private LinearLayout contentView;
    private TextView nameTextView;
    private ListView listView;
    private HabitDetailAdapter adapter;

    /**
     * Months ordered newest first, each holding its moods; the adapter derives every row from this
     * list and from each month's isFolded flag.
     */
    private List<MoodMonthBean> dataList;

    private String habitRecordId;
    /**
     * The same object other screens reach through habitRecordMap; sign and unsign change its
     * sign-today flag in place.
     */
    private HabitRecordBean habitRecordBean;

    /**
     * Created on the first finished result from the mood editor and reused on later ones.
     */
    private HabitFinishDialog habitFinishDialog;
    /**
     * Exists only when the record was already finished during onCreate.
     */
    private HabitRemindDialog habitRemindDialog;

    /**
     * Progress dialog kept up while a sign, unsign or mood reload runs.
     */
    private ComSubmitDialog comSubmitDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_detail);

        this.dataList = new ArrayList<>();

        Intent intent = getIntent();
        habitRecordId = intent.getStringExtra(HABIT_RECORD_ID);

        // Requires a live entry for habitRecordId in habitRecordMap. Without it (the process was
        // restarted, or the record was let go) there is nothing to show, and the screen closes.
        if (GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId) != null) {
            habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId).get();
        }
        if (habitRecordBean == null) {
            finish();
            return;
        }

        // Until the query result arrives, dataList is empty, so the adapter shows a single
        // placeholder row.
        loadMoodList();

        initViews();

        // 以下为计划完成时的自动弹框
        if (habitRecordBean.getFinishDay() >= habitRecordBean.getTargetDay()) {
            habitRemindDialog = new HabitRemindDialog(this, R.style.DialogTransparent);
            habitRemindDialog.setOnHabitRemindDialogListener(this);
            habitRemindDialog.setupWithHabitRecordBean(habitRecordBean);
            habitRemindDialog.show();
        }
    }

    private void initViews() {
        contentView = (LinearLayout) findViewById(R.id.habit_detail_main);

        nameTextView = (TextView) findViewById(R.id.habit_detail_name);
        nameTextView.setText(habitRecordBean.getName());

        listView = (ListView) findViewById(R.id.habit_detail_list_view);
        // Inflated without a parent and added as the list header, so it scrolls with the mood
        // rows; the listener is set before the header is filled from the record.
        signHeaderView = (HabitSignHeaderView) getLayoutInflater().inflate(R.layout.list_head_habit_sign, null);
        signHeaderView.habitSignButton.setOnHabitSignButtonListener(this);
        signHeaderView.setupWithHabitRecordBean(habitRecordBean);

        // 如果以前，或是今日已经打卡
        if (habitRecordBean.getFinishDay() >= habitRecordBean.getTargetDay() ||
                habitRecordBean.isSignToday()) {
            // A finished record shows as signed even on a day without a sign-in.
            signHeaderView.setAlreadySign();
            signHeaderView.startWaterWave();
        }
        listView.addHeaderView(signHeaderView);
        adapter = new HabitDetailAdapter();
        listView.setAdapter(adapter);

        comSubmitDialog = new ComSubmitDialog(this);
        // Keeps the progress dialog up until a callback dismisses it.
        comSubmitDialog.setCanceledOnTouchOutside(false);
    }

    private void loadMoodList() {
        // Rebuilds dataList from scratch on every call; sign, unsign and the mood editor result
        // all come back through here.
        HabitUtils.queryMoodHabitMoodRecord(habitRecordBean.getHabitRecordId(), new QueryCallback() {

            @Override
            public void done(List objects, int cursor, EggException exception) {
                if (comSubmitDialog.isShowing()) {
                    comSubmitDialog.dismiss();
                }
                // Cleared on both outcomes, so a failed query leaves only the placeholder row.
                dataList.clear();

                if (exception == null) {
                    // Moods are grouped by their yyyy-MM string, so two dates in the same calendar
                    // month share one MoodMonthBean.
                    SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
                    moodDataList = (ArrayList<HabitMoodBean>) objects;
                    for (HabitMoodBean habitMoodBean : (List<HabitMoodBean>) objects) {
                        String beanDateString = monthFormat.format(habitMoodBean.getFinishDate());

                        boolean isAdd = false;
                        // Linear search for an existing month with the same key; the mood goes
                        // into the first match.
                        for (int i = 0; i < dataList.size(); i++) {
                            MoodMonthBean monthBean = dataList.get(i);
                            String monthString = monthFormat.format(monthBean.getMonthDate());

                            if (monthString.equals(beanDateString)) {
                                monthBean.addHabitMoodBean(habitMoodBean);
                                isAdd = true;
                                break;
                            }
                        }

                        if (!isAdd) {
                            MoodMonthBean moodMonthBean = new MoodMonthBean(habitMoodBean.getFinishDate());
                            moodMonthBean.addHabitMoodBean(habitMoodBean);

                            // A new month is inserted before the first month with an earlier
                            // monthDate, keeping newest first: with March and January present,
                            // February goes at index 1.
                            if (dataList.size() == 0) {
                                dataList.add(moodMonthBean);
                            } else {
                                for (int i = 0; i < dataList.size(); i++) {
                                    MoodMonthBean monthBean = dataList.get(i);

                                    if (moodMonthBean.getMonthDate().getTime() > monthBean.getMonthDate().getTime()) {
                                        dataList.add(i, moodMonthBean);
                                        break;
                                    }
                                    // Reached when no existing month is earlier, so the new month
                                    // is appended; a December added to a list holding only January
                                    // lands at the end.
                                    if (i == dataList.size() - 1) {
                                        dataList.add(dataList.size(), moodMonthBean);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // Unfolds months from the newest until at least 30 moods are open: with months
                    // of 20, 15 and 10 moods, the first two unfold (0 then 20 are below 30) and
                    // the loop stops at 35.
                    int unFoldedNumber = 0;
                    for (MoodMonthBean bean : dataList) {
                        if (unFoldedNumber < 30) {
                            bean.isFolded = false;
                            unFoldedNumber = unFoldedNumber + bean.getMoodCount();
                        } else {
                            break;
                        }
                    }

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    // The months were cleared above, so the list is told of it here too.
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    Toast.makeText(HabitDetailActivity.this, exception.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Closes the screen; the View argument is not read.
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * This activity is registered as the popup's listener, so its menu choices arrive as callbacks
     * here.
     */
    public void moreClick(View view) {
        HabitDetailMenuPopupWindow menuPopupWindow = new HabitDetailMenuPopupWindow(this);
        menuPopupWindow.setOnHabitDetailMenuPopupWindowListener(this);
        menuPopupWindow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
    }

    /**
     * Draws bkg at one eighth scale into a bitmap one eighth the view's measured size and blurs
     * that with radius 10; a 1080x1920 view gives a 135x240 overlay.
     */
    private void blur(Bitmap bkg, View view) {
        float scaleFactor = 8;

        float radius = 10;

        Bitmap overlay = Bitmap.createBitmap(
                (int) (view.getMeasuredWidth() / scaleFactor),
                (int) (view.getMeasuredHeight() / scaleFactor),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(overlay);

        // Translating by the view's scaled offset before scaling makes the overlay start at the
        // view's top-left corner within bkg.
        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
                / scaleFactor);
        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
        Paint paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bkg, 0, 0, paint);

        blurBitmap = FastBlur.doBlur(overlay, (int) radius, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng session timing, paired with the call in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void clickCancelSignHabit() {
        // Asks before unsigning, since unsigning removes today's text and picture record.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("确认取消签到");
        builder.setMessage("取消签到,会删除当前签到的图文记录,确认取消吗");

        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog stays up on success until loadMoodList's callback dismisses
                // it.
                comSubmitDialog.show();
                HabitUtils.unSignHabitRecord(habitRecordBean, new SaveCallback() {

                    @Override
                    public void done(Boolean isSuccess, EggException exception) {
                        if (exception == null) {

                            // The local flag and header are reset before the reload, so the header
                            // no longer shows as signed even while the list is loading.
                            habitRecordBean.setIsSignToday(false);
                            signHeaderView.setupWithHabitRecordBean(habitRecordBean);
                            signHeaderView.setCancelSign();
                            signHeaderView.endWaterWave();

                            loadMoodList();
                        } else {
                            if (comSubmitDialog.isShowing()) {
                                comSubmitDialog.dismiss();
                            }
                            Toast.makeText(HabitDetailActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Dismisses the progress dialog only if it is showing.
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (comSubmitDialog.isShowing()) {
                    comSubmitDialog.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void clickSignHabit() {
        // The progress dialog is dismissed as soon as the request ends, before the result is read.
        comSubmitDialog.show();
        HabitUtils.signHabitRecord(habitRecordBean, new SaveCallback() {

            @Override
            public void done(Boolean isSuccess, EggException exception) {
                if (comSubmitDialog.isShowing()) {
                    comSubmitDialog.dismiss();
                }
                if (exception == null) {
                    habitRecordBean.setIsSignToday(true);
                    signHeaderView.setupWithHabitRecordBean(habitRecordBean);
                    signHeaderView.setAlreadySign();
                    signHeaderView.startWaterWave();
                    signHeaderView.habitSignButton.playProgressAnimation();

                    // The mood editor opens 1.5 s after the success, while the header's progress
                    // animation plays.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            // Refreshes the weak-reference entry so the record can be found again
                            // by the id passed in the intent.
                            GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));
                            Intent intent = new Intent(HabitDetailActivity.this, HabitMoodEditorActivity.class);
                            intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
                            startActivityForResult(intent, REQUEST_CREATE_MOOD);
                        }
                    }, 1500);

                } else {
                    Toast.makeText(HabitDetailActivity.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClickCalendar() {
        GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));
        Intent intent = new Intent(this, HabitCalendarActivity.class);
        // moodDataList is still null here if no query has succeeded yet.
        intent.putExtra("mood_data_list", moodDataList);
        intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
        startActivity(intent);
    }

    @Override
    public void onClickSupervisor() {
        GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));
        Intent intent = new Intent(this, HabitMySupervisorActivity.class);
        intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
        startActivity(intent);
    }

    @Override
    public void onClickSettingHabit() {
        GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));
        Intent intent = new Intent(this, HabitAddActivity.class);
        intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
        intent.putExtra(HabitAddActivity.TYPE, HabitAddActivity.TYPE_MODIFY);
        startActivityForResult(intent, REQUEST_MODIFY_HABIT);
    }

    @Override
    public void onClickSetting() {
        // Closes the remind dialog shown by onCreate before opening the habit editor in modify
        // mode.
        habitRemindDialog.dismiss();
        GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));
        Intent intent = new Intent(this, HabitAddActivity.class);
        intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
        intent.putExtra(HabitAddActivity.TYPE, HabitAddActivity.TYPE_MODIFY);
        startActivityForResult(intent, REQUEST_MODIFY_HABIT);
    }

    @Override
    public void onClickAgain() {
        // Closes the finish dialog shown after the mood editor returned, then opens the editor in
        // modify mode.
        habitFinishDialog.dismiss();
        GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));
        Intent intent = new Intent(this, HabitAddActivity.class);
        intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
        intent.putExtra(HabitAddActivity.TYPE, HabitAddActivity.TYPE_MODIFY);
        startActivityForResult(intent, REQUEST_MODIFY_HABIT);
    }

    @Override
    public void onClickImage(int index, List<String> urlList) {
        Intent intent = new Intent(HabitDetailActivity.this,
                PictureBrowserActivity.class);
        // The cast needs urlList to be an ArrayList at run time, or a ClassCastException follows.
        intent.putExtra("url_array", (ArrayList<String>) urlList);
        intent.putExtra("index_selected", index);
        startActivity(intent);
        overridePendingTransition(R.anim.scale_fade_in, R.anim.anim_none);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked, so a cancelled mood editor also causes a reload.
        switch (requestCode) {
            // Nothing is refreshed after modifying the habit.
            case REQUEST_MODIFY_HABIT:
                break;
            case REQUEST_CREATE_MOOD:
                loadMoodList();
                // Redraws the current rows at once; the reload started above notifies again when
                // its callback runs.
                adapter.notifyDataSetChanged();

                // The finish dialog is set up from the record each time, so it shows the current
                // day counts.
                if (habitRecordBean.getFinishDay() >= habitRecordBean.getTargetDay()) {
                    if (habitFinishDialog == null) {
                        habitFinishDialog = new HabitFinishDialog(this, R.style.DialogTransparent);
                        habitFinishDialog.setOnHabitFinishDialogListener(this);
                    }

                    habitFinishDialog.setupWithHabitRecordBean(habitRecordBean);
                    habitFinishDialog.show();
                }
            // REQUEST_CREATE_MOOD reaches this break as well, with no further effect.
            default:
                break;
        }
    }

    @Override
    public void onClickFoldedMonth() {
        // Recomputes the rows so getCount reads each month's isFolded flag again.
        adapter.notifyDataSetChanged();
    }

    /**
     * Flattens dataList into rows: each month is one header row, followed by its moods when it is
     * unfolded.
     */
    private class HabitDetailAdapter extends BaseAdapter {

        public HabitDetailAdapter() {
        }

        @Override
        public int getViewTypeCount() {
            // BaseAdapter reports one type, so this gives five: 0 month header, 1 mood without
            // images, 2 mood with one image, 3 mood with several images, 4 empty placeholder.
            return super.getViewTypeCount() + 4;
        }

        @Override
        public int getItemViewType(int position) {
            // Walks the months subtracting each mood count and one header. With months A (2 moods)
            // and B (1 mood), position 0 gives header A, 2 gives A's second mood, 3 leaves p at 1,
            // is cut to 0 and lands on header B.
            if (dataList.size() != 0) {
                int p = position;
                for (MoodMonthBean moodMonthBean : dataList) {
                    if (p > 0) {
                        p = p - moodMonthBean.getMoodCount();
                        if (p > 0) {
                            p--;
                        } else {
                            HabitMoodBean currentItem = (HabitMoodBean) getItem(position);
                            if (currentItem.isHasImage()) {
                                if (currentItem.getImageList().size() > 1) {
                                    return 3;
                                } else {
                                    return 2;
                                }
                            }
                            return 1;
                        }
                    } else {
                        return 0;
                    }
                }

                return 0;
            } else {
                // No months yet, so the only row is the placeholder.
                return 4;
            }
        }

        @Override
        public int getCount() {
            // A folded month counts one row and an unfolded one counts its moods plus one: A
            // unfolded with 2 moods and B folded give 4.
            int p = 0;
            if (dataList.size() == 0) {
                p = 1;
            } else {
                for (MoodMonthBean moodMonthBean : dataList) {
                    if (!moodMonthBean.isFolded) {
                        p += moodMonthBean.getMoodCount() + 1;
                    } else {
                        p++;
                    }
                }
            }
            return p;
        }

        @Override
        public Object getItem(int i) {
            // Same walk as getItemViewType: position 1 steps past header A to p 0 and returns A's
            // first mood; position 3 skips A's 2 moods and returns month B.
            int p = i;
            for (MoodMonthBean moodMonthBean : dataList) {
                if (p > 0) {
                    p--;
                    if (p < moodMonthBean.getMoodCount()) {
                        return moodMonthBean.getHabitMoodBeanList().get(p);
                    } else {
                        p = p - moodMonthBean.getMoodCount();
                    }
                } else {
                    return moodMonthBean;
                }
            }
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every row has id 0.
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            // Views are reused only within the same type, so a recycled convertView already has
            // the layout and listener; only the bound data is set again.
            if (getItemViewType(i) == 0) {
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.list_item_habit_mood_month, null);
                    ((HabitMoodMonthItemView) convertView).setOnHabitMoodMonthItemViewListener(HabitDetailActivity.this);
                }
                ((HabitMoodMonthItemView) convertView).setupWithMoodMonthBean((MoodMonthBean) getItem(i));
            } else if (getItemViewType(i) == 4) {
                if (null == convertView) {
                    convertView = getLayoutInflater().inflate(R.layout.list_item_habit_no_mood, null);
                }
            } else {
                if (null == convertView) {
                    if (getItemViewType(i) == 1) {
                        convertView = getLayoutInflater().inflate(R.layout.list_item_habit_mood_item, null);
                    } else if (getItemViewType(i) == 2) {
                        convertView = getLayoutInflater().inflate(R.layout.list_item_habit_mood_single_picture_item, null);
                    } else if (getItemViewType(i) == 3) {
                        convertView = getLayoutInflater().inflate(R.layout.list_item_habit_mood_multi_picture_item, null);
                    }
                    ((HabitMoodItemView) convertView).setOnHabitMoodItemViewListener(HabitDetailActivity.this);
                }
                ((HabitMoodItemView) convertView).setupWithHabitMoodBean((HabitMoodBean) getItem(i));
            }

            return convertView;
        }
    }

}
