/*
 * Lets the user pick one of six sharing targets for a habit record and stores the choice on that
 * record. onCreate reads the record id from the launching intent, fetches the record, binds the
 * six option rows and draws the current state. Each row click sets platformType and redraws, so
 * both the checkmarks and saveClick read the same piece of state. saveClick turns platformType
 * into a text key on the record, shows a toast and closes the screen, while backClick closes
 * without writing anything.
 */
package com.selbebex.eggshell.deprecated;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.selbebex.eggshell.BaseActivity;
import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.bean.SupervisorBean;
import com.selbebex.eggshell.utils.GlobalDataUtils;

public class HabitMoodSupervisorPlatformActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key under which the caller passes the record's object id; onCreate reads it
     * back with getStringExtra.
     */
    public static final String HABIT_RECORD_ID = "habit_record_id";

    private String habitRecordObjectId;
    private HabitRecordBean habitRecordBean;

    /**
     * The chosen target, holding one of the SupervisorBean constants; it starts at the int default
     * and only onClick changes it.
     */
    private int platformType;

    private ImageView wechatMomentImageView;
    private RelativeLayout wechatMomentLayout;
    private ImageView wechatFriendImageView;
    private RelativeLayout wechatFriendLayout;
    private ImageView QQImageView;
    private RelativeLayout QQLayout;
    private ImageView QQSpaceImageView;
    private RelativeLayout QQSpaceLayout;
    private ImageView weiboImageView;
    private RelativeLayout weiboLayout;
    private ImageView closeImageView;
    private RelativeLayout closeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, because Android rejects
        // window feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_haibit_mood_supervisor_platform);

        habitRecordObjectId = getIntent().getStringExtra(HABIT_RECORD_ID);
        // The intent carries only the id, and the record itself comes from the shared
        // GlobalDataUtils map; saveClick then changes that fetched bean in place.
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordObjectId).get();
        // initView must run before updateView, because updateView dereferences the image views
        // that initView assigns.
        initView();
        updateView();
    }

    /**
     * Binds each option's icon and its surrounding row, and only the rows get click listeners. A
     * tap anywhere in a row therefore counts as choosing it, and onClick tells the rows apart by
     * reference.
     */
    private void initView() {
        wechatMomentImageView = findViewById(R.id.habit_supervisor_mood_platform_wechat_moment);
        wechatMomentLayout = findViewById(R.id.habit_supervisor_mood_platform_wechat_moment_layout);
        wechatMomentLayout.setOnClickListener(this);
        wechatFriendImageView = findViewById(R.id.habit_supervisor_mood_platform_wechat_friend);
        wechatFriendLayout = findViewById(R.id.habit_supervisor_mood_platform_wechat_friend_layout);
        wechatFriendLayout.setOnClickListener(this);
        QQImageView = findViewById(R.id.habit_supervisor_mood_platform_qq);
        QQLayout = findViewById(R.id.habit_supervisor_mood_platform_qq_layout);
        QQLayout.setOnClickListener(this);
        QQSpaceImageView = findViewById(R.id.habit_supervisor_mood_platform_qq_space);
        QQSpaceLayout = findViewById(R.id.habit_supervisor_mood_platform_qq_space_layout);
        QQSpaceLayout.setOnClickListener(this);
        weiboImageView = findViewById(R.id.habit_supervisor_mood_platform_weibo);
        weiboLayout = findViewById(R.id.habit_supervisor_mood_platform_weibo_layout);
        weiboLayout.setOnClickListener(this);
        closeImageView = findViewById(R.id.habit_supervisor_mood_platform_close);
        closeLayout = findViewById(R.id.habit_supervisor_mood_platform_close_layout);
        closeLayout.setOnClickListener(this);

    }

    /**
     * Resets all six icons to the unchecked image first so the previous choice is cleared, then
     * marks the one matching platformType; if platformType matches none of the constants, all six
     * stay unchecked.
     */
    private void updateView() {
        wechatMomentImageView.setImageResource(R.mipmap.checkbox);
        wechatFriendImageView.setImageResource(R.mipmap.checkbox);
        QQImageView.setImageResource(R.mipmap.checkbox);
        QQSpaceImageView.setImageResource(R.mipmap.checkbox);
        weiboImageView.setImageResource(R.mipmap.checkbox);
        closeImageView.setImageResource(R.mipmap.checkbox);
        if (platformType == SupervisorBean.WECHAT_MOMENT) {
            wechatMomentImageView.setImageResource(R.mipmap.item_selected);
        } else if (platformType == SupervisorBean.WECHAT_FRIEND) {
            wechatFriendImageView.setImageResource(R.mipmap.item_selected);
        } else if (platformType == SupervisorBean.QQ) {
            QQImageView.setImageResource(R.mipmap.item_selected);
        } else if (platformType == SupervisorBean.QQ_SPACE) {
            QQSpaceImageView.setImageResource(R.mipmap.item_selected);
        } else if (platformType == SupervisorBean.WEIBO) {
            weiboImageView.setImageResource(R.mipmap.item_selected);
        } else if (platformType == SupervisorBean.CLOSE) {
            closeImageView.setImageResource(R.mipmap.item_selected);
        }
    }

    public void backClick(View view) {
        finish();
    }

    /**
     * Writes a fixed lowercase key for the chosen target onto the record. When platformType
     * matches no constant the record is left unchanged, yet the toast still shows and the screen
     * still closes.
     */
    public void saveClick(View view) {
        if (platformType == SupervisorBean.WECHAT_MOMENT) {
            habitRecordBean.setSupervisorPlatform("wechat_moment");
        } else if (platformType == SupervisorBean.WECHAT_FRIEND) {
            habitRecordBean.setSupervisorPlatform("wechat_friend");
        } else if (platformType == SupervisorBean.QQ) {
            habitRecordBean.setSupervisorPlatform("qq");
        } else if (platformType == SupervisorBean.QQ_SPACE) {
            habitRecordBean.setSupervisorPlatform("qq_space");
        } else if (platformType == SupervisorBean.WEIBO) {
            habitRecordBean.setSupervisorPlatform("weibo");
        } else if (platformType == SupervisorBean.CLOSE) {
            habitRecordBean.setSupervisorPlatform("close");
        }
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        finish();

    }

    @Override
    public void onClick(View v) {
        // Identity checks against the stored row fields map each row to its constant; a click from
        // any other view falls through every branch and changes nothing.
        if (v == wechatMomentLayout) {
            platformType = SupervisorBean.WECHAT_MOMENT;
            updateView();
        } else if (v == wechatFriendLayout) {
            platformType = SupervisorBean.WECHAT_FRIEND;
            updateView();
        } else if (v == QQLayout) {
            platformType = SupervisorBean.QQ;
            updateView();
        } else if (v == QQSpaceLayout) {
            platformType = SupervisorBean.QQ_SPACE;
            updateView();
        } else if (v == weiboLayout) {
            platformType = SupervisorBean.WEIBO;
            updateView();
        } else if (v == closeLayout) {
            platformType = SupervisorBean.CLOSE;
            updateView();
        }
    }
}
