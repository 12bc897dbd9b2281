/*
 * Plain data holder for one clock-in record, filled either from the server's clockinList JSON or
 * locally before a punch is submitted. Apart from getDuty, every accessor reads or writes its
 * field directly.
 */
package com.elnoren.mobile.wifi;

/***
 * 签到记录
 */
public class PunchRecord {
    /**
     * Set from the same server id as clockinId when parsed; 0 for a record built locally before
     * submitting.
     */
    private int punchId;

    private String userId;
    
    private int clockinId;
    
    /**
     * Comes from the server's clockinDate when parsed and from PunchUtil.getCurrentTime when built
     * locally.
     */
    private long clockinDate;
    
    private long insertTime;
    
    private long updateTime;
    
    /**
     * Filled only from parsed JSON; the local path keeps its coordinates in locationDescription
     * instead.
     */
    private String clockinLngLat;
    
    private String deptId;
    
    private String address;
    
    private String wifiName;
    
    private String wifiMac;
    
    private String locationDescription;
    
    /**
     * Formatted time string, set only on the local path alongside the numeric clockinDate.
     */
    private String datetime;

    private String locationName;

    private String locationCode;
    
    /**
     * Parsed from the server; getDuty uses it while duty is unset.
     */
    private int rate;
    
    /**
     * 0 means unset; the parser leaves it at 0 when the JSON has no duty key.
     */
    private int duty;
    
    public String getAddress() {
        return address;
    }
    
    public void setAddress(String address) {
        this.address = address;
    }
    
    public long getClockinDate() {
        return clockinDate;
    }
    
    public void setClockinDate(long clockinDate) {
        this.clockinDate = clockinDate;
    }
    
    public String getClockinLngLat() {
        return clockinLngLat;
    }
    
    public void setClockinLngLat(String clockinLngLat) {
        this.clockinLngLat = clockinLngLat;
    }
    
    public int getClockinId() {
        return clockinId;
    }
    
    public void setClockinId(int clockinId) {
        this.clockinId = clockinId;
    }
    
    public long getInsertTime() {
        return insertTime;
    }
    
    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }
    
    public long getUpdateTime() {
        return updateTime;
    }
    
    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
    
    public int getPunchId() {
        return punchId;
    }
    
    public void setPunchId(int punchId) {
        this.punchId = punchId;
    }
    
    public String getWifiMac() {
        return wifiMac;
    }
    
    public void setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
    }
    
    public String getWifiName() {
        return wifiName;
    }
    
    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }
    
    public String getDeptId() {
        return deptId;
    }
    
    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
    
    public String getUserId() {
        return userId;
    }
    
    public void setUserId(String userId) {
        this.userId = userId;
    }
    
    public String getLocationDescription() {
        return locationDescription;
    }
    
    public void setLocationDescription(String locationDescription) {
        this.locationDescription = locationDescription;
    }
    
    public String getDatetime() {
        return datetime;
    }
    
    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    /**
     * 未设置时按rate的奇偶推算
     */
    public int getDuty() {
        // Derives and stores the duty once: an odd rate gives 1 and an even rate gives 2, e.g.
        // rate 3 gives 1, rate 4 gives 2, rate 0 gives 2, and rate -3 gives 1 because -3 % 2 is
        // -1. A later setRate does not change a derived value.
        if (duty == 0) {
            duty = rate % 2 != 0 ? 1 : 2;
        }
        return duty;
    }

    /**
     * Passing 0 turns the rate-based fallback back on for the next getDuty.
     */
    public void setDuty(int duty) {
        this.duty = duty;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLocationCode() {
        return locationCode;
    }

    public void setLocationCode(String locationCode) {
        this.locationCode = locationCode;
    }
}
