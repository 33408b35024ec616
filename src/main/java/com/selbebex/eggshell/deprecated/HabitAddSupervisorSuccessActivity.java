/*
 * Shows a success layout for a habit record looked up by id and offers two ways on. goClick puts
 * the record back into GlobalDataUtils' habitRecordMap and opens HabitMySupervisorActivity with
 * the same id. closeClick and the back key both return to HabitDetailActivity and clear the
 * screens above it.
 */
package com.selbebex.eggshell.deprecated;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.selbebex.eggshell.BaseActivity;
import com.selbebex.eggshell.HabitDetailActivity;
import com.selbebex.eggshell.HabitMySupervisorActivity;
import com.selbebex.eggshell.R;
import com.selbebex.eggshell.bean.HabitRecordBean;
import com.selbebex.eggshell.utils.GlobalDataUtils;

import java.lang.ref.WeakReference;

public class HabitAddSupervisorSuccessActivity extends BaseActivity {

    public static final String HABIT_RECORD_ID = "habit_record_id";
    private String habitRecordId;
    private HabitRecordBean habitRecordBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_add_supervisor_success);
        habitRecordId = getIntent().getStringExtra(HABIT_RECORD_ID);
        // The caller must already have stored the record in the shared map under the
        // HABIT_RECORD_ID extra's value.
        habitRecordBean = GlobalDataUtils.getInstance().habitRecordMap.get(habitRecordId).get();
    }

    public void goClick(View view) {
        // Re-puts a fresh WeakReference so the id sent in the extra still maps to this bean in the
        // shared map.
        GlobalDataUtils.getInstance().habitRecordMap.put(habitRecordId, new WeakReference<HabitRecordBean>(habitRecordBean));
        Intent intent = new Intent(this, HabitMySupervisorActivity.class);
        intent.putExtra(HABIT_RECORD_ID, habitRecordId);
        startActivity(intent);
    }

    public void closeClick(View view) {
        Intent intent = new Intent(this, HabitDetailActivity.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing HabitDetailActivity in the task to
        // the front and finishes everything above it, including this screen, instead of stacking a
        // new instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back performs the same jump as closeClick. Returning false reports the key as unhandled,
        // yet super is not called, so the default back handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(this, HabitDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
