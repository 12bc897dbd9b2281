/*
 * An immutable value set once in the constructor. It defines no equals or hashCode, so two marks
 * on the same page are still different objects.
 */
package com.elnoren.reader.epub.mark;

/** A bookmark the user set on a page: the file and the page number in it. */
public class BookMarks {
    private final int fileId;
    private final int pageNumber;

    public BookMarks(int fileId, int pageNumber) {
        this.fileId = fileId;
        this.pageNumber = pageNumber;
    }

    public int getFileId() {
        return fileId;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
