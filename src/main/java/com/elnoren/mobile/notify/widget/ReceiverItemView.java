/*
 * Pairs a name label with a delete mark that stays GONE until the item is selected; overriding
 * setSelected ties the mark's visibility to the selection state.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A chosen receiver in the receiver field: its name, and a delete mark shown while it is selected.
 */
public class ReceiverItemView extends LinearLayout {
    public TextView nameView;
    public TextView deleteView;

    public ReceiverItemView(Context context) {
        super(context);
        nameView = new TextView(context);
        nameView.setTextColor(0xFF0099FF);
        deleteView = new TextView(context);
        deleteView.setText(" ×");
        deleteView.setVisibility(GONE);
        addView(nameView);
        addView(deleteView);
    }

    @Override
    public void setSelected(boolean selected) {
        // Calling super first keeps the view's own selected state and drawable states updated.
        super.setSelected(selected);
        deleteView.setVisibility(selected ? VISIBLE : GONE);
    }
}
