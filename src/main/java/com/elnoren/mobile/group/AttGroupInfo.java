/*
 * Parcelable description of a group, carried on its own or nested inside AttTopic. Ten string
 * fields cross the parcel in one fixed order. AttTopic embeds this object with writeParcelable, so
 * changing that order also changes the layout of topic payloads.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A group carried by an attachment (type 7) or by a topic.
 */
public class AttGroupInfo implements Parcelable {
    /**
     * Three identifiers are stored here independently. Within this class, none is derived from
     * another.
     */
    private String id;
    private String groupId;
    private String bbsId;
    /**
     * name and groupName are both kept exactly as received; neither is filled in from the other.
     */
    private String name;
    private String groupName;
    private String groupLogo;
    private String creatorId;
    private String creatorName;
    /**
     * The creation time is a String, not a number, so it is parcelled as text exactly as received.
     */
    private String createTime;
    private String introduce;

    public AttGroupInfo() {
    }

    /**
     * Reads fields in the same order writeToParcel writes them. Every field is a String, so a
     * mismatch would not throw; it would shift values into the wrong fields.
     */
    protected AttGroupInfo(Parcel in) {
        id = in.readString();
        groupId = in.readString();
        bbsId = in.readString();
        name = in.readString();
        groupName = in.readString();
        groupLogo = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        createTime = in.readString();
        introduce = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getBbsId() {
        return bbsId;
    }

    public String getName() {
        return name;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupLogo() {
        return groupLogo;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getIntroduce() {
        return introduce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(groupId);
        dest.writeString(bbsId);
        dest.writeString(name);
        dest.writeString(groupName);
        dest.writeString(groupLogo);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        dest.writeString(createTime);
        dest.writeString(introduce);
    }

    public static final Creator<AttGroupInfo> CREATOR = new Creator<AttGroupInfo>() {
        @Override
        public AttGroupInfo createFromParcel(Parcel in) {
            return new AttGroupInfo(in);
        }

        @Override
        public AttGroupInfo[] newArray(int size) {
            return new AttGroupInfo[size];
        }
    };
}
