/*
 * Lets popups move the reader; the activity reads pageNo as a catalog index.
 */
package com.elnoren.reader.bookreader;

import com.elnoren.reader.document.PageInfo;

/** What the reader's popups ask of the reader. */
public interface BookReaderListener {
    void goToPage(PageInfo pageInfo);
}
