package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selbebex.eggshell.utils.ScreenUtils;

/**
 * On/off switch: a rounded track with a white round knob, red with the knob on the right when on,
 * grey with the knob on the left when off. A tap flips it and tells the listener.
 */
public class SwitchView extends View {

    private static final int ON_COLOR = Color.parseColor("#f36c60");
    private static final int OFF_COLOR = Color.rgb(221, 227, 230);

    private Paint paint;
    private RectF trackRect = new RectF();

    private boolean isOn = false;

    private OnSwitchListener onSwitchListener;

    public SwitchView(Context context) {
        super(context);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the state without telling the listener.
     */
    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
        invalidate();
    }

    public void setOnSwitchListener(OnSwitchListener onSwitchListener) {
        this.onSwitchListener = onSwitchListener;
    }

    /**
     * Wrap content gives 51dp x 31dp.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) ScreenUtils.pxFromDp(51), widthMeasureSpec);
        int height = resolveSize((int) ScreenUtils.pxFromDp(31), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * A press is taken on ACTION_DOWN; the switch flips on ACTION_UP inside the view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                if (event.getX() >= 0 && event.getX() <= getWidth()
                        && event.getY() >= 0 && event.getY() <= getHeight()) {
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        isOn = !isOn;
        invalidate();
        if (onSwitchListener != null) {
            onSwitchListener.onClickSwitch(isOn);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
        }

        // track: ends are half circles
        float radius = height / 2f;
        trackRect.set(0, 0, width, height);
        paint.setColor(isOn ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(trackRect, radius, radius, paint);

        // knob: a white circle inset by 2dp, at the right end when on and the left end when off
        float inset = ScreenUtils.pxFromDp(2);
        float knobRadius = radius - inset;
        float knobX = isOn ? width - radius : radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, radius, knobRadius, paint);
    }

    /**
     * Told after each tap with the new state.
     */
    public interface OnSwitchListener {
        void onClickSwitch(boolean isOn);
    }
}
