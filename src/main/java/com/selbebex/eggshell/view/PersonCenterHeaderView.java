/*
 * Profile header: it shows the current user's avatar, nickname and intro, and reports taps on the
 * edit area. updateData reads the user from LoginUtils on every call, so it shows whoever is
 * current at that moment. It writes into views that onFinishInflate finds, so inflation must come
 * first.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.UserBean;
import com.selbebex.eggshell.utils.LoginUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PersonCenterHeaderView extends LinearLayout implements View.OnClickListener {

    private ImageView avatarView;

    private TextView nameTextView;

    private TextView introTextView;

    private RelativeLayout editLayout;

    private OnPersonCenterHeaderViewListener onPersonCenterHeaderViewListener;

    public PersonCenterHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonCenterHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonCenterHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.person_center_avatar_image);
        nameTextView = (TextView) findViewById(R.id.person_center_name_text);
        introTextView = (TextView) findViewById(R.id.person_center_intro_text);
        editLayout = (RelativeLayout) findViewById(R.id.person_center_edit_layout);
        editLayout.setOnClickListener(this);
    }

    public void updateData() {
        // With no current user, nothing is changed and the views keep what they showed before.
        UserBean userBean = LoginUtils.getCurrentUser();
        if (userBean != null) {
            // A null or empty avatar URL falls back to the bundled default icon; otherwise
            // ImageLoader loads the image into the view asynchronously.
            if (userBean.getAvatar() != null && userBean.getAvatar().length() > 0) {
                ImageLoader.getInstance().displayImage(userBean.getAvatar(), avatarView);
            } else {
                avatarView.setImageResource(R.mipmap.user_icon_default);
            }
            // A null nickname or intro leaves the old text in place, while an empty string
            // replaces it with blank text.
            if (userBean.getNickname() != null) {
                nameTextView.setText(userBean.getNickname());
            }
            if (userBean.getIntro() != null) {
                introTextView.setText(userBean.getIntro());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the edit layout is registered with this listener, so the identity check picks out
        // that one child.
        if (v == editLayout) {
            if (onPersonCenterHeaderViewListener != null) {
                onPersonCenterHeaderViewListener.onClickEdit();
            }
        }
    }

    public void setOnPersonCenterHeaderViewListener(OnPersonCenterHeaderViewListener onPersonCenterHeaderViewListener) {
        this.onPersonCenterHeaderViewListener = onPersonCenterHeaderViewListener;
    }

    public interface OnPersonCenterHeaderViewListener {
        void onClickEdit();
    }
}
