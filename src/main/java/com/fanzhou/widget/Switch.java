/*
 * The platform Switch under the app's own package, with only its two standard constructors.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's on/off switch.
 */
public class Switch extends android.widget.Switch {

    public Switch(Context context) {
        super(context);
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
