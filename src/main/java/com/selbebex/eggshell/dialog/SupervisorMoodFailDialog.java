/*
 * Shows a title-less dialog telling the user that supervision is off. The message has an icon
 * embedded in it, and a close row dismisses the dialog. The context-only and theme constructors
 * store the context and build the content. The cancel-listener constructor does neither, which
 * leaves the dialog empty and mContext null.
 */
package com.selbebex.eggshell.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.support.VerticalImageSpan;

/**
 * Description : MoodFailDialog
 */
public class SupervisorMoodFailDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept for VerticalImageSpan, which needs a context to load the icon.
     */
    private Context mContext;
    private RelativeLayout closeLayout;
    private TextView contentTextView;
    public SupervisorMoodFailDialog(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public SupervisorMoodFailDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initViews();
    }

    public SupervisorMoodFailDialog(Context context, boolean cancelable,
                                     DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void initViews() {
        View mainView = LayoutInflater.from(getContext()).inflate(
                R.layout.dialog_supervisor_mood_fail, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);

        closeLayout = (RelativeLayout) findViewById(R.id.dialog_supervisor_mood_fail_close);
        closeLayout.setOnClickListener(this);

        // Editing this text moves the space that the icon span replaces, so the span indices below
        // must change with it.
        String contentStr = "你还未开启监督功能,请前往签到页点击右上角 进行开启";
        SpannableStringBuilder spannable = new SpannableStringBuilder(contentStr);

        // the space at index 21 is replaced by the "more" icon
        VerticalImageSpan imageSpan = new VerticalImageSpan(mContext, R.mipmap.nav_more_black);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the span from joining it.
        spannable.setSpan(imageSpan, 21, 22,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        contentTextView = (TextView) findViewById(R.id.dialog_supervisor_mood_fail_content);
        contentTextView.setText(spannable);
    }

    /**
     * Only the close row has this listener attached, so it is the only view that can reach this
     * check.
     */
    @Override
    public void onClick(View view) {
        if(view == closeLayout) {
            this.dismiss();
        }
    }


}
