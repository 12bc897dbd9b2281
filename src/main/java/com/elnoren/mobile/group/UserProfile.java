/*
 * A Serializable profile bean, so Java serialization can pass it whole. Identity fields have
 * getters only, while the invite code, its show flag and the expiry can be changed in place.
 */
package com.elnoren.mobile.group;

import java.io.Serializable;

/**
 * A user's profile: who it is and the personal invite code (with its QR code) it shares.
 */
public class UserProfile implements Serializable {
    private String uid;
    private String name;
    private String inviteCode;
    /** 1 while the invite code and QR code are shown, 0 once withdrawn. */
    private int showQrcode;
    /**
     * The expiry is stored as a long, and this class does not fix its unit.
     */
    private long expireTime;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }
}
