package com.lx.wheeladap.view.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Numeric Wheel view adapter interface. The wheel view adapter is responsible for
 * preparing the wheel items for the wheel view.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     *
     * @return the count of wheel items
     */
    int getItemsCount();

    /**
     * Gets a View that displays the data at the specified position in the data set.
     *
     * @param index        the item index
     * @param convertView  the old view to reuse if possible
     * @param parent       the parent that this view will eventually be attached to
     * @return the wheel item View
     */
    View getItem(int index, View convertView, ViewGroup parent);


    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     *
     * @param observer the object that gets notified when the data set changes.
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this
     * adapter via {@link #registerDataSetObserver}.
     *
     * @param observer the object to unregister.
     */
    void unregisterDataSetObserver(DataSetObserver observer);

    /**
     * Gets a View that displays empty data is the data set is empty.
     *
     * @param convertView  the old view to reuse if possible
     * @param parent       the parent that this view will eventually be attached to
     * @return the wheel empty item View
     */
    View getEmptyItem(View convertView, ViewGroup parent);
}
