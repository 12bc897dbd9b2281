/*
 * Adds a string lastValue, with a getter and setter, to the generic TContactList it extends.
 */
package com.elnoren.mobile.notify.bean;

import com.elnoren.mobile.contacts.bean.TContactList;

public class TListLastId<T> extends TContactList<T> {
    private String lastValue;

    public String getLastValue() {
        return lastValue;
    }

    public void setLastValue(String lastValue) {
        this.lastValue = lastValue;
    }
}
