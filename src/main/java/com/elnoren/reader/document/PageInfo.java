/*
 * Plain holder of a page's type and number; the empty constructor leaves both 0.
 */
package com.elnoren.reader.document;

/**
 * A page of a book: its kind (pageType) and its number.
 */
public class PageInfo {
    public int pageType;
    public int pageNo;

    public PageInfo() {
    }

    public PageInfo(int pageType, int pageNo) {
        this.pageType = pageType;
        this.pageNo = pageNo;
    }
}
