/*
 * Holds one book file's id, its laid-out pages, a separate page count and a status flag; every
 * field is plain mutable state with no checks.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

/** One file of a book and its pages; status is not 0 while its pages are being counted. */
public class FileInfo {
    private int fileId;
    /**
     * Starts as an empty list, so getPages returns null only after setPages(null).
     */
    private List<EpubPage> pages = new ArrayList<>();
    /**
     * Stored apart from pages, so nothing keeps it equal to pages.size().
     */
    private int pageCount;
    private int status;

    public int getFileId() {
        return fileId;
    }

    public void setFileId(int fileId) {
        this.fileId = fileId;
    }

    public List<EpubPage> getPages() {
        return pages;
    }

    public void setPages(List<EpubPage> pages) {
        this.pages = pages;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
