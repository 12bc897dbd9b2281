/*
 * Plain holder for one stored log entry: the user it belongs to, a unique id, the insert time as a
 * long and the log text, with a getter and a setter for each field.
 */
package com.elnoren.mobile.fanya.model;

/**
 * One stored recorder log of a micro-course batch.
 */
public class IClassOption {
    private String userId;
    private String uniqueId;
    private long insertTime;
    private String logData;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getLogData() {
        return logData;
    }

    public void setLogData(String logData) {
        this.logData = logData;
    }
}
