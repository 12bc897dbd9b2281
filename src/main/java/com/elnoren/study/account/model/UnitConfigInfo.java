/*
 * mirror is null when the answer has no mirror key.
 */
package com.elnoren.study.account.model;

import java.io.Serializable;

/**
 * Settings of the user's unit (school).
 */
public class UnitConfigInfo implements Serializable {
    private Mirror mirror;

    public Mirror getMirror() {
        return mirror;
    }
}
