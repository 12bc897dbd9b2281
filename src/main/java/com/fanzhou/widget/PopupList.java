/*
 * Builds a focusable popup of white text rows, one per string, and reports the tapped string. init
 * must run before show or dismiss; the listener is read at tap time, so it may be set before or
 * after init.
 */
package com.fanzhou.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A popup list of texts under an anchor.
 */
public class PopupList {
    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private PopupWindow window;
    private OnItemClickListener listener;

    public void init(Activity activity, List<String> items) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Opaque white as an ARGB int.
        layout.setBackgroundColor(0xFFFFFFFF);
        // Each row's click handler captures its own final item, so no position lookup is needed.
        for (final String item : items) {
            TextView view = new TextView(activity);
            view.setText(item);
            view.setPadding(40, 24, 40, 24);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            layout.addView(view);
        }
        // The last argument makes the window focusable, so it takes touches and the back key.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A transparent background drawable; PopupWindow needs one set for a touch outside to
        // dismiss it.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    public void show(View anchor, int gravity) {
        window.showAsDropDown(anchor);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        window.dismiss();
    }
}
