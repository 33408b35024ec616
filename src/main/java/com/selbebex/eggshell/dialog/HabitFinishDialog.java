/*
 * Dialog whose message congratulates the user on finishing a challenge of the record's target day
 * count, with a close icon and an again row. The close icon dismisses the dialog, while the again
 * row forwards to the listener and leaves any dismissing to it. The views and their click wiring
 * exist only after initViews has run.
 */
package com.selbebex.eggshell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;

public class HabitFinishDialog extends Dialog implements View.OnClickListener {

    private OnHabitFinishDialogListener onHabitFinishDialogListener;

    private ImageView closeImageView;
    private RelativeLayout againLayout;

    private TextView congratulationTextView;

    public HabitFinishDialog(Context context) {
        super(context);
    }

    public HabitFinishDialog(Context context, int themeResId) {
        super(context, themeResId);
        // Only this constructor builds the views itself. After either of the other two, initViews
        // must be called before setupWithHabitRecordBean, because that method writes into
        // congratulationTextView.
        initViews();
    }

    public HabitFinishDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void initViews() {
        View dialogMain = LayoutInflater.from(getContext()).inflate(R.layout.dialog_habit_finish, null);
        // The title feature is requested before setContentView; the layout can be inflated earlier
        // because inflating does not touch the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(dialogMain);

        closeImageView = findViewById(R.id.dialog_habit_finish_close);
        closeImageView.setOnClickListener(this);
        againLayout = (RelativeLayout) findViewById(R.id.dialog_habit_finish_again);
        againLayout.setOnClickListener(this);

        congratulationTextView = (TextView) findViewById(R.id.dialog_habit_finish_congratulation);
    }

    public void setupWithHabitRecordBean(HabitRecordBean habitRecordBean) {
        // The %s placeholder takes the string form of getTargetDay, so the target count appears in
        // the sentence as it is stored.
        congratulationTextView.setText(String.format("恭喜你，已完成%s天挑战，继续加油哦，现在可以设置新目标了~", habitRecordBean.getTargetDay()));
    }

    @Override
    public void onClick(View view) {
        if (view == closeImageView) {
            dismiss();
        } else if (view == againLayout) {
            if (onHabitFinishDialogListener != null) {
                onHabitFinishDialogListener.onClickAgain();
            }
        }
    }

    public void setOnHabitFinishDialogListener(OnHabitFinishDialogListener onHabitFinishDialogListener) {
        this.onHabitFinishDialogListener = onHabitFinishDialogListener;
    }

    public interface OnHabitFinishDialogListener {
        void onClickAgain();
    }

}
