// Stand-in for the EPUB engine's data type (native engine not available): a page's text lines.
package com.elnoren.reader.epub.nativeapi;

public class PageTextInfo {
    public int fileId;
    public TextLineInfo[] lineArr = new TextLineInfo[0];
}
