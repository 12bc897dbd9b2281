/*
 * Mutable holder of an opened book. The reader swaps the files list whole after a re-layout, and
 * catalog entries point to files by id.
 */
package com.elnoren.reader.epub;

import com.elnoren.reader.epub.nativeapi.Catalog;
import com.elnoren.reader.epub.nativeapi.EpubInfo;

import java.util.ArrayList;
import java.util.List;

/** An opened book: its files (spine entries) with their pages, and its catalog. */
public class BookInfo {
    private EpubInfo info;
    /**
     * Set separately and not derived from files.size().
     */
    private int fileCount;
    /**
     * Both lists start empty, so callers can iterate them before any setter runs.
     */
    private List<FileInfo> files = new ArrayList<>();
    private List<Catalog> catalogs = new ArrayList<>();

    public EpubInfo getInfo() {
        return info;
    }

    public void setInfo(EpubInfo info) {
        this.info = info;
    }

    public int getFileCount() {
        return fileCount;
    }

    public void setFileCount(int fileCount) {
        this.fileCount = fileCount;
    }

    public List<FileInfo> getFiles() {
        return files;
    }

    public void setFiles(List<FileInfo> files) {
        this.files = files;
    }

    public List<Catalog> getCatalogs() {
        return catalogs;
    }

    public void setCatalogs(List<Catalog> catalogs) {
        this.catalogs = catalogs;
    }
}
