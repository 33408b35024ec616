package com.selbebex.eggshell;

import android.graphics.Paint;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowPaint;

/**
 * The host's part: Robolectric's default graphics mode measures no text bounds (they come back
 * empty), which a device never does. Bounds here are the measured width by the text size.
 */
@Implements(Paint.class)
public class TextBoundsShadowPaint extends ShadowPaint {

    @RealObject
    private Paint paint;

    @Implementation
    protected void getTextBounds(String text, int start, int end, Rect bounds) {
        bounds.set(0, (int) -paint.getTextSize(), (int) paint.measureText(text, start, end), 0);
    }
}
