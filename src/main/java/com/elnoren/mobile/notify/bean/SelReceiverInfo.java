/*
 * Wraps one selected receiver object and tags it with a type code taken from its runtime class in
 * the Parcelable constructor. Equality and hashing depend only on the wrapped object, so two
 * wrappers around equal objects count as one receiver in sets and list lookups. A parcel holds the
 * type first and then the wrapped object, and the Parcel constructor reads them back in that same
 * order.
 */
package com.elnoren.mobile.notify.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.mobile.chat.bean.AttChatGroup;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.ContactsDepartmentInfo;
import com.elnoren.mobile.group.Group;

import java.util.Objects;

public class SelReceiverInfo implements Parcelable {

    public static final int TYPE_PERSON = 0x01;
    public static final int TYPE_GROUP = 0x02;
    public static final int TYPE_DEPARTMENT = 0x03;
    public static final int TYPE_CHATGROUP = 0x04;
    public static final int TYPE_CLAZZ = 0x05;

    private int type;
    private Parcelable obj; // 显示的对象



    /**
     * The instanceof checks run top to bottom and the first match wins. A null object or any other
     * class leaves type 0, so no TYPE_ constant matches it.
     */
    public SelReceiverInfo(Parcelable obj) {
        this.obj = obj;
        if (obj instanceof ContactPersonInfo) {
            type = TYPE_PERSON;
        } else if (obj instanceof Clazz) {
            type = TYPE_CLAZZ;
        } else if (obj instanceof AttChatGroup) {
            type = TYPE_CHATGROUP;
        } else if (obj instanceof Group) {
            type =TYPE_GROUP;
        } else if (obj instanceof ContactsDepartmentInfo) {
            type = TYPE_DEPARTMENT;
        } else {
            type = 0;
        }
    }

    public int getType() {
        return type;
    }

    /**
     * Neither this setter nor setObj recomputes the other field, so callers can leave type out of
     * step with obj.
     */
    public void setType(int type) {
        this.type = type;
    }

    public Parcelable getObj() {
        return obj;
    }

    public void setObj(Parcelable obj) {
        this.obj = obj;
    }

    /**
     * The type field is ignored. Any argument that is not a SelReceiverInfo is compared directly
     * with the wrapped object by calling its own equals, so a wrapper can equal a bare
     * ContactPersonInfo that equals its content.
     */
    @Override
    public boolean equals(Object obj1) {
        if (this == obj1) {
            return true;
        }
        if (obj1 == null) {
            return false;
        }
        if (getClass() == obj1.getClass()) {
            SelReceiverInfo info = (SelReceiverInfo) obj1;
            return Objects.equals(obj, info.obj);
        } else {
            return Objects.equals(obj1, obj);
        }
    }

    @Override
    public int hashCode() {
        // This uses only obj, matching equals between wrappers; a null obj hashes to 31.
        return Objects.hash(obj);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order: int first, then the
        // parcelable.
        dest.writeInt(this.type);
        dest.writeParcelable((Parcelable) this.obj, flags);
    }

    /**
     * Leaves type 0 and obj null until the setters are called.
     */
    public SelReceiverInfo() {
    }

    protected SelReceiverInfo(Parcel in) {
        this.type = in.readInt();
        // This class's loader resolves the nested parcelable's concrete class while it is read.
        this.obj = in.readParcelable(SelReceiverInfo.class.getClassLoader());
    }

    public static final Creator<SelReceiverInfo> CREATOR = new Creator<SelReceiverInfo>() {
        @Override
        public SelReceiverInfo createFromParcel(Parcel source) {
            return new SelReceiverInfo(source);
        }

        @Override
        public SelReceiverInfo[] newArray(int size) {
            return new SelReceiverInfo[size];
        }
    };
}
