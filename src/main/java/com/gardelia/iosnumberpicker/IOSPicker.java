/*
 * Vertical number picker that lists the integers from minValue to maxValue as strings and draws
 * them as if printed on a turning cylinder. The Scroller's current Y is the single scroll
 * position. Touch moves update it instantly, and a release starts a fling whose end is snapped to
 * a whole item. onDraw maps each item's distance from the centre to an angle that shrinks and
 * fades it. onScrollChanged rounds the position to the nearest item index and notifies the
 * listener only when that index changes.
 */
package com.gardelia.iosnumberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class IOSPicker extends View {
    private List<String> stringItems;        //显示的数据
    private Paint textPaint, bgPaint;
    private int textSize;  //字体尺寸
    private int textColor;  //字体的颜色
    private int selectedTextColor;

    private float mLastMotionY;
    private VelocityTracker mVelocityTracker;

    private Scroller mScroller;

    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private int mTouchSlop = 0;
    /**
     * Starts at -1 so the first reported position always differs and reaches the listener, since
     * scroll positions are never negative.
     */
    private int selectedIndex = -1;
    private Rect tempRect = new Rect();
    /**
     * Height of the tallest item's text bounds, which getItemHeight multiplies by the spacing
     * multiplier to get the row pitch.
     */
    private int maxTextHeight;
    private int minValue;
    private int maxValue;

    private OnIOSPickerListener onIOSPickerListener;
    private float lineSpacingMultiplier;

    public IOSPicker(Context context) {
        super(context);
        init();
    }

    public IOSPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IOSPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Called during drawing; while the scroller is animating, its offset is advanced and another
     * frame is requested, and once it stops the final Y is reported so the listener sees the
     * settled index.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mScroller.computeScrollOffset()) {
            postInvalidate();
        } else {
            int scrollY = mScroller.getFinalY();
            onScrollChanged(scrollY);
        }
    }

    private void init() {
        minValue = 10;
        maxValue = 100;
        lineSpacingMultiplier = 2.4f; //item间距乘数
        stringItems = new ArrayList<>();
        // The list must be filled before setTextSize below, because measuring the text height
        // walks the current items.
        updateList();
        textColor = Color.GRAY;
        selectedTextColor = Color.parseColor("#00b9fe");
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(8);
        setTextSize(20);


        bgPaint = new Paint();
        bgPaint.setColor(Color.parseColor("#ebebeb"));
        bgPaint.setStyle(Paint.Style.FILL_AND_STROKE);


        final ViewConfiguration configuration = ViewConfiguration.get(getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity() + 10;
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        mScroller = new Scroller(getContext());
    }

    /**
     * Check if the tracker is null and create one
     */
    private void initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Recycle the velocity tracker
     */
    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    private void updateList() {
        stringItems.clear();
        // Inclusive range, so the defaults 10 and 100 give 91 items; a minimum above the maximum
        // leaves the list empty.
        for (int i = minValue; i <= maxValue; i++) {
            stringItems.add(String.format("%d", i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        initVelocityTrackerIfNotExists();
        mVelocityTracker.addMovement(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!mScroller.isFinished()) {
                // abortAnimation moves the current Y to the final Y, so pinning the final Y to the
                // current one first stops the wheel where the finger caught it instead of jumping
                // to the fling's end.
                mScroller.setFinalY(mScroller.getCurrY());
                onScrollChanged(mScroller.getFinalY());
                mScroller.abortAnimation();
                mScroller.forceFinished(true);
            }
            mLastMotionY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float eventY = event.getY();
            // Positive when the finger moves up, which moves the wheel toward higher indexes.
            int deltaY = (int) (mLastMotionY - eventY);
            int oldY = mScroller.getCurrY();
            int minY = 0;
            int maxY = (stringItems.size() - 1) * getItemHeight();


            // Clamps the move so the position stays between 0 (first item centred) and maxY (last
            // item centred); from 10 a move of -30 becomes -10.
            if (oldY + deltaY < minY) {
                deltaY = minY - oldY;
            }
            if (oldY + deltaY > maxY) {
                deltaY = maxY - oldY;
            }
            // A zero-duration scroll makes the final Y the new position at once, and the next
            // offset computation copies it into the current Y.
            mScroller.startScroll(0, mScroller.getCurrY(), 0, deltaY, 0);
            mLastMotionY = event.getY();
            onScrollChanged(mScroller.getFinalY());
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            mVelocityTracker.computeCurrentVelocity(1000);
            int yVelocity = (int) mVelocityTracker.getYVelocity();
            // A release with no measured speed is given the minimum speed, and larger speeds are
            // clamped into the min–max range with their sign kept.
            if (Math.abs(yVelocity) == 0) {
                yVelocity = mMinimumVelocity;
            } else if (Math.abs(yVelocity) > mMaximumVelocity) {
                yVelocity = (yVelocity / Math.abs(yVelocity)) * mMaximumVelocity;
            } else if (Math.abs(yVelocity) < mMinimumVelocity) {
                yVelocity = (yVelocity / Math.abs(yVelocity)) * mMinimumVelocity;
            }
            int minY = 0;
            int maxY = (stringItems.size() - 1) * getItemHeight();


            // The velocity is negated because a downward finger speed must lower the scroll Y, and
            // it is halved. The end point is then rounded to the nearest item: with 48-px rows a
            // fling ending at 130 leaves 34, which is over 24, so it becomes 144, the start of
            // index 3.
            mScroller.fling(0,
                    mScroller.getCurrY(),
                    0,
                    -yVelocity / 2,
                    0, 0,
                    minY, maxY);
            // snap the fling end to the nearest item
            mScroller.setFinalY(mScroller.getFinalY() - mScroller.getFinalY() % getItemHeight() + ((mScroller.getFinalY() % getItemHeight() > getItemHeight() / 2) ? getItemHeight() : 0));
            // The next touch event obtains a fresh tracker.
            recycleVelocityTracker();
            postInvalidate();
        }

        // Consuming every event keeps the move and up events of the gesture coming to this view.
        return true;
    }


    public void setMinValue(int minValue) {
        this.minValue = minValue;
        updateList();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        updateList();
    }

    /**
     * Keeps the caller's list itself, so a later setMinValue or setMaxValue clears and refills
     * that same list.
     */
    public void setStringItems(List<String> stringItems) {
        this.stringItems = stringItems;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        // The size is taken in dp and converted to pixels before the row height is re-measured.
        textPaint.setTextSize(dip2px(textSize));
        measureTextBound();
    }

    private void measureTextBound() {
        // An empty list leaves the height, and so the row pitch, at 0.
        maxTextHeight = 0;
        for (int i = 0; i < stringItems.size(); i++) {
            String text = stringItems.get(i);
            textPaint.getTextBounds(text, 0, text.length(), tempRect);

            int h = tempRect.height();
            if (h > maxTextHeight) maxTextHeight = h;
        }
    }

    private int getTextHeight(String text) {
        textPaint.getTextBounds(text, 0, text.length(), tempRect);
        return tempRect.height();
    }

    private int getTextWidth(String text) {
        textPaint.getTextBounds(text, 0, text.length(), tempRect);
        return tempRect.width();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Grey band across the middle fifth of the view behind the selected row.
        canvas.drawRect(0, 0.4f * getHeight(), getWidth(), 0.6f * getHeight(), bgPaint);

        int currentScrollY = mScroller.getCurrY();
        // Half the circumference of a circle as wide as the view is tall; items within half of
        // this in scroll pixels of the centre lie on the visible front of the cylinder, e.g. 314
        // px each way for a 400-px view.
        int cy = (int) ((getHeight() * Math.PI) / 2);

        int startY = currentScrollY - cy / 2 - getItemHeight();
        int endY = currentScrollY + cy / 2 + getItemHeight();



        int startDrawIndex = startY / getItemHeight();
        if (startDrawIndex < 0) startDrawIndex = 0;
        int endDrawIndex = endY / getItemHeight();
        if (endDrawIndex > stringItems.size()) endDrawIndex = stringItems.size();

        // Same nearest-item rounding as onScrollChanged, so the highlighted row matches the
        // reported index.
        int nowSelect = currentScrollY / getItemHeight();
        int nextSelect = currentScrollY % getItemHeight();
        if (nextSelect > getItemHeight() / 2f) {
            nowSelect++;
        }

        for (int i = startDrawIndex; i < endDrawIndex; i++) {
            // Flat centre of item i; when the scroll position equals i times the row height this
            // works out to exactly half the view height.
            int y = (int) (0.5f * (getHeight() - getItemHeight()) + getItemHeight() * (i + 0.5f) - mScroller.getCurrY());
            double a = getHeight() / 2.0f - y;
            double x = Math.abs(a) / (cy / 2f);
            if (x > 1) {
                continue;
            }
            // Turns the 0..1 distance into an angle from 0 to π/2. Its cosine flattens rows toward
            // the edges, the width shrinks toward about 0.69, and unselected alpha falls from 255
            // to about 54.
            x = x * 0.5 * Math.PI;
            float scaleY = (float) Math.cos(x);
            canvas.save();
            float scaleX = 0.8f + 0.2f * (float) (1 - x);
            // Scaling about the view centre leaves the centred row at full size.
            canvas.scale(scaleX, scaleY, getWidth() * 0.5f, getHeight() * 0.5f);
            if (i == nowSelect) textPaint.setColor(selectedTextColor);
            else {
                int alfa = (int) (255 * (0.5f + 0.5f * (1 - x)));
                textPaint.setColor(Color.argb(alfa, Color.red(textColor), Color.green(textColor), Color.blue(textColor)));
            }

            String text = stringItems.get(i);
            // Baseline projected onto the cylinder. The sign says which side of the centre the
            // item is on (0 for the centred item), and dividing by scaleY undoes the canvas scale
            // about the centre.
            double b = getHeight() * 0.5f - Math.sin(x) * getHeight() * 0.5f *
                    Math.signum(getHeight() / 2.0f - y) / scaleY + (getTextHeight(text) / 2f) / scaleY;
            float cx = getWidth() / 2.0f - getTextWidth(text) / 2f;
            canvas.drawText(text, cx, (float) b, textPaint);
            canvas.restore();
        }
    }

    /**
     * All rows plus one view height less one row, so the first and last rows can each reach the
     * centre.
     */
    private int getContentHeight() {
        return stringItems.size() * getItemHeight() + getHeight() - getItemHeight();
    }

    private int getItemHeight() {
        return (int) (maxTextHeight * lineSpacingMultiplier);
    }

    private int dip2px(float dpValue) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel; 20 dp at density 2 gives 40 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public void setSelectedTextColor(int selectedTextColor) {
        this.selectedTextColor = selectedTextColor;
    }

    /**
     * Read on each draw, where its own alpha is replaced by the fade alpha.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Places the index's row at the centre, reports it at once and requests a redraw.
     */
    public void setSelectedIndex(int selectedIndex) {
        mScroller.setFinalY(getItemHeight() * selectedIndex);
        onScrollChanged(mScroller.getFinalY());
        postInvalidate();
    }

    private void onScrollChanged(int scrollY) {
        // Rounds to the nearest row: with 48-px rows, 100 gives index 2 (remainder 4), while 130
        // gives 3 (remainder 34 is over 24).
        int newIndex = scrollY / getItemHeight();
        int nextSelect = scrollY % getItemHeight();
        if (nextSelect > getItemHeight() / 2f) {
            newIndex++;
        }
        if (selectedIndex != newIndex) {
            selectedIndex = newIndex;
            if (onIOSPickerListener != null)
                onIOSPickerListener.onSelected(newIndex, stringItems.get(newIndex));
        }
    }


    public void setOnIOSPickerListener(OnIOSPickerListener onIOSPickerListener) {
        this.onIOSPickerListener = onIOSPickerListener;
    }

    /**
     * Receives the new index and its text each time the rounded index changes.
     */
    public interface OnIOSPickerListener {
        void onSelected(int selectedIndex, String item);
    }
}
