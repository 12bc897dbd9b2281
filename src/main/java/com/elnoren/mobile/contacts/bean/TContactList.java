/*
 * A page's items as one list; null until set or parsed.
 */
package com.elnoren.mobile.contacts.bean;

import java.util.List;

/**
 * A list of items as one page.
 */
public class TContactList<T> {
    private List<T> list;

    public List<T> getList() {
        return list;
    }

    public void setList(List<T> list) {
        this.list = list;
    }
}
