/*
 * A serializable record of one shelf book whose public fields are read and written directly, for
 * example by row mappers and when a download finishes.
 */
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
    /** The md5 of the book file's first 1024 bytes, stored once it is downloaded. */
    public String md5;
    /** The download address. */
    public String pdzUrl;
    /** 1 downloaded, 2 marked complete by the page. */
    public int completed;
    /** Where the book came from: 12 a subject package, 13 a subject package still to download. */
    public int book_source;
    /**
     * Because this field is transient, the cover bytes are not serialized and are null in a
     * deserialized Book.
     */
    public transient byte[] coverData;

    public Book() {
    }

    public int getBookType() {
        return bookType;
    }
}
