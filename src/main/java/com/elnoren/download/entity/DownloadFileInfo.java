/*
 * An immutable pair of byte counts for one download, for example 2048 of 10240 bytes present,
 * which is 20 percent.
 */
package com.elnoren.download.entity;

/**
 * How much of a download's file is there, of how much.
 */
public class DownloadFileInfo {
    private final long existLen;
    private final long totalLen;

    public DownloadFileInfo(long existLen, long totalLen) {
        this.existLen = existLen;
        this.totalLen = totalLen;
    }

    public long getExistLen() {
        return existLen;
    }

    public long getTotalLen() {
        return totalLen;
    }
}
