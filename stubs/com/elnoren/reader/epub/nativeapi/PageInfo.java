// Stand-in for the EPUB engine's data type (native engine not available): what is on a drawn
// page, its text boxes and its images.
package com.elnoren.reader.epub.nativeapi;

public class PageInfo {
    public PageTextInfo textInfo;
    public ImageInfo[] imageArr = new ImageInfo[0];
}
