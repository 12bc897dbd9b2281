/*
 * Mutable bean for a topic's resource content, carrying its own id plus the circleId, circleName
 * and bbsid of the place it was posted. It also has the same title, shareUrl, creator, summary and
 * imgs fields as ResNote.
 */
package com.elnoren.mobile.resource;

import java.util.List;

/**
 * 话题在资源里的内容。
 */
public class ResTopic {
    private String id;
    /**
     * circleId and circleName describe the containing circle; nothing here checks that they agree
     * with each other or with bbsid.
     */
    private String circleId;
    private String bbsid;
    private String circleName;
    private String title;
    private String shareUrl;
    private String createrId;
    private String createrName;
    /**
     * Stored and returned by reference, with null as the unset value, so code that reads it should
     * handle null.
     */
    private List<String> imgs;
    private String summary;

    public ResTopic() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getCircleId() { return circleId; }
    public void setCircleId(String circleId) { this.circleId = circleId; }

    public String getBbsid() { return bbsid; }
    public void setBbsid(String bbsid) { this.bbsid = bbsid; }

    public String getCircleName() { return circleName; }
    public void setCircleName(String circleName) { this.circleName = circleName; }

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
