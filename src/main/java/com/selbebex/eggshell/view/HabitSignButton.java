/*
 * Shows either a sign-in prompt or a signed state for one habit, and reports taps on either state
 * to a listener. After inflation, onFinishInflate looks up the child views by id, sends taps from
 * the sign image and the progress layout to onClick, and starts a repeating pulse on the water
 * image. setAlreadySign and setCancelSign swap which children are visible and stop or restart that
 * pulse. setupHabitRecordBean writes into a looked-up text view, so it only works after inflation.
 * The nested progress view draws a ring whose coloured arc follows a rate clamped to 0..1.
 */
package com.selbebex.eggshell.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.utils.ScreenUtils;

public class HabitSignButton extends RelativeLayout implements View.OnClickListener {

    private static final int ANIMATION_TIME = 600;

    private static final int MESSAGR_ANIMATION = 300;

    private TextView finishDayTextView;

    private ImageView signImageView;

    private ImageView waterImageView;

    private View maskView;

    private RelativeLayout signProgressLayout;

    private HabitRecordBean habitRecordBean;

    private float progressRate = 0;

    private Context context;

    /**
     * May stay null; onClick checks it before each callback, so taps do nothing until a listener
     * is set.
     */
    private HabitSignButton.OnHabitSignButtonListener onHabitSignButtonListener;

    public HabitSignButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HabitSignButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public HabitSignButton(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        waterImageView = (ImageView) findViewById(R.id.habit_detail_sign_water);
        signImageView = (ImageView) findViewById(R.id.habit_detail_sign_button);
        // The sign image and the progress layout share this object as their click listener, and
        // onClick tells them apart by reference.
        signImageView.setOnClickListener(this);
        maskView = findViewById(R.id.habit_detail_sign_mask);
        signProgressLayout = (RelativeLayout) findViewById(R.id.habit_detail_sign_progress_layout);
        signProgressLayout.setOnClickListener(this);
        finishDayTextView = (TextView)findViewById(R.id.habit_detail_current_day);
        // The pulse starts as soon as inflation ends, before any state method has been called.
        playAnimation();
    }

    /**
     * Each call builds a new set, and startAnimation replaces whatever animation the water image
     * had, so repeated calls from setCancelSign do not stack. The set fades from 1 to 0 alpha and
     * scales from 1 to 1.35 about the centre, each over 1000 ms after an 800 ms offset, and both
     * are set to repeat without end.
     */
    public void playAnimation() {
        Animation alpha = new AlphaAnimation(1f, 0f);
        alpha.setDuration(1000);
        alpha.setStartOffset(800);
        alpha.setRepeatCount(Animation.INFINITE);
        alpha.setRepeatMode(Animation.RESTART);
        alpha.setInterpolator(new AccelerateInterpolator());

        Animation scaleAnimation = new ScaleAnimation(1f, 1.35f, 1f, 1.35f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setStartOffset(800);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.RESTART);
        scaleAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet waterViewAnimationSet = new AnimationSet(true);
        waterViewAnimationSet.addAnimation(alpha);
        waterViewAnimationSet.addAnimation(scaleAnimation);
        waterImageView.startAnimation(waterViewAnimationSet);
    }

    /**
     * Hides the prompt, mask and water image and shows the progress layout; clearAnimation stops
     * the endless pulse, which setCancelSign later restarts through playAnimation.
     */
    public void setAlreadySign() {
        signImageView.setVisibility(GONE);
        maskView.setVisibility(GONE);
        signProgressLayout.setVisibility(VISIBLE);
        waterImageView.setVisibility(GONE);
        waterImageView.clearAnimation();
    }

    /**
     * Reverses every visibility that setAlreadySign sets, and must call playAnimation again
     * because setAlreadySign cleared the pulse.
     */
    public void setCancelSign() {
        signImageView.setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
        signProgressLayout.setVisibility(GONE);
        waterImageView.setVisibility(VISIBLE);
        playAnimation();
    }

    public void playProgressAnimation() {
    }

    /**
     * Shows the finish day count as a decimal number; a null record throws here, as does a call
     * made before onFinishInflate has found the text view.
     */
    public void setupHabitRecordBean(HabitRecordBean habitRecordBean) {
        this.habitRecordBean = habitRecordBean;
        finishDayTextView.setText(String.format("%d", habitRecordBean.getFinishDay()));
    }

    @Override
    public void onClick(View v) {
        // Only the two children wired in onFinishInflate can arrive here: the sign image asks to
        // sign and the progress layout asks to cancel.
        if (v == signImageView) {
            if (onHabitSignButtonListener != null) {
                onHabitSignButtonListener.clickSignHabit();
            }
        } else if (v == signProgressLayout) {
            if (onHabitSignButtonListener != null) {
                onHabitSignButtonListener.clickCancelSignHabit();
            }
        }
    }

    public HabitSignButton.OnHabitSignButtonListener getOnHabitSignButtonListener() {
        return onHabitSignButtonListener;
    }

    public void setOnHabitSignButtonListener(HabitSignButton.OnHabitSignButtonListener onHabitSignButtonListener) {
        this.onHabitSignButtonListener = onHabitSignButtonListener;
    }

    /**
     * Draws a ring: a full grey track plus an arc that grows clockwise from the top in proportion
     * to progressRate.
     */
    public class HabitSignProgressView extends View {

        private Paint bgPaint;

        private RectF bgRect;

        private float progressRate = 0.f;

        public HabitSignProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public HabitSignProgressView(Context context, AttributeSet attrs) {
            super(context, attrs);
            setWillNotDraw(false);
        }

        public HabitSignProgressView(Context context) {
            super(context);
            setWillNotDraw(false);
        }

        /**
         * Clamps the rate to 0..1 before storing it, so 1.5 becomes 1 and -0.2 becomes 0;
         * invalidate then schedules onDraw with the new value.
         */
        public void setProgressRate(float progressRate) {
            if(progressRate > 1.f) {
                progressRate = 1.f;
            }
            this.progressRate = progressRate < 0.f ? 0.f : progressRate;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int width = getWidth();
            int height = getHeight();

            // The paint and rect are created on the first draw and reused after that; the rect
            // takes the width and height from that first draw and is not rebuilt later.
            if(null == bgPaint) {
                bgPaint = new Paint();
                bgPaint.setStrokeWidth(ScreenUtils.pxFromDp(7f));
                bgPaint.setAntiAlias(true);
                bgPaint.setStyle(Paint.Style.STROKE);
            }
            if(null == bgRect) {
                // The 3.5 inset is half of the 7 stroke width, and the stroke is centred on the
                // oval's edge, so the whole ring stays inside the view's bounds.
                bgRect = new RectF(ScreenUtils.pxFromDp(3.5f), ScreenUtils.pxFromDp(3.5f), width - ScreenUtils.pxFromDp(3.5f), height - ScreenUtils.pxFromDp(3.5f));
            }
            bgPaint.setColor(Color.rgb(221, 227, 230));
            // The full 360° track is drawn first, so the progress arc drawn next lies on top of
            // it.
            canvas.drawArc(bgRect, 0, 360, false, bgPaint);

            bgPaint.setColor(Color.parseColor("#f36c60"));
            // Starts at -90°, the top, and sweeps clockwise 360 × rate degrees; a rate of 0.25
            // gives a 90° arc that ends at the right side.
            canvas.drawArc(bgRect, -90, 360 * progressRate, false, bgPaint);
        }
    }

    /**
     * Both callbacks come from onClick: clickSignHabit for the sign image, clickCancelSignHabit
     * for the progress layout.
     */
    public interface OnHabitSignButtonListener {
        void clickSignHabit();

        void clickCancelSignHabit();
    }
}
