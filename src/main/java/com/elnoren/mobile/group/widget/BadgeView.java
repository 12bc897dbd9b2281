/*
 * TextView showing "new" in white on the badge background, attached by adding it as a child of a
 * target ViewGroup.
 */
package com.elnoren.mobile.group.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * A small red mark shown on a view to draw the eye to it.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        setBackgroundResource(R.drawable.bg_badge);
        setTextColor(Color.WHITE);
        setText("new");
    }

    public void setTargetView(View target) {
        // A view can have only one parent, so the badge leaves its old parent before being added
        // again. A target that is not a ViewGroup only removes the badge.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target instanceof ViewGroup) {
            ((ViewGroup) target).addView(this, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
