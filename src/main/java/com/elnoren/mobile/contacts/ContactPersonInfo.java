package com.elnoren.mobile.contacts;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A person of the contacts.
 */
public class ContactPersonInfo implements Parcelable {
    private String uid;
    private String puid;
    private String name;
    private String schoolname;
    private String dept;
    private int type;

    public ContactPersonInfo() {
    }

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }
    public String getPuid() { return puid; }
    public void setPuid(String puid) { this.puid = puid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSchoolname() { return schoolname; }
    public void setSchoolname(String schoolname) { this.schoolname = schoolname; }
    public String getDept() { return dept; }
    public void setDept(String dept) { this.dept = dept; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public String getShowName(Context context) {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ContactPersonInfo && puid != null && puid.equals(((ContactPersonInfo) o).puid);
    }

    @Override
    public int hashCode() {
        return puid == null ? 0 : puid.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(puid);
        dest.writeString(name);
        dest.writeString(schoolname);
        dest.writeString(dept);
        dest.writeInt(type);
    }

    protected ContactPersonInfo(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        schoolname = in.readString();
        dept = in.readString();
        type = in.readInt();
    }

    public static final Creator<ContactPersonInfo> CREATOR = new Creator<ContactPersonInfo>() {
        @Override
        public ContactPersonInfo createFromParcel(Parcel in) {
            return new ContactPersonInfo(in);
        }

        @Override
        public ContactPersonInfo[] newArray(int size) {
            return new ContactPersonInfo[size];
        }
    };
}
