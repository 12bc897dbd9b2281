/*
 * Wraps a ListPopupWindow showing a list of strings and reports the chosen string to a listener.
 * init must run before show or dismiss, since both use the window it creates; the listener may be
 * set before or after init, as the click handler reads the field at click time.
 */
package com.fanzhou.widget;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.List;

/**
 * A drop-down list of text items under an anchor view.
 */
public class ListPopupMenu {

    public interface OnItemSelectedListener {
        void onItemSelected(String item);
    }

    private ListPopupWindow popup;
    private List<String> items;
    private OnItemSelectedListener listener;

    public void init(Context context, List<String> items) {
        this.items = items;
        popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
        popup.setModal(true);
        // 160 dp turned into pixels; at density 2 the list is 320 px wide.
        popup.setContentWidth((int) (160 * context.getResources().getDisplayMetrics().density));
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The position indexes the same list the adapter shows, so the reported string
                    // is the one that was tapped.
                    listener.onItemSelected(ListPopupMenu.this.items.get(position));
                }
            }
        });
    }

    public void show(View anchor, int gravity) {
        popup.setAnchorView(anchor);
        popup.setDropDownGravity(gravity);
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }
}
