/*
 * An empty View with code and XML constructors; it declares OnScrollBarShowListener, whose one
 * callback reports showing or hiding as a boolean.
 */
package com.elnoren.mobile.note.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scroll bar beside a note's detail: content that scrolls by its own means
 * (DetailScrollController) tells a listener when the bar shows.
 */
public class ScrollBarView extends View {

    public interface OnScrollBarShowListener {
        void onScrollBarShow(boolean show);
    }

    public ScrollBarView(Context context) {
        super(context);
    }

    public ScrollBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
