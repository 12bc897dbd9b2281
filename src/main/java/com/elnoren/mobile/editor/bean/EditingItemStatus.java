/*
 * A plain serializable holder for the style at the cursor; EditorWebBridge.reportStyle fills it
 * from the page's JSON, and FontSelectFragment.reset reads it to mark tools selected.
 */
package com.elnoren.mobile.editor.bean;

import java.io.Serializable;

/**
 * 光标处的文字样式，由编辑器页面报告。justifyType 0 左 1 中 2 右；orderedListType 1 有序 2 无序；
 * textcolor、fontsize 为页面的序号。
 */
public class EditingItemStatus implements Serializable {
    private boolean bold;
    private boolean italic;
    private boolean strikeThrough;
    private boolean underline;
    private boolean highlight;
    /**
     * FontSelectFragment marks left, center or right for 0, 1 or 2; any other value selects no
     * alignment.
     */
    private int justifyType;
    /**
     * An index from 0 to 5, matched in order against black, red, yellow, green, purple and gray in
     * FontSelectFragment.
     */
    private int textcolor;
    /**
     * An index from 0 to 3, matched against the sizes a1 to a4; a new instance holds 0, so a1
     * shows selected.
     */
    private int fontsize;
    private int orderedListType;

    public boolean isBold() { return bold; }
    public void setBold(boolean bold) { this.bold = bold; }
    public boolean isItalic() { return italic; }
    public void setItalic(boolean italic) { this.italic = italic; }
    public boolean isStrikeThrough() { return strikeThrough; }
    public void setStrikeThrough(boolean strikeThrough) { this.strikeThrough = strikeThrough; }
    public boolean isUnderline() { return underline; }
    public void setUnderline(boolean underline) { this.underline = underline; }
    public boolean isHighlight() { return highlight; }
    public void setHighlight(boolean highlight) { this.highlight = highlight; }
    public int getJustifyType() { return justifyType; }
    public void setJustifyType(int justifyType) { this.justifyType = justifyType; }
    public int getTextcolor() { return textcolor; }
    public void setTextcolor(int textcolor) { this.textcolor = textcolor; }
    public int getFontsize() { return fontsize; }
    public void setFontsize(int fontsize) { this.fontsize = fontsize; }
    public int getOrderedListType() { return orderedListType; }
}
