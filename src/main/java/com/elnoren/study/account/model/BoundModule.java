/*
 * A read-only module entry filled by Gson from keys named like its fields, so the lowercase tip
 * names must match the answer exactly. CxOpac and CxFanya inherit it unchanged.
 */
package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * A module account bound to the user's account, with its login page and the hints shown there.
 */
public class BoundModule implements Serializable {
    /**
     * loginId is a string here, unlike the int loginId mask on Account.
     */
    private String loginId;
    private String boundUrl;
    private String loginUrl;
    private String tiptitle;
    private String tipuname;
    private String tippwd;

    public String getLoginId() {
        return loginId;
    }

    public String getBoundUrl() {
        return boundUrl;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public String getTipuname() {
        return tipuname;
    }

    public String getTippwd() {
        return tippwd;
    }
}
