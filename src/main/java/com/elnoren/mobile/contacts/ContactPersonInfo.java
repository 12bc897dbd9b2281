/*
 * Carries one person between the contacts server, screens and Parcels. equals and hashCode both
 * key on puid first and on uid second, so list lookups such as contains and hash sets treat infos
 * from different sources as one person.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.content.Context;

/**
 * A person of the contacts (Gson, Parcelable). relation is the friendship with the user: 0 none,
 * 1 asked, 2 friends. Two infos are the same person when their puid (or, without one, uid)
 * matches.
 */
public class ContactPersonInfo implements Parcelable {
    private String uid;
    private String puid;
    private String name;
    private String pic;
    private String dept;
    private String schoolname;
    private int type;
    private int relation;

    public ContactPersonInfo() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go in at
     * the same place in both, or every later field is read shifted.
     */
    protected ContactPersonInfo(Parcel in) {
        uid = in.readString();
        puid = in.readString();
        name = in.readString();
        pic = in.readString();
        dept = in.readString();
        schoolname = in.readString();
        type = in.readInt();
        relation = in.readInt();
    }

    public String getUid() {
        return uid;
    }

    public String getPuid() {
        return puid;
    }

    public String getName() {
        return name;
    }

    public String getPic() {
        return pic;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ContactPersonInfo)) {
            return false;
        }
        ContactPersonInfo other = (ContactPersonInfo) o;
        // With a puid, only puids are compared, so {puid a, uid 1} equals {puid a, uid 2}; without
        // one, the other info must also lack a puid and have the same non-null uid.
        return puid != null ? puid.equals(other.puid) : other.puid == null && uid != null && uid.equals(other.uid);
    }

    @Override
    public int hashCode() {
        // Uses the same key as equals, so equal infos hash alike; 0 when neither id is set.
        return puid != null ? puid.hashCode() : uid != null ? uid.hashCode() : 0;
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
        dest.writeString(pic);
        dest.writeString(dept);
        dest.writeString(schoolname);
        dest.writeInt(type);
        dest.writeInt(relation);
    }

    /**
     * Rebuilds infos through the Parcel constructor, for example when a list extra is read back.
     */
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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setName(String name) {
        this.name = name;
    }
    public String getSchoolname() { return schoolname; }
    public String getDept() { return dept; }
    public int getType() { return type; }

    public String getShowName(Context context) {
        return name;
    }
}
