/*
 * An immutable event carrying one flag, which is true when the voice panel is shown.
 */
package com.elnoren.mobile.chat.event;

/**
 * 录音面板打开或收起。
 */
public class VoicePanelShownEvent {
    private final boolean shown;

    public VoicePanelShownEvent(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() { return shown; }
}
