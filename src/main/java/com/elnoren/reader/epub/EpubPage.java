/*
 * Mutable page record that the pager lists and the adapter draws. A FILE page stands for a whole
 * file until its pages are counted; PAGE entries then replace it. The bitmap is held through a
 * soft reference, so memory pressure can drop it, and the page must then be drawn again.
 */
package com.elnoren.reader.epub;

import android.graphics.Bitmap;

import com.elnoren.reader.epub.nativeapi.PageInfo;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

/**
 * A page of the reader: a FILE placeholder for a file whose pages are not counted yet, or a PAGE
 * with its number in the file, its drawn bitmap and what is on it. Index -1 is a page with no
 * content.
 */
public class EpubPage {
    public enum PageType {FILE, PAGE}

    private FileInfo fileInfo;
    private PageType type;
    /**
     * The page's number within its file; the reader treats 1 as a file's first page.
     */
    private int pageNumber;
    private int index;
    private Reference<Bitmap> bitmapRef;
    /**
     * Page data from the native draw call, with the word and image positions the reader uses for
     * selection and image taps.
     */
    private PageInfo pageInfo;
    private boolean flag;

    public FileInfo getFileInfo() {
        return fileInfo;
    }

    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
    }

    public PageType getPageType() {
        return type;
    }

    public void setType(PageType type) {
        this.type = type;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Reference<Bitmap> getBitmapRef() {
        return bitmapRef;
    }

    public Bitmap getBitmap() {
        return bitmapRef == null ? null : bitmapRef.get();
    }

    public void setBitmap(Bitmap bitmap) {
        bitmapRef = bitmap == null ? null : new SoftReference<>(bitmap);
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public void setPageInfo(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
