package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * The user's account as the SSO server gives it (Gson model).
 */
public class Account implements Serializable {
    private String uid;
    private String puid;
    private String fid;
    private String name;
    private String uname;
    private String email;
    private String phone;
    private String schoolname;
    private String pic;
    private int maintype;
    private int boundaccount;
    private int loginId;
    private AccountInfo accountInfo;
    private UnitConfigInfo unitConfigInfo;
    private Controlinfo controlinfo;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    /** The user's school. */
    public String getSchoolname() {
        return schoolname;
    }

    /** The address of the user's picture. */
    public String getPic() {
        return pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUname() {
        return uname;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * 1 email, 2 phone: the name the account signs in with.
     */
    public int getMaintype() {
        return maintype;
    }

    /**
     * Bit mask of bound modules: 1 library, 2 fanya.
     */
    public int getBoundaccount() {
        return boundaccount;
    }

    /**
     * Bit mask of modules logged in: 1 library, 2 fanya.
     */
    public int getLoginId() {
        return loginId;
    }

    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        this.accountInfo = accountInfo;
    }

    public UnitConfigInfo getUnitConfigInfo() {
        return unitConfigInfo;
    }

    public void setUnitConfigInfo(UnitConfigInfo unitConfigInfo) {
        this.unitConfigInfo = unitConfigInfo;
    }

    public Controlinfo getControlinfo() {
        return controlinfo;
    }

    public void setControlinfo(Controlinfo controlinfo) {
        this.controlinfo = controlinfo;
    }
}
