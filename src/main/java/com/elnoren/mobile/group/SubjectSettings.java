/*
 * Plain bean nested in AttSubject. It crosses parcels only as a Gson JSON string, so its fields
 * need no Parcel code.
 */
package com.elnoren.mobile.group;

/**
 * 专题的设置：来源与其他配置（json）。
 */
public class SubjectSettings {
    private SourceConfig sourceConfig;
    /**
     * Other configuration is kept as raw text and is not parsed here.
     */
    private String otherConfig;

    public SubjectSettings() {
    }

    public SourceConfig getSourceConfig() { return sourceConfig; }
    public void setSourceConfig(SourceConfig sourceConfig) { this.sourceConfig = sourceConfig; }

    public String getOtherConfig() { return otherConfig; }
    public void setOtherConfig(String otherConfig) { this.otherConfig = otherConfig; }
}
