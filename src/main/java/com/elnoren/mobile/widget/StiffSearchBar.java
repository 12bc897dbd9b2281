/*
 * A non-editable bar: a FrameLayout with padding around one centred TextView. Callers set the
 * background of each layer separately.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A search bar that only looks like one: a tap opens the real search.
 */
public class StiffSearchBar extends FrameLayout {
    private final TextView content;

    public StiffSearchBar(Context context) {
        super(context);
        // 8 dp in pixels, used for both the outer and the inner padding. For example, density 2.0
        // gives 16.
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        content = new TextView(context);
        content.setText("搜索");
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setParentViewBackground(int color) {
        setBackgroundColor(color);
    }

    /**
     * Takes a drawable resource id, unlike setParentViewBackground, which takes a colour.
     */
    public void setContentViewBackground(int drawableRes) {
        content.setBackgroundResource(drawableRes);
    }
}
