/*
 * Shows a bottom action sheet as a full-screen popup over a dimmed backdrop: a rounded group of
 * option rows split by thin lines, then a separate cancel row below it. Callers set the options
 * and listener with setItems, may call setCautionIndex and setCancelItem, then call buildViews
 * before showing the window. buildViews reads mItems and the other settings only once, when it
 * runs. Every row, cancel included, reports a tap by passing its own text to the one
 * OnClickWindowListener.
 */
package com.selbebex.eggshell.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selbebex.eggshell.R;

public class SheetPopupWindow extends PopupWindow {

    private Context mContext;
    private LinearLayout layoutView;
    private LinearLayout itemLayoutView;
    private CharSequence[] mItems;
    /**
     * Default label for the cancel row; setCancelItem replaces it, but only if it is called before
     * buildViews.
     */
    private CharSequence cancelItem = "取消";
    /**
     * Index of the row drawn in red instead of blue; -1 matches no row, and mItems.length selects
     * the cancel row.
     */
    private int cautionIndex = -1;
    private OnClickWindowListener onClickListener;

    public interface OnClickWindowListener {
        void onClick(SheetPopupWindow popupWindow, CharSequence item);
    }

    /**
     * The window and its content layout both fill the screen, and the layout's bottom gravity
     * pushes the sheet down. The ARGB color 0xb0000000 is mostly opaque black, which dims
     * everything above the sheet.
     */
    public SheetPopupWindow(Context context) {
        super(context);
        mContext = context;
        layoutView = new LinearLayout(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutView.setLayoutParams(layoutParams);
        layoutView.setOrientation(LinearLayout.VERTICAL);
        layoutView.setGravity(Gravity.BOTTOM);
        layoutView.setPadding(pxFromDp(10), pxFromDp(10), pxFromDp(10), pxFromDp(10));
        setContentView(layoutView);
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        setAnimationStyle(R.style.popAnimation);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @SuppressLint("NewApi")
    public void buildViews() {
        final Drawable drawable = mContext.getResources().getDrawable(R.drawable.corner_sheet);
        itemLayoutView = new LinearLayout(mContext);
        LayoutParams itemlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutView.addView(itemLayoutView, itemlayoutParams);
        itemLayoutView.setOrientation(LinearLayout.VERTICAL);
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable; the NewApi suppression covers this call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            itemLayoutView.setBackground(drawable);
        } else {
            itemLayoutView.setBackgroundDrawable(drawable);
        }
        itemLayoutView.setPadding(0, 0, 0, 0);
        // the extra last iteration builds the separate cancel item
        for (int i = 0; i <= mItems.length; i++) {
            final TextView textView = new TextView(mContext);
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pxFromDp(45));
            if (i == mItems.length) {
                // The cancel row goes into layoutView rather than the item group, and its 10dp top
                // margin sets it apart as its own rounded block.
                ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
                marginLayoutParams.setMargins(0, pxFromDp(10), 0, 0);
                layoutView.addView(textView, new LinearLayout.LayoutParams(marginLayoutParams));
                textView.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.corner_sheet));
                textView.setText(cancelItem);
            } else {
                itemLayoutView.addView(textView, layoutParams);
                textView.setText(mItems[i]);
                // Lines go between rows, not after the last one: with three items, lines follow
                // rows 0 and 1 only.
                if (i != mItems.length - 1) {
                    View view = new View(mContext);
                    LayoutParams lineLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
                    view.setBackgroundColor(Color.parseColor("#dcdcdc"));
                    itemLayoutView.addView(view, lineLayoutParams);
                }
            }
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(18f);
            if (i == cautionIndex) {
                textView.setTextColor(Color.parseColor("#ff0000"));
            } else {
                textView.setTextColor(Color.parseColor("#2196F3"));
            }
            // The listener gets the row's text, not its index, so the cancel row reports
            // cancelItem and rows with equal text can't be told apart; onClickListener is read at
            // tap time.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickListener.onClick(SheetPopupWindow.this, textView.getText());
                }
            });
        }
    }

    public void setCautionIndex(int cautionIndex) {
        this.cautionIndex = cautionIndex;
    }

    public void setCancelItem(CharSequence cancelItem) {
        this.cancelItem = cancelItem;
    }

    public void setItems(CharSequence[] items, OnClickWindowListener listener) {
        mItems = items;
        onClickListener = listener;
    }

    /**
     * Rounds dp to pixels by adding 0.5 before truncating: 45dp at density 1.5 gives 67.5 + 0.5 =
     * 68px, and 10dp at density 2.0 gives 20px.
     */
    public int pxFromDp(int value) {
        float scale = mContext.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (value * scale + 0.5f);
    }

}
