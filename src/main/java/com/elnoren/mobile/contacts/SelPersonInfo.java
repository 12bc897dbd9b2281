package com.elnoren.mobile.contacts;

import android.os.Parcelable;

import com.elnoren.mobile.notify.bean.SelReceiverInfo;

/**
 * The receivers chosen on the compose screen: persons, groups, departments, classes, chat groups.
 */
public class SelPersonInfo {
    private final SelDataInfo selDataInfo = new SelDataInfo();

    public SelDataInfo getSelDataInfo() {
        return selDataInfo;
    }

    public void addItem(Object item) {
        SelReceiverInfo info = new SelReceiverInfo((Parcelable) item);
        if (!selDataInfo.contains(info)) {
            selDataInfo.add(info);
        }
    }

    public void removeItem(Object item) {
        selDataInfo.remove(new SelReceiverInfo((Parcelable) item));
    }

    public void clear() {
        selDataInfo.clear();
    }
}
