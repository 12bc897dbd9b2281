/*
 * Holds a background, row texts and two listeners, all set through chained setters. show() builds
 * a vertical list with one TextView per text, wraps it in a focusable PopupWindow and drops it
 * under the anchor. Each show() call makes a new view and a new window from the current settings.
 */
package com.elnoren.popup;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup menu of text rows; a tap on a row closes the menu and reports the row's text.
 */
public class PopupMenuBuilder {
    private Drawable background;
    private List<String> items = new ArrayList<>();
    private MenuItemClickListener onItemClickListener;
    private PopupWindow.OnDismissListener onDismissListener;

    public interface MenuItemClickListener {
        void onItemClick(String menuStr);
    }

    public PopupMenuBuilder setBackground(Drawable background) {
        this.background = background;
        return this;
    }

    /**
     * The list is kept as given, not copied, and is read only when show() runs.
     */
    public PopupMenuBuilder setItems(List<String> items) {
        this.items = items;
        return this;
    }

    public PopupMenuBuilder setOnItemClickListener(MenuItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public PopupMenuBuilder setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        return this;
    }

    public PopupWindow show(View anchor, int xOff, int yOff, int gravity) {
        LinearLayout menuView = new LinearLayout(anchor.getContext());
        menuView.setOrientation(LinearLayout.VERTICAL);
        menuView.setBackground(background);
        // Focusable, so the window takes key events and the back key closes it.
        final PopupWindow popupWindow = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (final String item : items) {
            // Inflated with no parent, so the row layout's root must itself be a TextView or the
            // cast fails.
            TextView itemView = (TextView) View.inflate(anchor.getContext(), R.layout.item_popup_menu, null);
            itemView.setText(item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss() runs the dismiss listener at once, so that listener is called
                    // before the item listener gets the row's text.
                    popupWindow.dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(item);
                    }
                }
            });
            menuView.addView(itemView);
        }
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(onDismissListener);
        popupWindow.showAsDropDown(anchor, xOff, yOff, gravity);
        return popupWindow;
    }
}
