// Stand-in for the EPUB engine's data type (native engine not available): one word (a CJK
// character, or a Latin word with its following space) of a line: its box in layout units, its
// paragraph (contentId) and its character offset in that paragraph.
package com.elnoren.reader.epub.nativeapi;

public class WordInfo {
    public int x;
    public int y;
    public int width;
    public int height;
    public int lineIndex;
    public int offset;
    public int contentId;
    String text;

    public String toWord() {
        return text;
    }
}
