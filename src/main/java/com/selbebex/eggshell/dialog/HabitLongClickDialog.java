/*
 * Shows a title-less dialog with two tappable rows, order and delete. A tap reports the choice to
 * the registered listener, if one is set, and then closes the dialog. Only the constructor that
 * takes a theme inflates the layout and wires the rows. With the other two constructors the dialog
 * has no content and both row fields stay null.
 */
package com.selbebex.eggshell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.selbebex.eggshell.R;

/**
 * Description : 长按习惯弹框
 */
public class HabitLongClickDialog extends Dialog implements View.OnClickListener {

    private RelativeLayout orderLayout;    // 整理按钮
    private RelativeLayout deleteLayout;   // 删除按钮

    private OnHabitLongClickDialogListener onHabitLongClickDialogListener;  //单个习惯的管理点击事件

    public HabitLongClickDialog(Context context) {
        super(context);
    }

    /**
     * Builds the content right away. The listener can be set before or after this, because onClick
     * reads the field at the moment of the tap.
     */
    public HabitLongClickDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public HabitLongClickDialog(Context context, boolean cancelable,
                              DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * requestWindowFeature has to run before setContentView, because a window rejects feature
     * requests once content has been added.
     */
    public void initViews() {
        View mainView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_habit_long_click, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);

        orderLayout = (RelativeLayout) mainView.findViewById(R.id.dialog_habit_order_text);
        orderLayout.setOnClickListener(this);
        deleteLayout = (RelativeLayout) mainView.findViewById(R.id.dialog_habit_delete_text);
        deleteLayout.setOnClickListener(this);

    }

    /**
     * Views are matched by identity against the two stored rows. Both branches dismiss even when
     * no listener is set, so either choice closes the dialog.
     */
    @Override
    public void onClick(View view) {
        if(view == orderLayout) {
            if(onHabitLongClickDialogListener != null) {
                onHabitLongClickDialogListener.onClickOrder();
            }
            this.dismiss();
        }else if(view == deleteLayout) {
            if(onHabitLongClickDialogListener != null) {
                onHabitLongClickDialogListener.onClickDelete();
            }
            this.dismiss();
        }
    }

    public void setOnHabitLongClickDialogListener(OnHabitLongClickDialogListener onHabitLongClickDialogListener) {
        this.onHabitLongClickDialogListener = onHabitLongClickDialogListener;
    }

    /**
     * Both callbacks fire before dismiss, while the dialog is still showing.
     */
    public interface OnHabitLongClickDialogListener {
        void onClickOrder();
        void onClickDelete();
    }
}
