/*
 * Parcelable payload for a group topic. It holds the topic's id, text, share link, creator and
 * images, plus the AttGroupInfo it belongs to. The group is nested as a Parcelable inside the same
 * parcel, so this class's layout depends on AttGroupInfo's field order as well as its own.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A group topic carried by an attachment (type 1), with the group it belongs to.
 */
public class AttTopic implements Parcelable {
    private long id;
    private String title;
    private AttGroupInfo att_group;
    private String content;
    private String shareUrl;
    private String creatorId;
    private String creatorName;
    private List<String> images;

    public AttTopic() {
    }

    /**
     * Reads in write order. The nested group is read with AttGroupInfo's class loader so the
     * parcel can create that class. A group that was written as null reads back as null.
     */
    protected AttTopic(Parcel in) {
        id = in.readLong();
        title = in.readString();
        att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
        content = in.readString();
        shareUrl = in.readString();
        creatorId = in.readString();
        creatorName = in.readString();
        images = in.createStringArrayList();
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public String getContent() {
        return content;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        // writeParcelable records the nested object's class name ahead of its fields;
        // readParcelable uses that name to find AttGroupInfo.CREATOR.
        dest.writeParcelable(att_group, flags);
        dest.writeString(content);
        dest.writeString(shareUrl);
        dest.writeString(creatorId);
        dest.writeString(creatorName);
        // A null images list is written as null and comes back as null from createStringArrayList.
        dest.writeStringList(images);
    }

    public static final Creator<AttTopic> CREATOR = new Creator<AttTopic>() {
        @Override
        public AttTopic createFromParcel(Parcel in) {
            return new AttTopic(in);
        }

        @Override
        public AttTopic[] newArray(int size) {
            return new AttTopic[size];
        }
    };
}
