/*
 * Only a path ending in .pdzx, in any letter case, is PDZX; every other path, null included, is
 * EPUB.
 */
package com.elnoren.reader;

/** The kinds of book the reader opens: EPUB, or PDZX, which is converted to EPUB first. */
public enum BookFormat {
    EPUB, PDZX;

    public boolean isPdzx() {
        return this == PDZX;
    }

    public static BookFormat of(String path) {
        return path != null && path.toLowerCase().endsWith(".pdzx") ? PDZX : EPUB;
    }
}
