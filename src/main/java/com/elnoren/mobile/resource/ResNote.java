/*
 * Mutable bean for a note's resource content: its cid, title, share link, creator id and name, a
 * summary and an image list. The accessors only store and return values.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * 笔记在资源里的内容。
 */
public class ResNote {
    private String cid;
    private String title;
    private String shareUrl;
    private String createrId;
    private String createrName;
    /**
     * The setter stores the caller's list itself and the getter returns it, so a change through
     * either reference shows in both; when unset it is null, not an empty list.
     */
    private List<String> imgs;
    private String summary;

    public ResNote() {
    }

    public String getCid() { return cid; }
    public void setCid(String cid) { this.cid = cid; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }

    public String getShareUrl() { return shareUrl; }
    public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }

    public String getCreaterId() { return createrId; }
    public void setCreaterId(String createrId) { this.createrId = createrId; }

    public String getCreaterName() { return createrName; }
    public void setCreaterName(String createrName) { this.createrName = createrName; }

    public List<String> getImgs() { return imgs; }
    public void setImgs(List<String> imgs) { this.imgs = imgs; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
}
