/*
 * An immutable event carrying one flag, which is true when the panel is shown.
 */
package com.elnoren.mobile.chat.event;

/**
 * 底部工具面板打开或收起。
 */
public class PanelStateEvent {
    private final boolean shown;

    public PanelStateEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() { return shown; }
}
