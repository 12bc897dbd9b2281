/*
 * Mutable bean for a group's resource content: nine string fields, each with a plain getter and
 * setter and no checks, so unset fields stay null. Nothing here parses anything; the values come
 * from whoever sets the fields.
 */
package com.elnoren.mobile.resource;

/**
 * 小组在资源里的内容。
 */
public class ResGroup {
    private String id;
    private String name;
    private String createRealName;
    private String sinfo;
    private String createTime;
    private String bbsid;
    /**
     * Held as a single String, not as a list like the imgs fields of ResNote and ResTopic; any
     * splitting is left to the code that reads it.
     */
    private String photoList;
    private String createrId;
    private String summary;

    public ResGroup() {
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getCreateRealName() { return createRealName; }
    public void setCreateRealName(String createRealName) { this.createRealName = createRealName; }

    public String getSinfo() { return sinfo; }
    public void setSinfo(String sinfo) { this.sinfo = sinfo; }

    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }

    public String getBbsid() { return bbsid; }
    public void setBbsid(String bbsid) { this.bbsid = bbsid; }

    public String getPhotoList() { return photoList; }
    public void setPhotoList(String photoList) { this.photoList = photoList; }

    public String getCreaterId() { return createrId; }
    public void setCreaterId(String createrId) { this.createrId = createrId; }

    public String getSummary() { return summary; }
    public void setSummary(String summary) { this.summary = summary; }
}
