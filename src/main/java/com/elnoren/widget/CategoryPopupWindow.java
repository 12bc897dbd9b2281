/*
 * Shows a reader's table of contents as a list in a popup that spans the full width and the window
 * height less 60 dp. Callers provide the adapter, the reader listener and the read mode through
 * setters; initViews then styles the list for day or night mode and binds the adapter. Tapping an
 * entry sends its page type and page number to the reader listener as a PageInfo, closes the popup
 * and reports the selection through ClassHolder.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnoren.core.ResourceUtils;
import com.elnoren.core.util.DimenUtils;
import com.elnoren.reader.bookreader.BookReaderListener;
import com.elnoren.reader.document.PageInfo;
import com.elnoren.reader.ReaderPopupWindow;
import com.elnoren.util.ClassHolder;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * initViews reads muluAdapter and mReadMode, so setMuluAdapter and setReadMode must be called
 * before it runs.
 */
public class CategoryPopupWindow extends ReaderPopupWindow {
    private BookReaderListener actionListener;
    /**
     * Starts null and is dereferenced in initViews and in the item click handler.
     */
    private MuluAdapter muluAdapter = null;
    private Context mContext;
    /**
     * 1 selects night styling; 0 and any other value get the day styling.
     */
    private int mReadMode = 0;

    public CategoryPopupWindow(Context context, View anchorView, View popupView) {
        super(anchorView, popupView);
        mContext = context;
        setMode(1);
        setOffsetY(20);
        // -1 equals ViewGroup.LayoutParams.MATCH_PARENT, so the popup content fills the width.
        int width = -1;
        int height = mQAWindow.getWindowHeight() - DimenUtils.dp2px(mContext, 60.0F);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        popupView.setLayoutParams(layoutParams);
    }

    @Override
    public void initViews() {
        super.initViews();

        // The list ID is looked up by name at runtime through ResourceUtils instead of a generated
        // R constant.
        ListView Cataloglist = (ListView) (mPopubView.findViewById(ResourceUtils.getResourceId(mContext, "id", "Cataloglist")));
        // 1 为夜间模式
        if (mReadMode == 1) {
            Cataloglist.setDivider(new ColorDrawable(
                    mContext.getResources().getColor(
                            ResourceUtils.getResourceId(
                                    mContext, "color",
                                    "read_set_line_color_night"))));
            Cataloglist.setSelector(ResourceUtils.getDrawable(mContext, "read_catalog_selector_night"));
            Cataloglist.setBackgroundColor(mContext.getResources().getColor(
                    ResourceUtils.getResourceId(mContext, "color", "read_catalog_bg_night")));
        } else {
            Cataloglist.setDivider(new ColorDrawable(
                    mContext.getResources().getColor(
                            ResourceUtils.getResourceId(
                                    mContext, "color",
                                    "read_set_line_color"))));
            Cataloglist.setSelector(ResourceUtils.getDrawable(mContext, "read_catalog_selector"));
        }
        // Applies in both modes, after the mode-specific divider drawable is set.
        Cataloglist.setDividerHeight(1);
        int pageNoColor = Color.rgb(102, 102, 102);
        int readTextColor = mContext.getResources().getColor(ResourceUtils.getResourceId(mContext, "color",
                mReadMode == 1 ? "lib_reader_page_text_night" : "read_set_text_color"));
        int normalTextColor = mContext.getResources().getColor(ResourceUtils.getResourceId(mContext, "color", "normal_blue"));
        int nightTextColor = mContext.getResources().getColor(ResourceUtils.getResourceId(mContext, "color", "night_blue"));
        // The read text color already follows the read mode, while both blue colors are passed
        // whichever mode is active.
        muluAdapter.setColors(readTextColor, normalTextColor, pageNoColor, nightTextColor);
        muluAdapter.setPageNoColors(readTextColor, pageNoColor);
        Cataloglist.setAdapter(muluAdapter);
        // Scrolls the list so the adapter's current entry is in view.
        Cataloglist.setSelection(muluAdapter.getCurMenuItem());
        Cataloglist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Reads the entry directly from the adapter's mfilelist at the clicked position.
                int pageType = muluAdapter.mfilelist.get(position).getPageType();
                int pageNo = muluAdapter.mfilelist.get(position).getPageNo();
                // actionListener must have been set through setReaderListener before any entry is
                // tapped.
                actionListener.goToPage(new PageInfo(pageType, pageNo));
                // Dismisses only after the page change is requested, then reports the selection.
                CategoryPopupWindow.this.dismiss();
                ClassHolder.onCatalogItemSelected(mContext);
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public void setReaderListener(BookReaderListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setMuluAdapter(MuluAdapter adapter) {
        muluAdapter = adapter;
    }

    public void setReadMode(int mode) {
        mReadMode = mode;
    }
}
