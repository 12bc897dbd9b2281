/*
 * Builds a five-column grid of text buttons, one for each entry in TOOLS; each button uses its
 * string resource id both as its label and as its view id. A click forwards that id to the
 * ToolSelectionListener and then redraws the selection from the style that EditingStatusManager
 * currently holds. The panel height can be given before or after the view exists.
 */
package com.elnoren.mobile.editor.footer;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.editor.bean.EditingItemStatus;
import com.elnoren.mobile.editor.manager.EditingStatusManager;

/**
 * 样式面板：加粗、斜体、下划线、删除线、高亮、对齐、缩进、字号、颜色；点一项交给监听者，
 * 已用的样式显示为选中。
 */
public class FontSelectFragment extends Fragment {
    /**
     * The order here sets the grid order, five per row, so the 20 entries fill four rows; select
     * finds each button by these same ids.
     */
    static final int[] TOOLS = {
            R.string.note_richtext_bold, R.string.note_richtext_italic, R.string.note_richtext_underline,
            R.string.note_richtext_line_middleline, R.string.note_richtext_highlight,
            R.string.note_richtext_toleft, R.string.note_richtext_middle, R.string.note_richtext_toright,
            R.string.note_richtext_line_toright, R.string.note_richtext_line_toleft,
            R.string.note_richtext_font_a1, R.string.note_richtext_font_a2, R.string.note_richtext_font_a3,
            R.string.note_richtext_font_a4,
            R.string.note_richtext_black, R.string.note_richtext_red, R.string.note_richtext_yellow,
            R.string.note_richtext_green, R.string.note_richtext_purple, R.string.note_richtext_gray};
    private ToolSelectionListener listener;
    private GridLayout grid;
    private int panelHeight;

    public void setToolSelectionListener(ToolSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        grid = new GridLayout(getContext());
        grid.setColumnCount(5);
        for (final int tool : TOOLS) {
            TextView button = new TextView(getContext());
            // Using the resource id as the view id lets select look up a button without a separate
            // map.
            button.setId(tool);
            button.setText(tool);
            button.setGravity(Gravity.CENTER);
            // 8dp of padding in pixels, truncated to an int: at density 2.0 that is 16 px on each
            // side, and at 1.5 it is 12.
            int pad = (int) (getResources().getDisplayMetrics().density * 8);
            button.setPadding(pad, pad, pad, pad);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onToolSelected(tool);
                    }
                    // Runs after the listener, so the highlight shows whatever status the manager
                    // holds once the listener returns; it also runs when no listener is set.
                    reset();
                }
            });
            grid.addView(button);
        }
        // A height given through setPanelHeight before the view existed is applied here; 0 leaves
        // the default size.
        if (panelHeight > 0) {
            grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, panelHeight));
        }
        reset();
        return grid;
    }

    public void setPanelHeight(int height) {
        panelHeight = height;
        // Before onCreateView, or while the grid has no layout params, the height is only stored.
        if (grid != null && grid.getLayoutParams() != null) {
            grid.getLayoutParams().height = height;
            grid.requestLayout();
        }
    }

    /**
     * 按 EditingStatusManager 的当前样式重画各项的选中状态。
     */
    public void reset() {
        // Does nothing before the view exists or once the fragment has no context.
        if (grid == null || getContext() == null) {
            return;
        }
        EditingItemStatus status = EditingStatusManager.getInstance(getContext()).getCurrentStatus();
        if (status == null) {
            // With no known status a fresh one is used, so left alignment, the first size and
            // black show selected and all the toggles show off.
            status = new EditingItemStatus();
        }
        // The two indent tools are not handled here, so reset never marks them.
        select(R.string.note_richtext_bold, status.isBold());
        select(R.string.note_richtext_italic, status.isItalic());
        select(R.string.note_richtext_underline, status.isUnderline());
        select(R.string.note_richtext_line_middleline, status.isStrikeThrough());
        select(R.string.note_richtext_highlight, status.isHighlight());
        select(R.string.note_richtext_toleft, status.getJustifyType() == 0);
        select(R.string.note_richtext_middle, status.getJustifyType() == 1);
        select(R.string.note_richtext_toright, status.getJustifyType() == 2);
        int[] sizes = {R.string.note_richtext_font_a1, R.string.note_richtext_font_a2, R.string.note_richtext_font_a3, R.string.note_richtext_font_a4};
        for (int i = 0; i < sizes.length; i++) {
            // A fontsize of 2 selects only note_richtext_font_a3; a value outside 0 to 3 selects
            // no size.
            select(sizes[i], status.getFontsize() == i);
        }
        int[] colors = {R.string.note_richtext_black, R.string.note_richtext_red, R.string.note_richtext_yellow,
                R.string.note_richtext_green, R.string.note_richtext_purple, R.string.note_richtext_gray};
        for (int i = 0; i < colors.length; i++) {
            // textcolor is matched by position in this list, so a value of 1 marks red.
            select(colors[i], status.getTextcolor() == i);
        }
    }

    private void select(int tool, boolean selected) {
        // The tool must be one of TOOLS, because only those ids were given to buttons.
        View view = grid.findViewById(tool);
        view.setSelected(selected);
        // Selected buttons get R.color.normal_blue, and unselected ones are cleared to
        // transparent.
        view.setBackgroundColor(selected ? getResources().getColor(R.color.normal_blue) : Color.TRANSPARENT);
    }
}
