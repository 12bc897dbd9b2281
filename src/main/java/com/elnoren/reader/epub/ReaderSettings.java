/*
 * Holds one set of layout and appearance values. setSize derives the text rectangle and setStyle
 * derives both colours, so those values change only through these setters. copy gives a separate
 * object that can be edited without touching this one.
 */
package com.elnoren.reader.epub;

import android.graphics.Rect;

/**
 * How pages are laid out and drawn: page size and text area in layout units, colours (a
 * foreground of 0 keeps the engine's), text level, fonts, and the style (3 is night).
 */
public class ReaderSettings {
    private int width;
    private int height;
    /**
     * Empty until setSize runs.
     */
    private Rect pageRect = new Rect();
    private int layoutFlag;
    /**
     * Opaque white with a foreground of 0 until setStyle first runs.
     */
    private int backgroundColor = 0xFFFFFFFF;
    private int foregroundColor;
    private int textLevel;
    private String zhFontPath;
    private String enFontPath;
    private int style;

    public ReaderSettings copy() {
        ReaderSettings s = new ReaderSettings();
        s.width = width;
        s.height = height;
        // new Rect(pageRect) copies the four coordinates; sharing the Rect would let an edit to
        // one settings object move the other's text area. The font strings can be shared because
        // strings are immutable.
        s.pageRect = new Rect(pageRect);
        s.layoutFlag = layoutFlag;
        s.backgroundColor = backgroundColor;
        s.foregroundColor = foregroundColor;
        s.textLevel = textLevel;
        s.zhFontPath = zhFontPath;
        s.enFontPath = enFontPath;
        s.style = style;
        return s;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The page size; the text area keeps a margin of a twentieth of the width around it. */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // Integer division, with top and bottom getting twice the margin: width 1080 and height
        // 1920 give margin 54 and a rect of (54, 108, 1026, 1812). A width under 20 gives a margin
        // of 0.
        int margin = width / 20;
        pageRect = new Rect(margin, margin * 2, width - margin, height - margin * 2);
    }

    public Rect getPageRect() {
        return pageRect;
    }

    public int getLayoutFlag() {
        return layoutFlag;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    /** Style 3 is night: light text on dark; any other style is dark text on white. */
    public void setStyle(int style) {
        this.style = style;
        // Every setStyle call overwrites both colours, so a foreground of 0 never survives one.
        backgroundColor = style == 3 ? 0xFF1E1E1E : 0xFFFFFFFF;
        foregroundColor = style == 3 ? 0xFF8A8A8A : 0xFF333333;
    }

    public int getStyle() {
        return style;
    }

    public int getTextLevel() {
        return textLevel;
    }

    public void setTextLevel(int textLevel) {
        this.textLevel = textLevel;
    }

    public String getZhFontPath() {
        return zhFontPath;
    }

    public String getEnFontPath() {
        return enFontPath;
    }

    /**
     * One path feeds both zhFontPath and enFontPath; passing null clears both.
     */
    public void setFontPath(String fontPath) {
        zhFontPath = fontPath;
        enFontPath = fontPath;
    }
}
