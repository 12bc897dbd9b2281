/*
 * Mutable box for one int; the value can be read and replaced after construction.
 */
package com.elnoren.mobile.notify.holder;

public class IntHolder {
    int value;

    public IntHolder(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
