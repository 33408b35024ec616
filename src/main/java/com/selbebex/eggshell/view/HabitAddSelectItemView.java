/*
 * LinearLayout row that finds its name text and tick icon by id once inflated from XML.
 * setupWithHabitRecommendBean then fills them from a HabitRecommendBean and a selected flag, and
 * can be called again for each new bean.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecommendBean;

/**
 * One recommended habit in the habit picker: its name, with a tick when it is the chosen one.
 */
public class HabitAddSelectItemView extends LinearLayout {

    private TextView nameTextView;

    private ImageView selectedImageView;

    public HabitAddSelectItemView(Context context) {
        super(context);
    }

    public HabitAddSelectItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitAddSelectItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both fields are set only here, so setupWithHabitRecommendBean must come after XML
        // inflation or it throws on a null view.
        nameTextView = (TextView) findViewById(R.id.habit_add_select_item_text);
        selectedImageView = (ImageView) findViewById(R.id.habit_add_select_item_icon);
    }

    public void setupWithHabitRecommendBean(HabitRecommendBean habitRecommendBean, boolean selected) {
        nameTextView.setText(habitRecommendBean.getName());
        if (selected) {
            selectedImageView.setImageResource(R.mipmap.item_selected);
        } else {
            // Clearing the drawable matters when the same row is set up again: a tick from an
            // earlier selected bean would stay otherwise.
            selectedImageView.setImageDrawable(null);
        }
    }
}
