package com.selbebex.eggshell.utils;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Screen size helpers that need no Context: they read the system display metrics.
 */
public class ScreenUtils {

    public static float pxFromDp(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }
}
