/*
 * Full-screen dimmed popup that offers three actions for a habit: supervisor, calendar and habit
 * settings. Each row dismisses the popup and then calls the matching method of the registered
 * listener, while a tap on the root view just dismisses it. Apart from the listener, the popup
 * holds no state and only relays clicks.
 */
package com.selbebex.eggshell.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.selbebex.eggshell.R;

public class HabitDetailMenuPopupWindow extends PopupWindow {

    private Context mContext;
    private OnHabitDetailMenuPopupWindowListener onHabitDetailMenuPopupWindowListener;

    public HabitDetailMenuPopupWindow(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public void initView() {
        View dialogMain = LayoutInflater.from(mContext).inflate(R.layout.popup_winodw_habit_detail_menu, null);
        setContentView(dialogMain);

        // Taps that land on the root view close the menu, while taps inside the three rows go to
        // their own listeners below.
        dialogMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HabitDetailMenuPopupWindow.this.dismiss();
            }
        });

        LinearLayout addSupervisorLayout = (LinearLayout) dialogMain.findViewById(R.id.habit_supervisor_add_layout);
        addSupervisorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the row does nothing, not even dismiss; with a listener, the
                // popup closes before the callback runs.
                if (onHabitDetailMenuPopupWindowListener != null) {
                    HabitDetailMenuPopupWindow.this.dismiss();
                    onHabitDetailMenuPopupWindowListener.onClickSupervisor();
                }
            }
        });

        LinearLayout calendarLayout = (LinearLayout) dialogMain.findViewById(R.id.habit_calendar_layout);
        calendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHabitDetailMenuPopupWindowListener != null) {
                    HabitDetailMenuPopupWindow.this.dismiss();
                    onHabitDetailMenuPopupWindowListener.onClickCalendar();
                }
            }
        });

        LinearLayout settingLayout = dialogMain.findViewById(R.id.habit_setting_layout);
        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onHabitDetailMenuPopupWindowListener != null) {
                    HabitDetailMenuPopupWindow.this.dismiss();
                    onHabitDetailMenuPopupWindowListener.onClickSettingHabit();
                }
            }
        });

        // These popup settings match the other popups: full-screen size, a translucent black
        // background, the shared animation style, and dismissal by outside touch or the back key.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        ColorDrawable colorDrawable = new ColorDrawable(0xb0000000);
        this.setAnimationStyle(R.style.popAnimation);
        this.setBackgroundDrawable(colorDrawable);
        this.setOutsideTouchable(true);
        this.setFocusable(true);
    }



    public void setOnHabitDetailMenuPopupWindowListener(OnHabitDetailMenuPopupWindowListener onHabitDetailMenuPopupWindowListener) {
        this.onHabitDetailMenuPopupWindowListener = onHabitDetailMenuPopupWindowListener;
    }

    /**
     * One callback per menu row, and implementers must provide all three.
     */
    public interface OnHabitDetailMenuPopupWindowListener {
        void onClickSupervisor();
        void onClickCalendar();
        void onClickSettingHabit();
    }

}
