/*
 * Flows visible children from left to right and starts a new row when the next child would pass
 * the right padding. onMeasure and onLayout run the same walk, so their wrapping rules must stay
 * in step. onMeasure also forces the padding fields onto every child. The setters only store
 * values, which take effect at the next measure pass.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out in rows, wrapping to a new row when one is full.
 */
public class WordWrapView extends ViewGroup {
    /**
     * Applied to each child as its left and right padding during measure.
     */
    private int paddingHor;
    private int paddingVertical;
    /**
     * The gap between children in a row, and also between rows.
     */
    private int textMargin;

    public WordWrapView(Context context) {
        super(context);
    }

    public WordWrapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPaddingHor(int paddingHor) {
        this.paddingHor = paddingHor;
    }

    public void setPaddingVertical(int paddingVertical) {
        this.paddingVertical = paddingVertical;
    }

    public void setTextMargin(int textMargin) {
        this.textMargin = textMargin;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This view always takes the full size of the width spec, whatever its mode.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int right = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.setPadding(paddingHor, paddingVertical, paddingHor, paddingVertical);
            // Each child may use at most the inner width; its height is unconstrained.
            child.measure(MeasureSpec.makeMeasureSpec(right - getPaddingLeft(), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // The x > left check keeps at least one child per row, so a child wider than the row
            // sits alone on its own row. Example with no padding: inner width 100, children 60 and
            // 50, margin 10. The second child starts at 70, and 70+50 > 100, so it wraps.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + textMargin;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + textMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Height is the top of the last row plus its tallest child. With no visible children it is
        // just the vertical padding.
        setMeasuredDimension(width, y + rowHeight + getPaddingBottom());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Reuses the sizes measured in onMeasure. Positions are relative to this view's own left
        // and top.
        int right = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > right) {
                x = getPaddingLeft();
                y += rowHeight + textMargin;
                rowHeight = 0;
            }
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            x += child.getMeasuredWidth() + textMargin;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
