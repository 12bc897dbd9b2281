package com.elnoren.mobile.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LiveStatus;
import com.fanzhou.common.GsonProvider;
import com.google.gson.Gson;
import java.util.HashMap;

/**
 * A live or course card carried by an attachment (types 15 and 30); description holds the live's parameters.
 */
public class AttChatCourse implements Parcelable {
    private String id;
    private String title;
    private String subTitle;
    private String logo;
    private int status;
    private String cardStatusTip;
    private int type;
    private String atypeName;
    private int toolbarType;
    private AttCourseInfo courseInfo;
    private LiveStatus liveStatus;
    private HashMap<String, Object> description;

    public AttChatCourse() {
    }

    protected AttChatCourse(Parcel in) {
        id = in.readString();
        title = in.readString();
        subTitle = in.readString();
        logo = in.readString();
        status = in.readInt();
        cardStatusTip = in.readString();
        type = in.readInt();
        atypeName = in.readString();
        toolbarType = in.readInt();
        courseInfo = in.readParcelable(AttCourseInfo.class.getClassLoader());
        liveStatus = in.readParcelable(LiveStatus.class.getClassLoader());
        description = (HashMap<String, Object>) in.readHashMap(getClass().getClassLoader());
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getLogo() {
        return logo;
    }

    public int getStatus() {
        return status;
    }

    public String getCardStatusTip() {
        return cardStatusTip;
    }

    public int getType() {
        return type;
    }

    public String getAtypeName() {
        return atypeName;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public AttCourseInfo getCourseInfo() {
        return courseInfo;
    }

    public LiveStatus getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(LiveStatus liveStatus) {
        this.liveStatus = liveStatus;
    }

    public HashMap<String, Object> getDescription() {
        return description;
    }

    /**
     * The live parameters are carried in description (streamName, vdoid, ...).
     */
    public LiveParams getLiveParams() {
        if (description == null) {
            return null;
        }
        Gson gson = GsonProvider.getGson();
        return gson.fromJson(gson.toJson(description), LiveParams.class);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(subTitle);
        dest.writeString(logo);
        dest.writeInt(status);
        dest.writeString(cardStatusTip);
        dest.writeInt(type);
        dest.writeString(atypeName);
        dest.writeInt(toolbarType);
        dest.writeParcelable(courseInfo, flags);
        dest.writeParcelable(liveStatus, flags);
        dest.writeMap(description);
    }

    public static final Creator<AttChatCourse> CREATOR = new Creator<AttChatCourse>() {
        @Override
        public AttChatCourse createFromParcel(Parcel in) {
            return new AttChatCourse(in);
        }

        @Override
        public AttChatCourse[] newArray(int size) {
            return new AttChatCourse[size];
        }
    };
}
