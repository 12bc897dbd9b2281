package com.elnoren.mobile.note.views;

/**
 * Exposes scroll offset, range and extent so a scroll bar or an enclosing DetailScrollView can
 * track content that scrolls by its own means.
 */
public interface DetailScrollController {
    void setScrollOffset(int scrollOffset);
    int getScrollOffset();
    void setScrollRange(int scrollRange);
    int getScrollRange();

    void setScrollExtent(int scrollExtent);
    /**
     * Check if the view can scroll vertically in a certain direction.
     *
     * @param direction Negative to check scrolling up, positive to check scrolling down.
     * @return true if this view can scroll in the indicated direction, false otherwise.
     */
    boolean canScrollVertically(int direction);

    int getScrollExtent();

    void setOnScrollBarShowListener(ScrollBarView.OnScrollBarShowListener listener);

    void setScrollView(DetailScrollView scrollView);
}
