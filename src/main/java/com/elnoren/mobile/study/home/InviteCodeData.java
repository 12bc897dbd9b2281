/*
 * Payload of the invite-code list: the codes, plus hasUnithp, which is 1 when the unit has its own
 * home page; list stays null until it is set or filled.
 */
package com.elnoren.mobile.study.home;

import java.util.List;

/**
 * The user's invite codes and whether the unit has its own home page (1).
 */
public class InviteCodeData {
    private int hasUnithp;
    private List<InviteCode> list;

    public int getHasUnithp() {
        return hasUnithp;
    }

    public List<InviteCode> getList() {
        return list;
    }

    public void setList(List<InviteCode> list) {
        this.list = list;
    }
}
