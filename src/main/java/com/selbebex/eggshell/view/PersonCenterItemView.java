/*
 * One row of a six-entry personal center list. Its label, colour, separator and click callback all
 * come from its position. setupItem stores the position and styles the row, and onClick, set on
 * the whole row in onFinishInflate, maps the same position to one listener method. position starts
 * at 0, so until setupItem runs, a tap on the row counts as the first row.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;

public class PersonCenterItemView extends LinearLayout implements View.OnClickListener {

    private TextView itemTextView;

    private View seperatorView;

    private OnPersonCenterItemViewListener onPersonCenterItemViewListener;

    /**
     * Shared by setupItem and onClick; both switches have to use the same numbering, 0 to 5.
     */
    private int position;

    public PersonCenterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        itemTextView = (TextView) findViewById(R.id.list_item_person_center_item_title);
        seperatorView = findViewById(R.id.list_item_person_center_separator);
        // The whole row is the click target, not just its text.
        setOnClickListener(this);
    }

    public PersonCenterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonCenterItemView(Context context) {
        super(context);
    }

    public void setupItem(int position) {
        this.position = position;
        // A position outside 0..5 matches no case: the text, colour and separator keep their
        // earlier values, and onClick calls nothing for it.
        switch (position) {
            case 0:
                itemTextView.setText(R.string.person_center_discuss_title);
                itemTextView.setTextColor(getResources().getColor(R.color.list_view_text_main_color));
                seperatorView.setVisibility(VISIBLE);
                break;
            case 1:
                itemTextView.setText(R.string.person_center_rate_title);
                itemTextView.setTextColor(getResources().getColor(R.color.list_view_text_main_color));
                seperatorView.setVisibility(VISIBLE);
                break;
            case 2:
                itemTextView.setText(R.string.person_center_share_title);
                itemTextView.setTextColor(getResources().getColor(R.color.list_view_text_main_color));
                seperatorView.setVisibility(VISIBLE);
                break;
            case 3:
                itemTextView.setText(R.string.person_center_feedback_title);
                itemTextView.setTextColor(getResources().getColor(R.color.list_view_text_main_color));
                seperatorView.setVisibility(VISIBLE);
                break;
            case 4:
                itemTextView.setText(R.string.person_center_check_title);
                itemTextView.setTextColor(getResources().getColor(R.color.list_view_text_main_color));
                seperatorView.setVisibility(VISIBLE);
                break;
            // The logout row uses main_color instead of the list text colour and is the only row
            // that hides its separator.
            case 5:
                itemTextView.setText(R.string.person_center_login_out_title);
                itemTextView.setTextColor(getResources().getColor(R.color.main_color));
                seperatorView.setVisibility(GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // With no listener, taps are ignored; each position calls the method whose label setupItem
        // gave that row, so 5 calls onClickLogout.
        if (onPersonCenterItemViewListener != null) {
            switch (position) {
                case 0:
                    onPersonCenterItemViewListener.onClickDiscuss();
                    break;
                case 1:
                    onPersonCenterItemViewListener.onClickRate();
                    break;
                case 2:
                    onPersonCenterItemViewListener.onClickShare();
                    break;
                case 3:
                    onPersonCenterItemViewListener.onClickFeedback();
                    break;
                case 4:
                    onPersonCenterItemViewListener.onClickCheck();
                    break;
                case 5:
                    onPersonCenterItemViewListener.onClickLogout();
                    break;
            }
        }
    }

    public void setOnPersonCenterItemViewListener(OnPersonCenterItemViewListener onPersonCenterItemViewListener) {
        this.onPersonCenterItemViewListener = onPersonCenterItemViewListener;
    }

    /**
     * One method for each row, in row order 0 to 5.
     */
    public interface OnPersonCenterItemViewListener {

        void onClickDiscuss();

        void onClickRate();

        void onClickShare();

        void onClickFeedback();

        void onClickCheck();

        void onClickLogout();
    }
}
