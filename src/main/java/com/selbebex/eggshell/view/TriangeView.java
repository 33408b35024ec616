/*
 * Draws a filled white triangle with its base along the bottom edge of the view and its point at
 * the top centre.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class TriangeView extends View {

    private Paint paint;

    private Path path;

    public TriangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TriangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TriangeView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == paint) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setDither(true);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        // The path is built once from the size at the first draw and then reused, so it is not
        // rebuilt if the view's size changes.
        if (null == path) {
            int width = getWidth();
            int height = getHeight();
            path = new Path();
            path.moveTo(0, height);
            path.lineTo(width, height);
            // width / 2 is integer division, so a width of 101 puts the point at x 50.
            path.lineTo(width / 2, 0);
            path.close();
        }
        canvas.drawPath(path, paint);
    }
}
