// Stand-in for the EPUB engine's data type (native engine not available): one line of a page;
// index is its index in the page's lines, x/y/width/height in layout units.
package com.elnoren.reader.epub.nativeapi;

public class TextLineInfo {
    public int index;
    public int y;
    public int width;
    public int height;
    public WordInfo[] wordArr = new WordInfo[0];

    public WordInfo firstWordInfo() {
        return wordArr[0];
    }

    public WordInfo lastWordInfo() {
        return wordArr[wordArr.length - 1];
    }
}
