/*
 * A class member row that list screens read through getters; only type can be changed, so any row
 * can be marked as a header.
 */
package com.elnoren.fanya.common.model;

/**
 * A class member row; type 1 is a section header.
 */
public class StudentClassMember {
    /**
     * Stays 0 unless set, so a row is a plain member until setType(1).
     */
    private int type;
    private String userId;
    private String uid;
    private String img;
    private String name;
    private String loginName;
    private String integral;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUserId() {
        return userId;
    }

    public String getUid() {
        return uid;
    }

    public String getImg() {
        return img;
    }

    public String getName() {
        return name;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getIntegral() {
        return integral;
    }
}
