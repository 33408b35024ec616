package com.selbebex.eggshell.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Mood picture thumbnail. A plain ImageView; its scale type is set by the row.
 */
public class ScaleImageView extends ImageView {

    public ScaleImageView(Context context) {
        super(context);
    }

    public ScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
