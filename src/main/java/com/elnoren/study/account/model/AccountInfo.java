/*
 * Gson maps cx_opac and cx_fanya from keys of the same names; either one is null when its key is
 * absent.
 */
package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * The modules bound to an account: the library (cx_opac) and fanya (cx_fanya).
 */
public class AccountInfo implements Serializable {
    private CxOpac cx_opac;
    private CxFanya cx_fanya;

    public CxOpac getCx_opac() {
        return cx_opac;
    }

    public CxFanya getCx_fanya() {
        return cx_fanya;
    }

    /**
     * Only the fanya entry can be replaced after parsing.
     */
    public void setCx_fanya(CxFanya cx_fanya) {
        this.cx_fanya = cx_fanya;
    }
}
