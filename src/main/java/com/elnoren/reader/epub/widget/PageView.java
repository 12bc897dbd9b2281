/*
 * Draws the page image stretched to the view, then layers annotations on top in a fixed order.
 * Underlines from markList come first, then count badges for the marks in fileIdMarkList whose
 * count is positive, and last the active selection with its two handles. All drawing is handed to
 * PageMarkUtils, which gets this view and the canvas. setSelection repaints at once; the other
 * setters only take effect on the next draw.
 */
package com.elnoren.reader.epub.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.PageMark;
import com.elnoren.reader.epub.util.PageMarkUtils;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * A drawn page, with the user's underlines, the note badges of the file and, while the user
 * selects text, the selection and its handles on top.
 */
public class PageView extends AppCompatImageView {
    private EpubPage epubPage;
    /**
     * Stored by reference, not copied, so later changes to the caller's list show on the next
     * draw; onDraw iterates it, so it must not be null.
     */
    private List<PageMark> markList = new ArrayList<>();
    private List<PageMark> fileIdMarkList = new ArrayList<>();
    private PageMark selection;
    private int style;

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
    }

    public EpubPage getEpubPage() {
        return epubPage;
    }

    public void setEpubPage(EpubPage epubPage) {
        this.epubPage = epubPage;
        // A new page drops any selection, since that range belongs to the old page; no repaint is
        // requested here.
        selection = null;
    }

    public List<PageMark> getMarkList() {
        return markList;
    }

    public void setMarkList(List<PageMark> markList) {
        this.markList = markList;
    }

    public void setFileIdMarkList(List<PageMark> fileIdMarkList) {
        this.fileIdMarkList = fileIdMarkList;
    }

    /** The marks of this page's file that carry notes: their count badges are shown. */
    public List<PageMark> getOpenedShareNoteList() {
        List<PageMark> notes = new ArrayList<>();
        for (PageMark mark : fileIdMarkList) {
            if (mark.getCount() > 0) {
                notes.add(mark);
            }
        }
        return notes;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isSelecting() {
        return selection != null;
    }

    public PageMark getSelection() {
        return selection;
    }

    /** The selected range, or null to end the selection. */
    public void setSelection(PageMark selection) {
        this.selection = selection;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a page or its page info there is nothing to place marks on, so only the image is
        // drawn.
        if (epubPage == null || epubPage.getPageInfo() == null) {
            return;
        }
        PageMarkUtils utils = PageMarkUtils.getInstance(getContext());
        // One JSONException stops the remaining underlines, but the badges and the selection are
        // still drawn.
        try {
            for (PageMark mark : markList) {
                utils.drawUserUnderlines(this, canvas, mark);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        for (PageMark mark : getOpenedShareNoteList()) {
            utils.drawMarkCount(this, canvas, mark);
        }
        if (selection != null) {
            utils.drawSelection(this, canvas, selection);
            utils.drawStartHandle(canvas);
            utils.drawEndHandle(canvas);
        }
    }
}
