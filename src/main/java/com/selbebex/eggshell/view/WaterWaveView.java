package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Water filled up to a level, with a sine wave on its surface. After startWave the phase moves
 * by the velocity on every frame (a Runnable reposted every 16 ms) while the view is attached and
 * visible.
 */
public class WaterWaveView extends View {

    private static final long FRAME_DELAY = 16;

    private Paint wavePaint;
    private Path wavePath = new Path();

    /** Share of the height under water, measured from the bottom. */
    private float waterLevel = 0.5f;
    /** Wave height above and below the level, in px. */
    private float amplitude = 10f;
    /** Number of whole waves across the width. */
    private float cycle = 1f;
    /** Phase in radians. */
    private float offset = 0f;
    /** Phase step in radians per frame (16 ms). */
    private float velocity = 0f;

    private boolean isWaving = false;

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            offset += velocity;
            // keep the phase small so float precision does not wear away
            if (offset > 2 * Math.PI) {
                offset -= 2 * Math.PI;
            }
            invalidate();
            scheduleFrame();
        }
    };

    public WaterWaveView(Context context) {
        super(context);
    }

    public WaterWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WaterWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWaterLevel(float waterLevel) {
        this.waterLevel = waterLevel;
        invalidate();
    }

    public void setAmplitude(float amplitude) {
        this.amplitude = amplitude;
        invalidate();
    }

    public void setCycle(float cycle) {
        this.cycle = cycle;
        invalidate();
    }

    public void setOffset(float offset) {
        this.offset = offset;
        invalidate();
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    /**
     * Starts moving the wave. Calling it again while it moves changes nothing.
     */
    public void startWave() {
        isWaving = true;
        scheduleFrame();
    }

    /**
     * Posts the next frame only while waving, attached and visible; onAttachedToWindow and
     * onVisibilityChanged pick the motion up again.
     */
    private void scheduleFrame() {
        removeCallbacks(frameRunnable);
        if (isWaving && isAttachedToWindow() && isShown()) {
            postDelayed(frameRunnable, FRAME_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleFrame();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        scheduleFrame();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }

        if (wavePaint == null) {
            wavePaint = new Paint();
            wavePaint.setAntiAlias(true);
            wavePaint.setStyle(Paint.Style.FILL);
            // translucent, so two overlaid waves show as two layers
            wavePaint.setColor(Color.argb(100, 0, 185, 255));
        }

        float surface = height * (1f - waterLevel);
        double angularStep = 2 * Math.PI * cycle / width;

        // the surface line from left to right every 2px, then down and back along the bottom
        wavePath.reset();
        wavePath.moveTo(0, height);
        for (int x = 0; x <= width; x += 2) {
            wavePath.lineTo(x, surface + amplitude * (float) Math.sin(angularStep * x + offset));
        }
        wavePath.lineTo(width, surface + amplitude * (float) Math.sin(angularStep * width + offset));
        wavePath.lineTo(width, height);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }
}
