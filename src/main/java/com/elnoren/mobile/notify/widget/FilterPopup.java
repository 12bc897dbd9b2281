/*
 * Builds a dropdown of five filter labels under the anchor each time show is called, colours the
 * chosen one, and maps a tap on row i to the matching listener method. A row tap closes the popup
 * before select runs, so the dismiss callback is triggered ahead of the selection callback. The
 * window field holds only the latest popup, which isShowing and dismiss act on. A null listener
 * makes taps just close the popup.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.mobile.R;

/**
 * The inbox filter under the title: All, Notices, Letters, Approvals, Unread.
 */
public class FilterPopup {
    public interface FilterMenuListener {
        void onSelectAll();

        void onSelectNotice();

        void onSelectLetter();

        void onSelectApproval();

        void onSelectUnread();

        void onDismiss();
    }

    /**
     * Order matters: select maps index 0 to all, 1 to notice, 2 to letter, 3 to approval and any
     * other index to unread, so reordering or adding labels needs the switch changed to match.
     */
    private static final int[] ITEMS = {R.string.pcenter_notes_all, R.string.pcenter_contents_Notice,
            R.string.pcenter_letter, R.string.pcenter_notice_shenpi, R.string.pcenter_notice_unread};

    private final Activity activity;
    private final TextView anchor;
    private PopupWindow window;
    private FilterMenuListener listener;

    public FilterPopup(Activity activity, TextView anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    public void setMenuListener(FilterMenuListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return window != null && window.isShowing();
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }

    /** Shows the filters with the one at {@code selectedIndex} marked. */
    public void show(int selectedIndex) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        // A new window replaces the field on every call; the previous one is not dismissed here.
        window = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0));
        for (int i = 0; i < ITEMS.length; i++) {
            // A final copy is needed so each anonymous listener captures its own row index.
            final int index = i;
            TextView item = new TextView(activity);
            item.setText(ITEMS[i]);
            item.setTextSize(16);
            item.setPadding(48, 28, 48, 28);
            // An index outside 0 to 4, such as -1, leaves every row grey.
            item.setTextColor(i == selectedIndex ? 0xFF0099FF : 0xFF333333);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    select(index);
                }
            });
            layout.addView(item);
        }
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });
        window.showAsDropDown(anchor);
    }

    private void select(int index) {
        if (listener == null) {
            return;
        }
        switch (index) {
            case 0:
                listener.onSelectAll();
                break;
            case 1:
                listener.onSelectNotice();
                break;
            case 2:
                listener.onSelectLetter();
                break;
            case 3:
                listener.onSelectApproval();
                break;
            // Index 4 lands here, as would any other value, though show only passes 0 to 4.
            default:
                listener.onSelectUnread();
        }
    }
}
