// Stand-in for the EPUB engine's data type (native engine not available): an opened book.
package com.elnoren.reader.epub.nativeapi;

public class EpubInfo {
    public String title;
    public String author;
}
