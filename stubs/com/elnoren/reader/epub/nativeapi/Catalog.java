// Stand-in for the EPUB engine's data type (native engine not available): a table-of-contents
// entry, the spine file it points to and, once known, its bookmark.
package com.elnoren.reader.epub.nativeapi;

public class Catalog {
    public String title;
    public int fileId;
    public int level;
    public Bookmark bookmark;
}
