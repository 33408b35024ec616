/*
 * Supplies the wheel with one view per array element, showing the element's toString() text.
 * getItem either reuses the view it is handed or builds a new one, from the item layout or as a
 * bare TextView when no layout is set, and then fills in the text. The layout and text id setters
 * only affect views built or filled after they are called, and an id of 0 in either field means
 * unset.
 */
package com.lx.wheeladap.view.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is shown as the text of its toString(), in a view
 * inflated from the item layout (setItemResource) whose text view is found by id
 * (setItemTextResource). Without a layout, a plain TextView is used.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

    private Context context;
    private T[] items;
    private int itemResourceId;
    private int itemTextResourceId;
    private DataSetObservable dataSetObservable = new DataSetObservable();

    public ArrayWheelAdapter(Context context, T[] items) {
        this.context = context;
        this.items = items;
    }

    public void setItemResource(int itemResourceId) {
        this.itemResourceId = itemResourceId;
    }

    public void setItemTextResource(int itemTextResourceId) {
        this.itemTextResourceId = itemTextResourceId;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // Out-of-range indexes give null, which the wheel's drawing loop skips.
        if (index < 0 || index >= items.length) {
            return null;
        }
        View view = convertView;
        if (view == null) {
            if (itemResourceId != 0) {
                view = LayoutInflater.from(context).inflate(itemResourceId, parent, false);
            } else {
                view = new TextView(context);
            }
        }
        // A reused view keeps its layout and only its text is rewritten. If the text id finds no
        // view, or the root is not a TextView and no text id is set, no text is set.
        TextView textView = null;
        if (itemTextResourceId != 0) {
            textView = (TextView) view.findViewById(itemTextResourceId);
        } else if (view instanceof TextView) {
            textView = (TextView) view;
        }
        if (textView != null) {
            T item = items[index];
            // Null elements show as empty text.
            textView.setText(item == null ? "" : item.toString());
        }
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        return convertView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }
}
