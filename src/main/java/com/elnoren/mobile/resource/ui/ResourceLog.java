/*
 * Plain record carrying one row of the resource_recent table between ResourceRecentDao and its
 * callers. The DAO's query fills it through the setters, and insertLog reads it through the
 * getters.
 */
package com.elnoren.mobile.resource.ui;

/**
 * One recently used resource of a user: the resource as JSON, pinned (topSign 1) or not, its
 * place in the list (orderNumber), how often it was opened and when last.
 */
public class ResourceLog {
    private String userId;
    private String cataid;
    private String key;
    private String resourceJson;
    private int topSign;
    /**
     * Larger means more recent. ResourceRecentDao hands out one above the user's highest value for
     * recent use and one below the lowest for pinning, so a new pin takes a value below every
     * existing one.
     */
    private int orderNumber;
    private int recordCount;
    /**
     * Stored in the INTEGER updateTime column and read back with getLong.
     */
    private long updateTime;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getResourceJson() {
        return resourceJson;
    }

    public void setResourceJson(String resourceJson) {
        this.resourceJson = resourceJson;
    }

    public int getTopSign() {
        return topSign;
    }

    public void setTopSign(int topSign) {
        this.topSign = topSign;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getRecordCount() {
        return recordCount;
    }

    public void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
