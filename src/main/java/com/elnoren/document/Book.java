package com.elnoren.document;

import java.io.Serializable;

/**
 * A book of the shelf. bookType: 0 pdz, 1 epub, 2 pdf, 3 pdg. The EPUB parser fills title,
 * author and coverData by this class's name.
 */
public class Book implements Serializable {
    public String ssid;
    public String title;
    public String author;
    public int bookType;
    public String bookPath;
    public String cover;
    public String bookProtocol;
    public String subject;
    public transient byte[] coverData;

    public Book() {
    }
}
