/*
 * A frame that inflates its own tip layout and lets callers change the tip text.
 */
package com.elnoren.mobile.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The tip shown where a list has nothing.
 */
public class NoDataTipView extends FrameLayout {
    private final TextView tipView;

    /**
     * Delegates with null attributes, so the view can be built in code as well as from XML.
     */
    public NoDataTipView(Context context) {
        this(context, null);
    }

    public NoDataTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout as the frame's child, which is why
        // the text view can be found right after.
        LayoutInflater.from(context).inflate(R.layout.view_no_data_tip, this);
        tipView = (TextView) findViewById(R.id.tv_no_data_tip);
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }
}
