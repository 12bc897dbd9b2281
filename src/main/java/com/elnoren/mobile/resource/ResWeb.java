/*
 * Bean for a web page's resource content: its uid, title, url and logo, a toolbar type, a nested
 * SourceConfig and an image list. parse builds one from JSON text.
 */
package com.elnoren.mobile.resource;

import com.elnoren.mobile.group.SourceConfig;
import com.fanzhou.common.GsonProvider;

import java.util.List;

/**
 * 网页在资源里的内容。
 */
public class ResWeb {
    private String resUid;
    private String resTitle;
    private String resUrl;
    private String resLogo;
    /**
     * An int, so JSON without toolbarType leaves it at 0 rather than null.
     */
    private int toolbarType;
    private SourceConfig sourceConfig;
    private String _source_;
    private String summary;
    private List<String> imgs;

    public ResWeb() {
    }

    public String getResUid() { return resUid; }
    public void setResUid(String resUid) { this.resUid = resUid; }

    public String getResTitle() { return resTitle; }
    public void setResTitle(String resTitle) { this.resTitle = resTitle; }

    public String getResUrl() { return resUrl; }
    public void setResUrl(String resUrl) { this.resUrl = resUrl; }

    public String getResLogo() { return resLogo; }
    public void setResLogo(String resLogo) { this.resLogo = resLogo; }

    public int getToolbarType() { return toolbarType; }
    public void setToolbarType(int toolbarType) { this.toolbarType = toolbarType; }

    public SourceConfig getSourceConfig() { return sourceConfig; }
    public void setSourceConfig(SourceConfig sourceConfig) { this.sourceConfig = sourceConfig; }

    public String get_source_() { return _source_; }
    public void set_source_(String _source_) { this._source_ = _source_; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }

    public List<String> getImgs() { return imgs; }
    public void setImgs(List<String> imgs) { this.imgs = imgs; }

    /**
     * Delegates to the shared Gson from GsonProvider: JSON keys fill the matching fields and a
     * nested object fills sourceConfig. Null input yields null, and malformed text throws Gson's
     * JsonSyntaxException instead of returning null.
     */
    public static ResWeb parse(String json) {
        return GsonProvider.getGson().fromJson(json, ResWeb.class);
    }
}
