/*
 * Read-only bean of invite-code details: the code's home config as an InviteCode; the new unit's
 * fid, dxfid and name; a login id and a description; and the field and invitecode used when a
 * value must be completed.
 */
package com.elnoren.mobile.study.home;

/**
 * The details of an invite-code answer: the code's home config, the unit that owns the code when
 * it is another account's, or the field to complete.
 */
public class InviteCodeResultData {
    private InviteCode homeConfig;
    private String newfid;
    private String newdxfid;
    private String newfname;
    private int loginid;
    private String des;
    private String field;
    private String invitecode;

    public InviteCode getHomeConfig() {
        return homeConfig;
    }

    public String getNewfid() {
        return newfid;
    }

    public String getNewdxfid() {
        return newdxfid;
    }

    public String getNewfname() {
        return newfname;
    }

    public int getLoginid() {
        return loginid;
    }

    public String getDes() {
        return des;
    }

    public String getField() {
        return field;
    }

    public String getInvitecode() {
        return invitecode;
    }
}
