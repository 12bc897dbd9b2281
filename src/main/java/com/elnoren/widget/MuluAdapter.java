/*
 * Turns a list of catalog entries into plain TextView rows for a ListView. Each row's left padding
 * scales with the entry's level. Only the row at the current position uses the mode-dependent
 * highlight colour; every other row uses readTextColor. Colours must be set through setColors
 * before the list is shown.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The rows of the reader's table of contents ("mulu"): each entry's title, indented by level; the
 * current entry in the highlight colour of the read mode (1 is night).
 */
public class MuluAdapter extends BaseAdapter {
    /**
     * The caller's list itself, not a copy, so later changes to it show up after
     * notifyDataSetChanged.
     */
    public final List<Entry> mfilelist;
    private final Context context;
    /**
     * A row position in mfilelist; a value outside 0..size-1 means no row gets highlighted.
     */
    private final int curMenuItem;
    private final int readMode;
    /**
     * All three colours stay 0 until setColors is called.
     */
    private int readTextColor;
    private int normalTextColor;
    private int nightTextColor;

    /** A catalog entry: its title and level, and the page it leads to. */
    public static class Entry {
        private final String title;
        private final int level;
        private final int pageType;
        private final int pageNo;

        public Entry(String title, int level, int pageType, int pageNo) {
            this.title = title;
            this.level = level;
            this.pageType = pageType;
            this.pageNo = pageNo;
        }

        public String getTitle() {
            return title;
        }

        public int getPageType() {
            return pageType;
        }

        public int getPageNo() {
            return pageNo;
        }
    }

    public MuluAdapter(Context context, List<Entry> entries, int curMenuItem, int readMode) {
        this.context = context;
        this.mfilelist = entries;
        this.curMenuItem = curMenuItem;
        this.readMode = readMode;
    }

    public void setColors(int readTextColor, int normalTextColor, int pageNoColor, int nightTextColor) {
        this.readTextColor = readTextColor;
        this.normalTextColor = normalTextColor;
        this.nightTextColor = nightTextColor;
    }

    public void setPageNoColors(int readTextColor, int pageNoColor) {
        this.readTextColor = readTextColor;
    }

    public int getCurMenuItem() {
        return curMenuItem;
    }

    @Override
    public int getCount() {
        return mfilelist.size();
    }

    @Override
    public Entry getItem(int position) {
        return mfilelist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row only when it is a TextView; otherwise it builds a new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        Entry entry = mfilelist.get(position);
        // 14dp in pixels, which depends on screen density: 28 at density 2.0.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        // The left padding is the unit times the level, so level 0 rows have no left padding and
        // level 2 rows at density 2.0 have 56px.
        row.setPadding(pad * entry.level, pad, pad, pad);
        row.setText(entry.getTitle());
        // The row is recoloured in both branches, because a recycled row may still carry the
        // highlight from another position.
        if (position == curMenuItem) {
            row.setTextColor(readMode == 1 ? nightTextColor : normalTextColor);
        } else {
            row.setTextColor(readTextColor);
        }
        return row;
    }
}
