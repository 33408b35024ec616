package com.lx.wheeladap.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lx.wheeladap.view.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker (a concrete view despite its name, so layouts can inflate it). It draws
 * the adapter's item views in a column with the current item in the middle, the others fading
 * towards the edges. A vertical drag scrolls it; on release it settles on the nearest item and
 * then tells the scrolling listeners.
 */
public class AbstractWheel extends View {

    private static final int VISIBLE_ITEMS = 5;
    private static final int SETTLE_DURATION = 200;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private boolean isCyclic = false;

    private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

    /** Height of one item in px, taken from the first item view; 0 until measured. */
    private int itemHeight = 0;
    /** Item views reused between draws, one per drawn row. */
    private View[] itemViews = new View[VISIBLE_ITEMS + 2];

    /** How far the items are moved down from their resting place, in px. */
    private float scrollOffset = 0;
    private float lastTouchY;
    private float downTouchY;
    private boolean isScrollingPerformed = false;
    private ValueAnimator settleAnimator;
    private int touchSlop;

    private Paint linePaint;

    public AbstractWheel(Context context) {
        super(context);
        init(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AbstractWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Replaces the items. The current item is kept if the new adapter still has it, otherwise it
     * is clamped to the last one.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        cancelSettle();
        this.viewAdapter = viewAdapter;
        itemViews = new View[VISIBLE_ITEMS + 2];
        itemHeight = 0;
        scrollOffset = 0;
        currentItem = normalizeIndex(currentItem);
        requestLayout();
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Shows the item without animation and without telling the listeners. On a cyclic wheel the
     * index wraps around; otherwise it is clamped to the items.
     */
    public void setCurrentItem(int index) {
        cancelSettle();
        currentItem = normalizeIndex(index);
        scrollOffset = 0;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        this.isCyclic = isCyclic;
        invalidate();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    private int normalizeIndex(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return 0;
        }
        if (isCyclic) {
            index %= count;
            return index < 0 ? index + count : index;
        }
        return index < 0 ? 0 : (index >= count ? count - 1 : index);
    }

    /**
     * The adapter index drawn offset rows away from the current item, or -1 for none.
     */
    private int indexAt(int offset) {
        int count = getItemsCount();
        int index = currentItem + offset;
        if (count == 0) {
            return -1;
        }
        if (isCyclic) {
            index %= count;
            return index < 0 ? index + count : index;
        }
        return index < 0 || index >= count ? -1 : index;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            View view = getItemsCount() > 0 ? viewAdapter.getItem(0, null, null) : null;
            if (view != null) {
                view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                itemHeight = view.getMeasuredHeight();
            }
            if (itemHeight == 0) {
                itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                        getResources().getDisplayMetrics());
            }
        }
        return itemHeight;
    }

    /**
     * Wrap content gives five item rows in height; the width is whatever the parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getSuggestedMinimumWidth();
        }
        int height = resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        int rowHeight = getItemHeight();
        float centerTop = (height - rowHeight) / 2f;

        int half = VISIBLE_ITEMS / 2 + 1;
        for (int offset = -half; offset <= half; offset++) {
            int index = indexAt(offset);
            if (index < 0) {
                continue;
            }
            int slot = offset + half;
            View view = viewAdapter.getItem(index, itemViews[slot], null);
            if (view == null) {
                continue;
            }
            itemViews[slot] = view;
            view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY));
            view.layout(0, 0, width, rowHeight);

            float top = centerTop + offset * rowHeight + scrollOffset;
            // fade with the distance from the middle row
            float distance = Math.abs(top - centerTop) / rowHeight;
            int alpha = (int) (255 * Math.max(0.15f, 1f - distance * 0.35f));
            canvas.save();
            canvas.translate(0, top);
            canvas.saveLayerAlpha(0, 0, width, rowHeight, alpha);
            view.draw(canvas);
            canvas.restore();
            canvas.restore();
        }

        // lines above and below the middle row
        if (linePaint == null) {
            linePaint = new Paint();
            linePaint.setColor(Color.rgb(221, 227, 230));
            linePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        }
        canvas.drawLine(0, centerTop, width, centerTop, linePaint);
        canvas.drawLine(0, centerTop + rowHeight, width, centerTop + rowHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getItemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // catching a wheel that is still settling continues the same scroll
                if (settleAnimator != null && settleAnimator.isRunning()) {
                    settleAnimator.removeAllListeners();
                    settleAnimator.cancel();
                    settleAnimator = null;
                }
                lastTouchY = event.getY();
                downTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isScrollingPerformed && Math.abs(event.getY() - downTouchY) > touchSlop) {
                    isScrollingPerformed = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                if (isScrollingPerformed) {
                    scrollBy(event.getY() - lastTouchY);
                }
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (isScrollingPerformed) {
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    /**
     * Moves the items by dy px (down is positive). The current item becomes whichever is nearest
     * the middle; a non-cyclic wheel stops at its first and last items.
     */
    private void scrollBy(float dy) {
        int rowHeight = getItemHeight();
        scrollOffset += dy;
        while (scrollOffset > rowHeight / 2f && indexAt(-1) >= 0) {
            currentItem = indexAt(-1);
            scrollOffset -= rowHeight;
        }
        while (scrollOffset < -rowHeight / 2f && indexAt(1) >= 0) {
            currentItem = indexAt(1);
            scrollOffset += rowHeight;
        }
        if (indexAt(-1) < 0 && scrollOffset > 0) {
            scrollOffset = 0;
        }
        if (indexAt(1) < 0 && scrollOffset < 0) {
            scrollOffset = 0;
        }
        invalidate();
    }

    /**
     * Animates the leftover offset back to 0, then ends the scroll and tells the listeners.
     */
    private void settle() {
        settleAnimator = ValueAnimator.ofFloat(scrollOffset, 0f);
        settleAnimator.setDuration(SETTLE_DURATION);
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        settleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                settleAnimator = null;
                finishScrolling();
            }
        });
        settleAnimator.start();
    }

    private void cancelSettle() {
        if (settleAnimator != null) {
            settleAnimator.removeAllListeners();
            settleAnimator.cancel();
            settleAnimator = null;
        }
        if (isScrollingPerformed) {
            finishScrolling();
        }
    }

    private void finishScrolling() {
        scrollOffset = 0;
        isScrollingPerformed = false;
        invalidate();
        for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelSettle();
        super.onDetachedFromWindow();
    }
}
