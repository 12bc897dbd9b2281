/*
 * Wraps every item in a SelReceiverInfo and keeps the wrappers in one SelDataInfo list; whether
 * two items count as the same is decided by SelReceiverInfo's equality.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

/**
 * A picker's selection: persons, groups, departments or classes, each at most once.
 */
public class SelPersonInfo {
    private final SelDataInfo selDataInfo = new SelDataInfo();

    public SelDataInfo getSelDataInfo() {
        return selDataInfo;
    }

    public void addItem(Parcelable item) {
        SelReceiverInfo info = new SelReceiverInfo(item);
        if (!selDataInfo.contains(info)) {
            selDataInfo.add(info);
        }
    }

    public void removeItem(Object item) {
        // Takes a wrapper as it is or wraps a Parcelable; any other type throws
        // ClassCastException.
        selDataInfo.remove(item instanceof SelReceiverInfo ? item : new SelReceiverInfo((Parcelable) item));
    }

    public boolean contains(Object item) {
        return selDataInfo.contains(new SelReceiverInfo((Parcelable) item));
    }

    public void clear() {
        selDataInfo.clear();
    }

    /**
     * Picked instead of addItem(Parcelable) when the argument's static type is Object; it makes
     * the same duplicate check after a cast.
     */
    public void addItem(Object item) {
        SelReceiverInfo info = new SelReceiverInfo((Parcelable) item);
        if (!selDataInfo.contains(info)) {
            selDataInfo.add(info);
        }
    }
}
