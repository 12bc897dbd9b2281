/*
 * A flattened view of one module. The id, addresses, login-page hints and a JSON string are set
 * one at a time, while only loginUrl can be read back.
 */
package com.elnoren.study.account.model;

/**
 * One bound module of the account in a common form, whatever the module.
 */
public class AccountInfoMerge {
    /**
     * The field names mirror BoundModule's, except id and jsonString, which have no counterpart
     * there.
     */
    private String id;
    private String boundUrl;
    private String loginUrl;
    private String tipTitle;
    private String tipUname;
    private String tipPwd;
    private String jsonString;

    public void setId(String id) {
        this.id = id;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setTipTitle(String tipTitle) {
        this.tipTitle = tipTitle;
    }

    public void setTipUname(String tipUname) {
        this.tipUname = tipUname;
    }

    public void setTipPwd(String tipPwd) {
        this.tipPwd = tipPwd;
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
}
