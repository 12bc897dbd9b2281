package com.elnoren.mobile.webapp;

import java.io.Serializable;

/**
 * What the web viewer shows: the page's address and title, and how.
 */
public class WebViewerParams implements Serializable {
    private String url;
    private String title;
    /** 1 shows the client's own tool bar above the page. */
    private int useClientTool;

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

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }
}
