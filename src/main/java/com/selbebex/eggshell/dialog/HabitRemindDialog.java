/*
 * Shows a title-less dialog announcing a finished challenge, with a close row and an again row.
 * The theme constructor inflates the layout and wires the rows. setupWithHabitRecordBean then
 * fills in the title, so it needs that constructor first; otherwise titleView is null. Close
 * dismisses the dialog itself. Again only notifies the listener and leaves the dialog open, so
 * closing it after a setting tap is the listener's job.
 */
package com.selbebex.eggshell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;

/**
 * Description : 提醒设置页弹出框
 */
public class HabitRemindDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout closeLayout;
    private RelativeLayout againLayout;

    private TextView titleView;

    private OnHabitRemindDialogListener onHabitRemindDialogListener;

    public HabitRemindDialog(Context context) {
        super(context);
    }

    public HabitRemindDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public HabitRemindDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * The dialog's findViewById searches the window content set just above, so these lookups must
     * come after setContentView.
     */
    public void initViews() {
        View mainView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_habit_remind, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);

        closeLayout = (RelativeLayout) findViewById(R.id.dialog_habit_finish_close);
        closeLayout.setOnClickListener(this);
        againLayout = (RelativeLayout) findViewById(R.id.dialog_habit_finish_again);
        againLayout.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.habit_remind_title);
    }

    /**
     * The target day count is formatted with %s, so it appears in its string form; a target of 21
     * gives "21天挑战已完成".
     */
    public void setupWithHabitRecordBean(HabitRecordBean habitRecordBean) {
        String title = String.format("%s天挑战已完成", habitRecordBean.getTargetDay());
        titleView.setText(title);
    }

    /**
     * Taps on any view other than the two rows do nothing. The again branch never dismisses.
     */
    @Override
    public void onClick(View view) {
        if(view == closeLayout) {
            this.dismiss();
        }else if(view == againLayout) {
            if(onHabitRemindDialogListener != null) {
                onHabitRemindDialogListener.onClickSetting();
            }
        }
    }

    public void setOnHabitRemindDialogListener(OnHabitRemindDialogListener listener) {
        this.onHabitRemindDialogListener = listener;
    }

    public interface OnHabitRemindDialogListener {
        void onClickSetting();
    }
}
