/*
 * Picker screen that hands a habit name back to its caller under HABIT_NAME. The list shows
 * recommended habits loaded by HabitUtils.queryRecommendHabitRecord, and a header row holds an
 * edit text for a custom name. Tapping a list item selects it and clears the edit text; touching
 * the edit text clears the selection. So only one source is active at a time. finishClick returns
 * the selected item's name first, else the typed text, else shows a prompt and stays open.
 */
package com.selbebex.eggshell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.selbebex.eggshell.bean.HabitRecommendBean;
import com.selbebex.eggshell.support.EggException;
import com.selbebex.eggshell.utils.HabitUtils;
import com.selbebex.eggshell.utils.QueryCallback;
import com.selbebex.eggshell.view.HabitAddSelectHeaderView;
import com.selbebex.eggshell.view.HabitAddSelectItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class HabitAddSelectActivity extends Activity
{
    /**
     * Result extra key that HabitAddActivity reads in onActivityResult.
     */
    public static final String HABIT_NAME = "habit_name";

    private ListView listView;
    private HabitAddSelectHeaderView headerView;

    private HabitAddSelectAdapter adapter;
    private List<HabitRecommendBean> dataList;

    /**
     * null means no list item is chosen; the adapter compares each row's item to it by identity to
     * draw the highlight.
     */
    private HabitRecommendBean selectedHabitRecommendBean;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_habit_add_select);

        // Created before initViews, because the adapter reads dataList.
        dataList = new ArrayList<HabitRecommendBean>();

        initViews();
        loadInitialData();
    }

    private void initViews()
    {
        listView = (ListView) findViewById(R.id.habit_add_select_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // The position counts the header row, so the item comes from the list's wrapping
                // adapter and not straight from dataList; tapping the header row yields null and
                // clears the selection.
                selectedHabitRecommendBean = (HabitRecommendBean) adapterView.getAdapter().getItem(i);
                // Redraws the rows so the highlight follows the new selection.
                adapter.notifyDataSetChanged();

                (HabitAddSelectActivity.this.headerView.getEditText()).setText("");
            }
        });

        adapter = new HabitAddSelectAdapter();
        listView.setAdapter(adapter);

        headerView = (HabitAddSelectHeaderView) getLayoutInflater().inflate(R.layout.list_head_habit_add_select, null);
        listView.addHeaderView(headerView);

        headerView.getEditText().setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Clears the selection when a finger touches the edit text; returning false lets
                // the edit text still take focus and input.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    selectedHabitRecommendBean = null;
                    adapter.notifyDataSetChanged();
                }
                return false;
            }
        });
    }

    private void loadInitialData()
    {
        HabitUtils.queryRecommendHabitRecord(new QueryCallback()
        {
            @Override
            public void done(List list, int cursor, EggException e)
            {
                // On success the list contents are replaced, each element cast to
                // HabitRecommendBean; on failure the old rows stay and the error message is shown.
                if (e == null)
                {
                    dataList.clear();
                    for (Object object : list)
                    {
                        dataList.add((HabitRecommendBean) object);
                    }
                    adapter.notifyDataSetChanged();
                } else
                {
                    Toast.makeText(HabitAddSelectActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void backClick(View v)
    {
        finish();
    }

    public void finishClick(View v)
    {
        // A selected list item wins over typed text; with neither, nothing is returned.
        if (selectedHabitRecommendBean != null)
        {
            Intent i = new Intent();
            i.putExtra(HABIT_NAME, selectedHabitRecommendBean.getName());
            setResult(RESULT_OK, i);
            finish();
        } else if (headerView.getEditText().getText().length() > 0)
        {
            Intent i = new Intent();
            i.putExtra(HABIT_NAME, headerView.getEditText().getText().toString());
            setResult(RESULT_OK, i);
            finish();
        } else
        {
            Toast.makeText(this, "请选择一个习惯", Toast.LENGTH_SHORT).show();
        }
    }

    private class HabitAddSelectAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            return dataList.size();
        }

        @Override
        public Object getItem(int i)
        {
            return dataList.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // Recycled rows are reused; the inflated layout's root must be a
            // HabitAddSelectItemView for the cast below.
            if (view == null)
            {
                view = getLayoutInflater().inflate(R.layout.list_item_habit_add_select, null);
            }
            ((HabitAddSelectItemView) view).setupWithHabitRecommendBean((HabitRecommendBean) getItem(i), getItem(i) == selectedHabitRecommendBean);
            return view;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
