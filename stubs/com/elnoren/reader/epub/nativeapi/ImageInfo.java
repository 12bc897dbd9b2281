// Stand-in for the EPUB engine's data type (native engine not available): an image box on a page
// and the image's entry in the EPUB zip.
package com.elnoren.reader.epub.nativeapi;

public class ImageInfo {
    public int x;
    public int y;
    public int width;
    public int height;
    public String path;
}
