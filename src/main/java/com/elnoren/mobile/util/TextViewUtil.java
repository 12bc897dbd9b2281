/*
 * Sets a TextView's text and shows the view only when that text is non-empty; null or empty text
 * hides it as GONE, so it takes no space.
 */
package com.elnoren.mobile.util;

import android.widget.TextView;

/**
 * Text helpers.
 */
public class TextViewUtil {
    /**
     * Shows {@code text}, or hides the view when there is none.
     */
    public static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null || text.length() == 0 ? android.view.View.GONE : android.view.View.VISIBLE);
    }
}
