/*
 * Holds one invite code: its unit code, display name, web address and three int flags. Only dwcode
 * and isActive have setters, so the other fields can't be changed through this class.
 */
package com.elnoren.mobile.study.home;

/**
 * One of the user's invite codes: a unit ("dwcode") with its name and home page.
 */
public class InviteCode {
    private String dwcode;
    private String displayname;
    private String weburl;
    /**
     * isActive, canDel and isshowcode are plain ints whose meaning comes from the server.
     */
    private int isActive;
    private int canDel;
    private int isshowcode;

    public String getDwcode() {
        return dwcode;
    }

    public void setDwcode(String dwcode) {
        this.dwcode = dwcode;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getWeburl() {
        return weburl;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getCanDel() {
        return canDel;
    }

    public int getIsshowcode() {
        return isshowcode;
    }
}
