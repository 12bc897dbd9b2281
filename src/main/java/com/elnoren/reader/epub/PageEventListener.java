/*
 * Declares the callbacks a page adapter uses toward the reader: loading and recycling pages,
 * chapter titles, paging progress, and touch events paired with the PageView they hit.
 */
package com.elnoren.reader.epub;

import android.view.MotionEvent;

import com.elnoren.reader.epub.widget.PageView;

/** What the page adapter asks of the reader: loading pages, titles, paging state and touches. */
public interface PageEventListener {
    void loadPage(EpubPage page);

    CharSequence getChapterTitle(EpubPage page);

    boolean isPagingFinished();

    float getPagingProgress();

    void recyclePage(EpubPage page);

    boolean isSelecting();

    void onSelectMove(PageView pageView, MotionEvent event);

    void onSelectEnd(PageView pageView, MotionEvent event);

    void onPageDown(PageView pageView, MotionEvent event);

    void onPageSingleTap(PageView pageView, MotionEvent event);

    void onPageDoubleTap(PageView pageView, MotionEvent event);

    void onPageLongPress(PageView pageView, MotionEvent event);

    /**
     * The parameters follow GestureDetector.OnGestureListener.onScroll: the down event, the
     * current move event, and the distance scrolled since the previous call.
     */
    boolean onPageScroll(PageView pageView, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);
}
