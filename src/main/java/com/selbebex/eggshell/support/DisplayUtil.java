package com.selbebex.eggshell.support;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the given context's screen.
 */
public class DisplayUtil {

    /**
     * Rounded to the nearest whole pixel, e.g. 7dp at density 2.0 gives 14.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
