/*
 * Builds a popup with two checkable items, id 0 and id 1, and routes a tap to one of two listener
 * methods.
 */
package com.elnoren.mobile.fanya;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * The member list's sort choice: default order (0) or by score (1), the current one checked.
 */
public class SortPopupMenu {
    public interface OnSortSelectedListener {
        void onDefaultOrderSelected();

        void onScoreOrderSelected();
    }

    private final PopupMenu menu;
    private OnSortSelectedListener listener;

    public SortPopupMenu(Context context, View anchor) {
        menu = new PopupMenu(context, anchor);
        menu.getMenu().add(0, 0, 0, "默认排序").setCheckable(true);
        menu.getMenu().add(0, 1, 1, "按积分排序").setCheckable(true);
        // Makes group 0 exclusive, so checking one item unchecks the other.
        menu.getMenu().setGroupCheckable(0, true, true);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (listener != null) {
                    // Any id but 0 counts as the score order. The tap itself does not move the
                    // check mark, which changes only through setSortType. Returning true marks the
                    // click as handled, even when no listener is set.
                    if (item.getItemId() == 0) {
                        listener.onDefaultOrderSelected();
                    } else {
                        listener.onScoreOrderSelected();
                    }
                }
                return true;
            }
        });
    }

    public void setSortType(int sortType) {
        Menu items = menu.getMenu();
        // Any value other than 1, such as 0 or 5, checks the default item.
        items.findItem(sortType == 1 ? 1 : 0).setChecked(true);
    }

    public void setOnSortSelectedListener(OnSortSelectedListener listener) {
        this.listener = listener;
    }

    public void show() {
        menu.show();
    }
}
