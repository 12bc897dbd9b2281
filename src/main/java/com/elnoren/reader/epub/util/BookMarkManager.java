/*
 * Looks up the bookmark on a given page by matching file id and page number; one stateless shared
 * instance serves all callers.
 */
package com.elnoren.reader.epub.util;

import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.mark.BookMarks;

import java.util.ArrayList;
import java.util.List;

public class BookMarkManager {
    private static final BookMarkManager INSTANCE = new BookMarkManager();

    public static BookMarkManager getInstance() {
        return INSTANCE;
    }

    /** The user's bookmark on this page, or null. */
    public BookMarks findBookMark(EpubPage page, List<BookMarks> bookMarks) {
        if (page.getFileInfo() == null || bookMarks == null) {
            return null;
        }
        // Scans a copy, so the loop sees a fixed snapshot of the list; among duplicate marks the
        // first match wins.
        for (BookMarks mark : new ArrayList<>(bookMarks)) {
            if (mark.getFileId() == page.getFileInfo().getFileId() && mark.getPageNumber() == page.getPageNumber()) {
                return mark;
            }
        }
        return null;
    }
}
