/*
 * Builds one horizontal row holding a 72-pixel icon, a label and a value text at the right end,
 * and lets callers fill each part and show or hide the row. Every child is created in the
 * constructor, so the setters can be called any time after construction.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The drafts row at the top of the inbox: icon, label and the number of drafts.
 */
public class DraftHeaderView extends LinearLayout {
    /** The row inside; a list header hides by hiding it, as a hidden header would keep its place. */
    private final LinearLayout row;
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView valueView;

    public DraftHeaderView(Context context) {
        super(context);
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(32, 24, 32, 24);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        iconView = new ImageView(context);
        labelView = new TextView(context);
        labelView.setTextSize(16);
        labelView.setPadding(24, 0, 0, 0);
        valueView = new TextView(context);
        row.addView(iconView, new LayoutParams(72, 72));
        // Width 0 with weight 1 lets the label take all space the icon and value leave, which
        // pushes the value to the right edge.
        row.addView(labelView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        row.addView(valueView);
    }

    public void setIcon(int resId) {
        iconView.setImageResource(resId);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void setLabelTextColor(int color) {
        labelView.setTextColor(color);
    }

    public void showView() {
        row.setVisibility(VISIBLE);
    }

    public void hideView() {
        // GONE, unlike INVISIBLE, collapses the row so the outer layout shrinks to no height.
        row.setVisibility(GONE);
    }

    public void setNumber(String value) {
        valueView.setText(value);
    }
}
