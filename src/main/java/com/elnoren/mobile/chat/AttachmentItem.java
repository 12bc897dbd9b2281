/*
 * An immutable value for one attachment panel entry; both ints are fixed at construction and have
 * no setters.
 */
package com.elnoren.mobile.chat;

/**
 * 附件面板上的一项：类型（字符串资源 id，也是它的标题）和图标。
 */
public class AttachmentItem {
    private final int type;
    private final int icon;

    public AttachmentItem(int type, int icon) {
        this.type = type;
        this.icon = icon;
    }

    public int getType() { return type; }
    public int getIcon() { return icon; }
}
