// Stand-in for the EPUB engine's data type (native engine not available): a position in a book,
// a spine file and a page number in it; contentId/offset (a paragraph and a character in it)
// keep the position through a new layout, -1 when unknown.
package com.elnoren.reader.epub.nativeapi;

public class Bookmark {
    public int fileId;
    public int pageNumber;
    public int contentId = -1;
    public int offset = -1;

    public void reset() {
        fileId = 0;
        pageNumber = 0;
        contentId = -1;
        offset = -1;
    }

    public Bookmark copy() {
        Bookmark copy = new Bookmark();
        copy.fileId = fileId;
        copy.pageNumber = pageNumber;
        copy.contentId = contentId;
        copy.offset = offset;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Bookmark)) {
            return false;
        }
        Bookmark b = (Bookmark) o;
        return fileId == b.fileId && pageNumber == b.pageNumber && contentId == b.contentId && offset == b.offset;
    }

    @Override
    public int hashCode() {
        return ((fileId * 31 + pageNumber) * 31 + contentId) * 31 + offset;
    }
}
