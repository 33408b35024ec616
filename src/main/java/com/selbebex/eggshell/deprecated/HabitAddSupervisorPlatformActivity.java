/*
 * Lets the user pick one sharing platform for a habit challenge, and holds the code that posts the
 * record's supervision link there through ShareSDK. onCreate reads the challenge settings from
 * intent extras and looks up the HabitRecordBean in GlobalDataUtils' habitRecordMap by the id
 * extra. It then lets initView wire the five platform rows and updateView paint their icons. Each
 * row tap in onClick stores a SupervisorBean constant in platformType and repaints. platformType
 * is the one piece of state shared by the selection and share(), which branches on the same
 * constants to build platform-specific ShareParams.
 */
package com.selbebex.eggshell.deprecated;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.selbebex.eggshell.BaseActivity;
import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.bean.SupervisorBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.utils.GlobalDataUtils;

import java.util.Date;

/**
 * Description: 创建监督成功后可以一键推送到微信等其他平台的页面
 */

public class HabitAddSupervisorPlatformActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys: a caller starting this activity puts its values under these names, and
     * onCreate reads each one back, falling back to a default when an extra is absent.
     */
    public static final String FOUNDER_NAME = "founder_name";
    public static final String IS_SHOW_MOOD = "is_show_mood";
    public static final String MIN_AWARD = "min_award";
    public static final String MAX_AWARD = "max_award";
    public static final String SUPERVISOR_HOUR = "supervisor_hour";
    public static final String SUPERVISOR_MINUTE = "supervisor_minute";
    public static final String STOP_DATE = "stop_date";
    public static final String TARGET_DAY = "target_day";
    public static final String HABIT_RECORD_OBJECT_ID = "habit_record_object_id";
    private String founderName;
    private boolean isShowMood;
    private int minAward;
    private int maxAward;
    private int supervisorHour;
    private int supervisorMinute;
    private Date stopDate;
    private int targetDay;
    /**
     * Selected platform as a SupervisorBean constant. It starts at the WeChat Moments value, so
     * that row is highlighted on first paint. The CLOSE value makes share() return without
     * posting.
     */
    private int platformType = SupervisorBean.WECHAT_MOMENT;

    private LinearLayout wechatMomentLayout;
    private ImageView wechatMomentImageView;
    private LinearLayout wechatFriendLayout;
    private ImageView wechatFriendImageView;

    private LinearLayout QQLayout;
    private ImageView QQImageView;
    private LinearLayout QQSpaceLayout;
    private ImageView QQSpaceImageView;

    private LinearLayout weiboLayout;
    private ImageView weiboImageView;
    private ComSubmitDialog dialog;

    /**
     * Record fetched from the shared map in onCreate; share() reads its id, supervision link,
     * target day and name from it.
     */
    private HabitRecordBean habitRecordBean;
    private String habitRecordObjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_add_supervisor_platform);

        // Only the record's id travels in the intent. The bean itself is taken from the global map
        // of WeakReferences, so the caller must have stored it there under this id, and it must
        // still be reachable when this line runs.
        habitRecordObjectId = getIntent().getStringExtra(HABIT_RECORD_OBJECT_ID);
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordObjectId).get();
        founderName = getIntent().getStringExtra(FOUNDER_NAME);
        // Absent extras fall back to false and 0, so a caller that omits MAX_AWARD produces a
        // share title promising a maximum of 0.
        isShowMood = getIntent().getBooleanExtra(IS_SHOW_MOOD, false);
        minAward = getIntent().getIntExtra(MIN_AWARD, 0);
        maxAward = getIntent().getIntExtra(MAX_AWARD, 0);
        supervisorHour = getIntent().getIntExtra(SUPERVISOR_HOUR, 0);
        supervisorMinute = getIntent().getIntExtra(SUPERVISOR_MINUTE, 0);
        // The stop date arrives as a Serializable Date and is null when the extra is missing.
        stopDate = (Date) getIntent().getSerializableExtra(STOP_DATE);
        targetDay = getIntent().getIntExtra(TARGET_DAY, 0);

        initView();
        updateView();
    }

    /**
     * Each platform has a clickable LinearLayout row with an ImageView icon inside it. Only the
     * rows get this activity as their click listener, and onClick tells them apart by comparing
     * identity with these fields, so all of them must be assigned before the first click.
     */
    private void initView() {
        wechatMomentImageView = (ImageView) findViewById(R.id.habit_supervisor_platform_wechat_moment);
        wechatMomentLayout = (LinearLayout) findViewById(R.id.habit_supervisor_platform_wechat_moment_layout);
        wechatMomentLayout.setOnClickListener(this);
        wechatFriendImageView = (ImageView) findViewById(R.id.habit_supervisor_platform_wechat_friend);
        wechatFriendLayout = (LinearLayout) findViewById(R.id.habit_supervisor_platform_wechat_friend_layout);
        wechatFriendLayout.setOnClickListener(this);

        QQImageView = (ImageView) findViewById(R.id.habit_supervisor_platform_qq);
        QQLayout = (LinearLayout) findViewById(R.id.habit_supervisor_platform_qq_layout);
        QQLayout.setOnClickListener(this);
        QQSpaceImageView = (ImageView) findViewById(R.id.habit_supervisor_platform_qq_space);
        QQSpaceLayout = (LinearLayout) findViewById(R.id.habit_supervisor_platform_qq_space_layout);
        QQSpaceLayout.setOnClickListener(this);

        weiboImageView = (ImageView) findViewById(R.id.habit_supervisor_platform_weibo);
        weiboLayout = (LinearLayout) findViewById(R.id.habit_supervisor_platform_weibo_layout);
        weiboLayout.setOnClickListener(this);

        dialog = new ComSubmitDialog(HabitAddSupervisorPlatformActivity.this);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Resets all five icons to their plain image first, then swaps in the selected image for the
     * one platform matching platformType. Without the reset, a previously chosen icon would stay
     * highlighted. A value matching none of the five, such as CLOSE, leaves every icon plain.
     */
    private void updateView() {
        wechatMomentImageView.setImageResource(R.mipmap.platform_wechat_moment);
        wechatFriendImageView.setImageResource(R.mipmap.platform_wechat_friend);
        QQImageView.setImageResource(R.mipmap.platform_qq);
        QQSpaceImageView.setImageResource(R.mipmap.platform_qq_space);
        weiboImageView.setImageResource(R.mipmap.platform_weibo);

        if (platformType == SupervisorBean.WECHAT_MOMENT) {
            wechatMomentImageView.setImageResource(R.mipmap.platform_wechat_moment_selected);
        } else if (platformType == SupervisorBean.WECHAT_FRIEND) {
            wechatFriendImageView.setImageResource(R.mipmap.platform_wechat_friend_selected);
        } else if (platformType == SupervisorBean.QQ) {
            QQImageView.setImageResource(R.mipmap.platform_qq_selected);
        } else if (platformType == SupervisorBean.QQ_SPACE) {
            QQSpaceImageView.setImageResource(R.mipmap.platform_qq_space_selected);
        }else if (platformType == SupervisorBean.WEIBO) {
            weiboImageView.setImageResource(R.mipmap.platform_weibo_selected);
        }
    }

    public void publishClick(View view) {
    }

    /**
     * Shares the habit link to the platform held in platformType. It returns early when the record
     * has no id.
     */
    private void share() {
        if (habitRecordBean.getHabitRecordId()  == null) {
            return;
        }
        // A CLOSE platformType also ends here, before any text, bitmap or ShareParams is built.
        if (platformType == SupervisorBean.CLOSE) {
            return;
        }
        // The record's supervision page is the link on every platform.
        String supervisorUrl = habitRecordBean.getSupervisorUrl();

        // Fills in target day, habit name and maxAward in that order. For example, target day 21,
        // name 早起 and maxAward 10 give 我发起了挑战"21天早起"，抓住我偷懒一次，最高领10元红包 with a trailing space. The
        // award comes from the intent extra, not from the record.
        String title = String.format("我发起了挑战\"%d天%s\"，抓住我偷懒一次，最高领%d元红包 ", habitRecordBean.getTargetDay(),habitRecordBean.getName(),maxAward);
        // The intro has no placeholders, so format returns the fixed text as it is.
        String intro = String.format("我在蛋壳习惯发起了挑战，因为想养成好习惯，希望能获得朋友们的帮助，只要我在超出设定的时间未签到，点击抓住我就能获得随机红包，快来抓住我吧");



        // The two WeChat branches send a web-page share type with the bundled share_logo resource
        // decoded into a Bitmap as raw image data. The QQ and QZone branches pass a remote image
        // URL instead.
        if(platformType == SupervisorBean.WECHAT_MOMENT) {
            WechatMoments.ShareParams wechatMomentsSp = new WechatMoments.ShareParams();
            wechatMomentsSp.setShareType(Platform.SHARE_WEBPAGE);
            wechatMomentsSp.setTitle(title);
            wechatMomentsSp.setText(intro);
            wechatMomentsSp.setUrl(supervisorUrl);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
            wechatMomentsSp.setImageData(bitmap);
            // 执行分享
            Platform wechatMomentsPlat = ShareSDK.getPlatform(WechatMoments.NAME);
            wechatMomentsPlat.share(wechatMomentsSp);
        } else if (platformType == SupervisorBean.WECHAT_FRIEND) {
            Wechat.ShareParams wechatSP = new Wechat.ShareParams();
            wechatSP.setShareType(Platform.SHARE_WEBPAGE);
            wechatSP.setTitle(title);
            wechatSP.setText(intro);
            wechatSP.setUrl(supervisorUrl);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
            wechatSP.setImageData(bitmap);
            Platform wechatPlat = ShareSDK.getPlatform(Wechat.NAME);
            wechatPlat.share(wechatSP);
        } else if (platformType == SupervisorBean.QQ) {
            // No share type is set for QQ and QZone; title, text, link and image URL are all that
            // is passed.
            QQ.ShareParams QQSp = new QQ.ShareParams();
            QQSp.setTitle(title);
            QQSp.setText(intro);
            QQSp.setUrl(supervisorUrl);
            QQSp.setImageUrl("http://files.share.example/6a3684a375e56718.png");
            Platform qq = ShareSDK.getPlatform(QQ.NAME);
            qq.share(QQSp);
        } else if (platformType == SupervisorBean.QQ_SPACE) {
            QZone.ShareParams QZoneSp = new QZone.ShareParams();
            QZoneSp.setTitle(title);
            QZoneSp.setText(intro);
            QZoneSp.setUrl(supervisorUrl);
            QZoneSp.setImageUrl("http://files.share.example/6a3684a375e56718.png");
            Platform qzone = ShareSDK.getPlatform(QZone.NAME);
            qzone.share(QZoneSp);
        } else if (platformType == SupervisorBean.WEIBO) {
            // Weibo receives a single text field. The link is therefore appended to the title
            // after a space, and the intro is not sent.
            SinaWeibo.ShareParams weiboSp = new SinaWeibo.ShareParams();
            String text = title + " " + supervisorUrl;
            weiboSp.setText(text);
            Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
            weibo.share(weiboSp);
        }

    }

    /**
     * Maps the tapped row to its platform constant and repaints; taps from any other view are
     * ignored. Tapping changes only the selection and does not start a share.
     */
    @Override
    public void onClick(View v) {
        if (v == wechatMomentLayout)  {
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
        }
    }
}
