/*
 * Shows an optional icon on the left of the text and hides the whole view whenever both icon and
 * text are empty. Each setter updates the drawable or text and then recomputes visibility. The
 * view therefore appears as soon as either one is set and disappears when the last one is removed.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * A toolbar button: an icon, a text or both; with neither it is hidden.
 */
public class ActionView extends AppCompatTextView {
    /**
     * Kept here because updateVisibility checks this field, not the compound drawables.
     */
    private Drawable icon;

    public ActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setActionIcon(Drawable icon) {
        this.icon = icon;
        setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        updateVisibility();
    }

    /**
     * A resId of 0 clears the icon, so the view stays visible only if it has text.
     */
    public void setActionIcon(int resId) {
        setActionIcon(resId != 0 ? getResources().getDrawable(resId) : null);
    }

    public void setActionText(String text) {
        setText(text);
        updateVisibility();
    }

    /**
     * Removes icon and text, which hides the button.
     */
    public void clear() {
        icon = null;
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // Goes through setActionText so that visibility is recomputed once, after both icon and
        // text are gone.
        setActionText(null);
    }

    private void updateVisibility() {
        // For example, with no icon and text "" the view becomes GONE; with no icon and text
        // "Save" it becomes VISIBLE.
        setVisibility(icon == null && (getText() == null || getText().length() == 0) ? GONE : VISIBLE);
    }
}
