/*
 * A ListView with a shortcut to redraw its rows.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * The person list of a picker; refresh redraws its rows after the selection changed.
 */
public class PersonListView extends ListView {

    public PersonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * For a BaseAdapter, notifyDataSetChanged makes the list rebind its visible rows from the
     * adapter's data. Any other adapter type is left untouched.
     */
    public void refresh() {
        if (getAdapter() instanceof BaseAdapter) {
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }
}
