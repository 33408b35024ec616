/*
 * LinearLayout header that finds its EditText child by id once inflated from XML, and hands that
 * field out to whoever builds the picker list.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selbebex.eggshell.R;

/**
 * List header of the habit picker: a text field for typing a habit of one's own.
 */
public class HabitAddSelectHeaderView extends LinearLayout {

    private EditText editText;

    public HabitAddSelectHeaderView(Context context) {
        super(context);
    }

    public HabitAddSelectHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HabitAddSelectHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // onFinishInflate runs only for XML inflation, so getEditText returns null for a view
        // built in code, or when the layout lacks this id.
        editText = (EditText) findViewById(R.id.habit_add_select_edit_text);
    }

    public EditText getEditText() {
        return editText;
    }
}
