package com.elnoren.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * A popup menu of texts shown by an anchor; a chosen item closes it.
 */
public class PopupMenuBuilder {
    public interface OnItemClickListener {
        void onItemClick(String item);
    }

    private List<String> items;
    private Drawable background;
    private OnItemClickListener listener;

    public PopupMenuBuilder setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public PopupMenuBuilder setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    public PopupMenuBuilder setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    public PopupWindow show(View anchor, int xOff, int yOff, int gravity) {
        LinearLayout layout = new LinearLayout(anchor.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        final PopupWindow window = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final String item : items) {
            TextView view = new TextView(anchor.getContext());
            view.setText(item);
            view.setPadding(40, 24, 40, 24);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
            layout.addView(view);
        }
        window.setBackgroundDrawable(background);
        window.showAsDropDown(anchor, xOff, yOff, gravity);
        return window;
    }
}
