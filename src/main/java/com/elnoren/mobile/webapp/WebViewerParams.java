/*
 * A Serializable bean so it can travel as an Intent extra. url and title have getters and setters.
 * useClientTool, toolbarType and canPull are set here but have no getters in this class, and any
 * left unset stay 0 or false.
 */
package com.elnoren.mobile.webapp;

import java.io.Serializable;

/**
 * What a web viewer shows: the page's URL and title, with the options its openers set. Passed as
 * the extra "webViewerParams".
 */
public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    private int useClientTool;
    private int toolbarType;
    private boolean canPull;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setCanPull(boolean canPull) {
        this.canPull = canPull;
    }
}
