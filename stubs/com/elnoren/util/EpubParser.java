// Stand-in for the native EPUB metadata reader (not available here): reads an EPUB's title,
// author and cover image (through the EPUB engine stand-in's EpubPackage) into a new instance of
// the class named in JNI form, e.g. "com/elnoren/document/Book".
package com.elnoren.util;

import com.elnoren.reader.epub.nativeapi.EpubPackage;

public class EpubParser {

    public Object getBookInfo(String epubPath, String jniClassName) {
        EpubPackage epub = null;
        try {
            epub = new EpubPackage(epubPath);
            Class<?> type = Class.forName(jniClassName.replace('/', '.'));
            Object book = type.newInstance();
            type.getField("title").set(book, epub.title);
            type.getField("author").set(book, epub.author);
            type.getField("coverData").set(book, epub.bytes(epub.coverEntry));
            return book;
        } catch (Exception e) {
            return null;
        } finally {
            if (epub != null) {
                epub.close();
            }
        }
    }
}
