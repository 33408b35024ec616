/*
 * Runs the home screen, which lists the signed-in user's habit records and slides a
 * personal-center panel over the list. Records are loaded through HabitUtils into dataList, which
 * HomeMainAdapter draws. A long press either opens a menu (sort or delete) or, in sort mode,
 * starts a drag that HabitUtils saves. The isInOrder and isShowPersonCenter flags decide how
 * clicks, long presses, the back key and the nav bar behave. The panel's rows call back into the
 * activity for sharing, rating, feedback, profile editing and logout.
 */
package com.selbebex.eggshell;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.mobileim.FeedbackAPI;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.dialog.ComSubmitDialog;
import com.selbebex.eggshell.dialog.HabitLongClickDialog;
import com.selbebex.eggshell.support.DownLoadManager;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.CommonUtils;
import com.selbebex.eggshell.utils.GetCallBack;
import com.selbebex.eggshell.utils.GlobalDataUtils;
import com.selbebex.eggshell.utils.HabitDataUtils;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.LoginUtils;
import com.selbebex.eggshell.utils.QueryCallback;
import com.selbebex.eggshell.utils.SaveCallback;
import com.selbebex.eggshell.view.HabitSignItemView;
import com.selbebex.eggshell.view.PersonCenterHeaderView;
import com.selbebex.eggshell.view.PersonCenterItemView;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.dragdrop.OnItemMovedListener;
import com.nhaarman.listviewanimations.util.Swappable;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Implements both person-center listener interfaces, so the header view and each panel row deliver
 * their clicks straight to the onClick methods below.
 */
public class HomeMainActivity extends BaseActivity  implements PersonCenterItemView.OnPersonCenterItemViewListener,PersonCenterHeaderView.OnPersonCenterHeaderViewListener{
    public static String TAG = HomeMainActivity.class.getSimpleName();

    /**
     * Request codes let onActivityResult tell a return from profile editing apart from a return
     * from adding a habit.
     */
    private static final int REQUEST_USER_INFO = 324;
    private static final int REQUEST_ADD_HABIT = 451;
    private DownloadHandler downloadHandler;
    private ImageView personButton;
    private ImageView addImageView;
    private TextView navTextView;
    private TextView navFinishTextView;
    private DynamicListView listView;
    private HomeMainAdapter adapter;
    /**
     * Backing list for HomeMainAdapter, filled by loadInitialData, reordered by swapItems and
     * shrunk by deletes; every change must be followed by notifyDataSetChanged.
     */
    private List<HabitRecordBean> dataList;
    private RelativeLayout habitEmptyLayout;
    /**
     * True while the personal-center panel is shown; personCenterClick flips it, and onKeyDown
     * reads it to close the panel on back.
     */
    private boolean isShowPersonCenter;
    private ListView personCenterListView;
    private PersonCenterAdapter personCenterAdapter;
    private PersonCenterHeaderView headerView;
    /**
     * Day-only pattern, so two timestamps on the same calendar day format to equal strings, which
     * the day-change check in onResume depends on.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Day on which dataList was last loaded; it stays null until the first load succeeds.
     */
    private String dataDateString;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until the first
     * one.
     */
    private long preTime;
    /**
     * Shared progress dialog shown during network calls; it is created in initViews, so it must
     * exist before loadInitialData runs.
     */
    private ComSubmitDialog dialog;
    /**
     * 是否处于排序状态
     */
    private boolean isInOrder = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_main);
        dataList = new ArrayList<HabitRecordBean>();
        isShowPersonCenter = false;

        // initViews must run first: it creates headerView, used by updateView, and the progress
        // dialog, used by loadInitialData.
        initViews();
        updateView();

        loadInitialData();
    }

    public void initViews(){
        personButton = (ImageView) findViewById(R.id.home_nav_person_button);
        navTextView = (TextView) findViewById(R.id.home_nav_title);
        navFinishTextView = (TextView) findViewById(R.id.home_finish_order);
        addImageView = (ImageView) findViewById(R.id.home_nav_add);
        habitEmptyLayout = (RelativeLayout) findViewById(R.id.habit_empty_layout);
        listView = (DynamicListView) findViewById(R.id.home_main_list_view);

        // An empty header row shifts list positions by one, so positions from the list differ from
        // adapter indexes by getHeaderViewsCount.
        listView.addHeaderView(new View(this));
        listView.setHeaderDividersEnabled(true);

        // Drag-and-drop only takes effect when startDragging is called; this happens solely from
        // the long-press handler in sort mode.
        listView.enableDragAndDrop();
        adapter = new HomeMainAdapter();
        listView.setAdapter(adapter);

        // After a drop, the record now at newPosition is sent to HabitUtils with its new index so
        // the order persists; the result is ignored.
        listView.setOnItemMovedListener(new OnItemMovedListener() {
            @Override
            public void onItemMoved(int originalPosition, final int newPosition) {
                final HabitRecordBean habitRecordBean = (HabitRecordBean) adapter.getItem(newPosition);
                HabitUtils.sortHabitRecord(habitRecordBean,newPosition,new SaveCallback() {
                    @Override
                    public void done(Boolean isSuccess, EggException e) {
                    }
                });
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks do nothing in sort mode, so opening a habit cannot interrupt a reorder.
                if(!isInOrder) {
                    // The parent's adapter accounts for the header row, so position maps to the
                    // right record without subtracting the header count.
                    final HabitRecordBean habitRecordBean = (HabitRecordBean) parent.getAdapter().getItem(position);

                    Handler handler = new Handler();
                    Runnable r = new Runnable() {
                        public void run() {
                            // The detail screen gets only the record id in the intent; the bean
                            // itself is left in the global map under a weak reference, so it may
                            // already be gone when looked up there.
                            GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordBean.getHabitRecordId(), new WeakReference<HabitRecordBean>(habitRecordBean));

                            Intent intent = new Intent(HomeMainActivity.this, HabitDetailActivity.class);
                            intent.putExtra("habit_record_id", habitRecordBean.getHabitRecordId());
                            startActivity(intent);
                        }
                    };
                    // A Handler made with no arguments binds to the calling thread, here the UI
                    // thread, so the detail screen opens 200 ms after the click on that thread.
                    handler.postDelayed(r, 200);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final HabitRecordBean habitRecordBean = (HabitRecordBean) parent.getAdapter().getItem(position);

                if(isInOrder){
                    // Unlike the parent adapter's getItem, startDragging takes an adapter index,
                    // so the header row is subtracted; with one header, list position 3 drags
                    // dataList item 2.
                    listView.startDragging(position-listView.getHeaderViewsCount());
                }else{
                    HabitLongClickDialog habitLongClickDialog = new HabitLongClickDialog(HomeMainActivity.this,R.style.DialogTransparent);
                    habitLongClickDialog.setOnHabitLongClickDialogListener(new HabitLongClickDialog.OnHabitLongClickDialogListener() {
                        @Override
                        public void onClickOrder() {
                            if(!isInOrder){
                                setIsInOrder(true);
                            }
                        }
                        @Override
                        public void onClickDelete() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(HomeMainActivity.this);
                            builder.setTitle("确认删除");
                            builder.setMessage("是否删除这个习惯");
                            builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // This dialog is the ComSubmitDialog field, because the local
                                    // AlertDialog named dialog is declared later in this method.
                                    dialog.show();
                                    HabitUtils.deleteHabitRecord(habitRecordBean.getHabitRecordId(),new SaveCallback() {
                                        @Override
                                        public void done(Boolean isSuccess, EggException e) {
                                            if(dialog.isShowing()){
                                                dialog.dismiss();
                                            }
                                            if(e == null) {
                                                // Because habitRecordBean is typed as a bean,
                                                // remove(Object) is chosen, not remove(int). The
                                                // record is matched with equals, not by position.
                                                dataList.remove(habitRecordBean);
                                                // Only the empty state is shown here; a list that
                                                // becomes non-empty again is handled by
                                                // loadInitialData.
                                                if (dataList.size() == 0) {
                                                    habitEmptyLayout.setVisibility(View.VISIBLE);
                                                }

                                                if (adapter != null) {
                                                    updateView();
                                                    adapter.notifyDataSetChanged();
                                                }

                                                Toast.makeText(HomeMainActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                                            }else{
                                                Toast.makeText(HomeMainActivity.this,e.getMessage(),Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                                }
                            });
                            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialog.dismiss();
                                }
                            });
                            // Declared after the button listeners, so those listeners still refer
                            // to the progress dialog field, not to this alert.
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    });
                    habitLongClickDialog.show();
                }

                // Returning true consumes the long press, so the item click listener does not also
                // fire and open the detail screen.
                return true;
            }
        });

        personCenterListView = (ListView) findViewById(R.id.person_center_list_view);
        // Inflated with a null parent, then added as a header to the panel list, so it scrolls
        // with the rows.
        headerView = (PersonCenterHeaderView) getLayoutInflater().inflate(R.layout.list_head_person_center,null);
        headerView.updateData();
        headerView.setOnPersonCenterHeaderViewListener(this);
        personCenterListView.addHeaderView(headerView);
        personCenterAdapter = new PersonCenterAdapter();
        personCenterListView.setAdapter(personCenterAdapter);
        // The panel starts hidden; personCenterClick is the only code that shows it.
        personCenterListView.setVisibility(View.GONE);

        dialog = new ComSubmitDialog(this);
        // Touching outside dismisses the progress dialog; each callback that later closes it
        // checks isShowing first.
        dialog.setCanceledOnTouchOutside(true);
        updateView();
    }
    /**
     * Switches sort mode on or off, swapping the nav controls so the finish button is the only way
     * out besides back.
     */
    public void setIsInOrder(boolean isInOrder){
        this.isInOrder = isInOrder;
        if(isInOrder){
            navFinishTextView.setVisibility(View.VISIBLE);
            navTextView.setText("长按排序");
            personButton.setVisibility(View.GONE);
            addImageView.setVisibility(View.GONE);
            // Needed because getItemViewType depends on isInOrder; without a refresh, rows would
            // keep the layout of the old mode.
            adapter.notifyDataSetChanged();
        }else{
            navFinishTextView.setVisibility(View.GONE);
            navTextView.setText("我的习惯");
            personButton.setVisibility(View.VISIBLE);
            addImageView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes only the profile header from its own data source; the habit list is refreshed
     * separately.
     */
    private void updateView(){
       headerView.updateData();
    }

    /**
     * Reloads all habit records and, independently, caches the discussion page URL; both requests
     * run at once and finish in any order.
     */
    public void loadInitialData(){
        dialog.show();
        HabitUtils.queryHabitRecord(new QueryCallback(){
            public void done(List results, int cursor, EggException e){
                if(dialog.isShowing()) {
                    dialog.dismiss();
                }
                if(e == null){
                    // The day is stamped only on success, so a failed load leaves the old stamp
                    // and onResume does not retry it on the same day.
                    dataDateString = simpleDateFormat.format(new Date());
                    // Clearing before copying keeps repeated loads (after adding a habit or after
                    // midnight) from duplicating records.
                    dataList.clear();
                    for(HabitRecordBean habitRecordBean : (List<HabitRecordBean>)results){
                        dataList.add(habitRecordBean);
                    }
                    adapter.notifyDataSetChanged();

                    // Covers both directions, unlike the delete path, which can only show the
                    // empty state.
                    if(dataList.size() > 0){
                        habitEmptyLayout.setVisibility(View.GONE);
                    }else{
                        habitEmptyLayout.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(HomeMainActivity.this,e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The cached value is read later by onClickDiscuss; on failure the previous value, or that
        // method's default, stays in use.
        CommonUtils.queryFeedbackUrl(new GetCallBack(){
            public void done(String url, EggException e){
                if(e == null){
                    SharedPreferences shared = getSharedPreferences("shared",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = shared.edit();
                    editor.putString("feedbackUrl",url);
                    // commit writes synchronously and returns whether it succeeded; the result is
                    // not checked.
                    editor.commit();
                }
            }
        });
    }

    /**
     * Bound from the layout and also called with null from onKeyDown; the view argument is never
     * read.
     */
    public void finishOrderClick(View v){
        setIsInOrder(false);
    }

    /**
     * Toggles the panel: the person button turns 90 degrees over 300 ms in the matching direction,
     * and the add button is hidden while the panel is open.
     */
    public void personCenterClick(View v){
        if(isShowPersonCenter){
            isShowPersonCenter = false;
            addImageView.setVisibility(View.VISIBLE);
            ObjectAnimator animator= ObjectAnimator.ofFloat(personButton, "rotation", 90, 0);
            animator.setDuration(300);
            animator.start();

            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pull_out);
            // The panel is set to GONE only after the pull-out animation ends; hiding it at once
            // would cut the animation off.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    personCenterListView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            personCenterListView.startAnimation(animation);
            navTextView.setText("我的习惯");
        }else {
            isShowPersonCenter = true;
            addImageView.setVisibility(View.GONE);
            ObjectAnimator animator= ObjectAnimator.ofFloat(personButton, "rotation", 0, 90);
            animator.setDuration(300);
            animator.start();

            // Made visible before pull_in starts, since an animation on a GONE view is not drawn.
            personCenterListView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pull_in);
            personCenterListView.startAnimation(animation);
            navTextView.setText("个人中心");
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);

        // Redraws rows on return, for example from the detail screen, which may have changed the
        // same record beans.
        if(adapter != null){
            adapter.notifyDataSetChanged();
        }
        //判断时间是否跨天了
        if(dataDateString != null && !dataDateString.equals(simpleDateFormat.format(new Date()))){
            loadInitialData();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back is handled in layers: sort mode ends first, then an open panel closes, and only
        // then does the exit check run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isInOrder){
                finishOrderClick(null);
            }else if(isShowPersonCenter){
                personCenterClick(null);
            }else{
                long curTime = new Date().getTime();
                // Exit needs two presses within 2000 ms: a press at 10000 ms shows the toast and
                // sets preTime; one at 11500 ms (gap 1500) finishes; one at 12500 ms (gap 2500)
                // shows the toast again.
                if(curTime - preTime > 2000) {
                    Toast.makeText(HomeMainActivity.this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
                    preTime = curTime;
                }else{
                    finish();
                }
            }
            // True for every back press, so the default back handling never runs here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onNewIntent(Intent intent){
        //需要判断是否已经注销,如果注销了则需要用户登录,进入欢迎界面
        super.onNewIntent(intent);
        // With no current user, the login welcome screen opens and this screen closes; with a
        // user, the new intent has no other effect.
        if(LoginUtils.getCurrentUser() == null){
            Intent loginIntent = new Intent(this, LoginWelcomeActivity.class);
            startActivity(loginIntent);
            finish();
        }
    }

    public void addClick(View view)
    {
        Intent intent = new Intent(this,HabitAddActivity.class);
        // The result code is ignored on return, so the list reloads even if adding was cancelled.
        startActivityForResult(intent,REQUEST_ADD_HABIT);
    }

    /**
     * Fixed six-row panel; rows hold no data objects, and each row view picks its own content from
     * its index in setupItem.
     */
    public class PersonCenterAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row already has the activity as its listener, so it is only set on newly
            // inflated rows.
            PersonCenterItemView itemView = (PersonCenterItemView) view;
            if(view == null){
                itemView = (PersonCenterItemView) getLayoutInflater().inflate(R.layout.list_item_person_center_item,null);
                itemView.setOnPersonCenterItemViewListener(HomeMainActivity.this);
            }

            itemView.setupItem(i);

            return itemView;
        }
    }
    @Override
    public void onClickRate() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the app's listing through the market URI scheme; startActivity throws if no app
        // can handle it.
        Uri content_url = Uri.parse("market://details?id=com.selbebex.eggshell");
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public void onClickShare() {
        // Dialog mode shows the share targets as a dialog, and the callback below fills in
        // per-platform text, links and image.
        OnekeyShare oks = new OnekeyShare();
        oks.setDialogMode();

        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Platforms are matched by name; a platform not listed here is shared with no
                // fields set in this callback.
                if(platform.getName().equals(SinaWeibo.NAME)) {
                    paramsToShare.setText(String.format("这是一款帮助想坚持或改变某个习惯的人，更科学有效地实现目的手机应用 %s","http://a.app.qq.com/o/simple.jsp?pkgname=com.selbebex.eggshell"));
                }else if(platform.getName().equals(QZone.NAME) || platform.getName().equals(QQ.NAME)){
                    paramsToShare.setTitle("我发现了一个不错应用，他能帮助到我，所以把它推荐给你");
                    paramsToShare.setText("这是一款帮助想坚持或改变某个习惯的人，更科学有效地实现目的手机应用");
                    paramsToShare.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.selbebex.eggshell");
                    paramsToShare.setImageUrl("http://cdn.example/share_logo.png");
                }else if(platform.getName().equals(Wechat.NAME) || platform.getName().equals(WechatMoments.NAME)){
                    paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                    paramsToShare.setTitle("我发现了一个不错应用，他能帮助到我，所以把它推荐给你");
                    paramsToShare.setText("我正在用的一款APP\"蛋壳习惯\",如果你有想过养成一个好习惯或者改变某个坏习惯的想法,则非常建议你下载一个看看,他或许就是那个能帮助到你的产品");
                    paramsToShare.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.selbebex.eggshell");
                    // WeChat targets get a decoded bitmap from resources as the image, not an
                    // image URL as with QQ.
                    Bitmap img = BitmapFactory.decodeResource(getResources(), R.mipmap.share_logo);
                    paramsToShare.setImageData(img);
                }
                // The share is started inside the customize callback with the filled-in params.
                platform.share(paramsToShare);
            }
        });
        // Completion, error and cancel are all ignored, so the user gets no message either way.
        oks.setCallback(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {}

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {}

            @Override
            public void onCancel(Platform platform, int i) {}
        });
        // 启动分享GUI
        oks.show(this);
    }
    @Override
    public void onClickDiscuss() {
        SharedPreferences shared = getSharedPreferences("shared",Context.MODE_PRIVATE);
        // Falls back to a built-in address if the URL query in loadInitialData never succeeded.
        String feedbackUrl = shared.getString("feedbackUrl", "http://community.example");
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("web_url",feedbackUrl);
        intent.putExtra("web_title","产品讨论");
        startActivity(intent);
    }

    @Override
    public void onClickFeedback() {
        // The feedback library may return null, for example before it is set up; then nothing
        // opens.
        Intent intent = FeedbackAPI.getFeedbackActivityIntent();
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onClickCheck() {
        // Only shows the progress dialog; tapping outside it is the way to close it.
        dialog.show();
    }

    @Override
    public void onClickLogout() {
        // Logout is done only after the neutral button confirms; the negative button has no
        // listener and just closes.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认要退出登录?");
        builder.setNegativeButton("取消",null);
        builder.setNeutralButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences settings = getSharedPreferences("settings",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Marks the profile data incomplete in the settings prefs before signing out.
                editor.putBoolean("isDataComplete",false);
                editor.commit();

                LoginUtils.logOut();
                // Removes each share platform's saved authorization so the next user does not
                // inherit linked accounts.
                Platform[] pf = ShareSDK.getPlatformList();
                for(Platform tempP : pf) {
                    tempP.removeAccount();
                }

                HabitDataUtils.getInstance().clearData();

                // Relaunches this activity; onNewIntent then finds no current user and sends the
                // screen to login.
                Intent logoutIntent = new Intent(HomeMainActivity.this, HomeMainActivity.class);
                startActivity(logoutIntent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    @Override
    public void onClickEdit() {
        Intent intent = new Intent(this,SettingUserInfoActivity.class);
        startActivityForResult(intent,REQUEST_USER_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Profile edits only refresh the header, while a return from adding a habit reloads the
        // whole list.
        if(requestCode == REQUEST_USER_INFO){
            updateView();
        }else if(requestCode == REQUEST_ADD_HABIT){
            loadInitialData();
        }
    }

    /**
     * Draws dataList as habit rows and supports the list's drag reordering through Swappable.
     */
    private class HomeMainAdapter extends BaseAdapter implements Swappable {
        @Override
        public boolean hasStableIds() {
            // Stable ids let the list follow rows while they are dragged; each id comes from the
            // record's hashCode, so two equal-hash records share an id.
            return true;
        }
        @Override
        public void swapItems(int positionOne, int positionTwo) {
            // Swaps two records in place: set returns the record it replaced, which then goes to
            // the second slot.
            HabitRecordBean habitRecordBean = dataList.set(positionOne, (HabitRecordBean) getItem(positionTwo));
            notifyDataSetChanged();
            dataList.set(positionTwo, habitRecordBean);
        }

        @Override
        public int getItemViewType(int position) {
            // Every row gets the same type, chosen by the current mode, so recycled views are
            // never reused across the normal and drag layouts.
            return isInOrder ? 1:0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover both values from getItemViewType (0 and 1), or the list cannot keep
            // separate recycle pools.
            return 2;
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int i) {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return getItem(i).hashCode();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HabitSignItemView signItemView = (HabitSignItemView) view;

            if (signItemView == null) {
                // Only a new view picks its layout by type; a recycled one already matches the
                // type through the recycle pools.
                if(getItemViewType(i) == 0) {
                    signItemView = (HabitSignItemView) getLayoutInflater().inflate(R.layout.list_item_habit_sign_item, null);
                }else{
                    signItemView = (HabitSignItemView) getLayoutInflater().inflate(R.layout.list_item_habit_sign_item_drag, null);
                }

            }

            signItemView.setupWithHabitRecordBean((HabitRecordBean) getItem(i));

            return signItemView;
        }
    }
    /**
     * Downloads an update package from versionUrl on a background thread with a progress dialog,
     * then opens it in the package installer.
     */
    private static class DownloadHandler extends Handler {
        /**
         * Weak reference, so a queued message does not keep a closed activity alive; each use
         * checks it or calls get() again.
         */
        private final WeakReference<HomeMainActivity> mActivity;
        private String versionUrl;

        public DownloadHandler(HomeMainActivity activity,String versionUrl) {
            mActivity = new WeakReference<HomeMainActivity>(activity);
            this.versionUrl = versionUrl;
        }
        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null) {
                // A null or empty URL shows an error toast instead of starting a download.
                if (versionUrl != null && versionUrl.length() > 0) {
                    final ProgressDialog pd = new ProgressDialog(mActivity.get());
                    pd.setCanceledOnTouchOutside(false);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage("正在下载更新");
                    pd.show();
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Blocks this worker thread until the file is written, with the
                                // progress dialog passed in to be updated during the download.
                                File file = DownLoadManager.getFileFromServer(versionUrl, pd);
                                sleep(1000);
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                // The APK MIME type routes the view intent to the system
                                // installer.
                                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                                mActivity.get().startActivity(intent);
                                pd.dismiss();
                            } catch (Exception e) {
                                Toast.makeText(mActivity.get(), "下载新版本失败", Toast.LENGTH_SHORT).show();
                                e.printStackTrace();
                            }
                        }
                    };
                    thread.start();
                } else {
                    Toast.makeText(mActivity.get(), "下载地址不正确", Toast.LENGTH_SHORT).show();
                }

            }
        }
    }

}
