/*
 * Serializable bean of int options for the image preview, so it can travel inside ImageItem.
 */
package com.fanzhou.common;

import java.io.Serializable;

/**
 * 图片预览的选项。
 */
public class PreviewConfig implements Serializable {
    /**
     * All three options are 0 until set.
     */
    private int edit;
    private int replace;
    private int showOpt;

    public PreviewConfig() {
    }

    public int getEdit() { return edit; }
    public void setEdit(int edit) { this.edit = edit; }

    public int getReplace() { return replace; }
    public void setReplace(int replace) { this.replace = replace; }

    public int getShowOpt() { return showOpt; }
    public void setShowOpt(int showOpt) { this.showOpt = showOpt; }
}
