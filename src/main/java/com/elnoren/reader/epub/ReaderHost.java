/*
 * Four getters exposing the current CBook, ReaderSettings, Bookmark and BookInfo; implementations
 * decide where each comes from.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.CBook;
import com.elnoren.reader.epub.nativeapi.Bookmark;

/** What the reader's loader and pages read from the reader screen. */
public interface ReaderHost {
    CBook getBook();

    ReaderSettings getReadSettings();

    Bookmark getBookmark();

    BookInfo getBookInfo();
}
