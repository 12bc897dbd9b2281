/*
 * Holds one reminder as stored and passed around the app. ReminderManager saves lists of it as
 * JSON in preferences through Gson, and it also travels between components as a Parcelable. The
 * parcel constructor must read the fields in exactly the order writeToParcel writes them.
 */
package com.elnoren.reminder.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A reminder: when it fires, what it says, and what a tap on it opens (an attachment as JSON, a live as JSON, or a chat link).
 */
public class RemindBean implements Parcelable {
    /**
     * Assigned by ReminderManager.createReminds, starting at 1; it is also the alarm request code
     * and the notification id.
     */
    private long id;
    /**
     * ReminderManager.updateRemind uses this value to find the reminders to point at a new
     * attachment.
     */
    private long creatTime;
    private String title;
    private String content;
    /**
     * Wall-clock milliseconds, given to AlarmManager as an RTC_WAKEUP trigger time.
     */
    private long remindTime;
    private String attachJson;
    /**
     * liveJson and chatLink have no setters here; they are filled from a parcel or by Gson, which
     * sets fields directly, so renaming a field loses its value in stored JSON.
     */
    private String liveJson;
    private String chatLink;

    public RemindBean() {
    }

    protected RemindBean(Parcel in) {
        id = in.readLong();
        creatTime = in.readLong();
        title = in.readString();
        content = in.readString();
        remindTime = in.readLong();
        attachJson = in.readString();
        liveJson = in.readString();
        chatLink = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(long creatTime) {
        this.creatTime = creatTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public String getAttachJson() {
        return attachJson;
    }

    public void setAttachJson(String attachJson) {
        this.attachJson = attachJson;
    }

    public String getLiveJson() {
        return liveJson;
    }

    public String getChatLink() {
        return chatLink;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(creatTime);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(remindTime);
        dest.writeString(attachJson);
        dest.writeString(liveJson);
        dest.writeString(chatLink);
    }

    public static final Creator<RemindBean> CREATOR = new Creator<RemindBean>() {
        @Override
        public RemindBean createFromParcel(Parcel in) {
            return new RemindBean(in);
        }

        @Override
        public RemindBean[] newArray(int size) {
            return new RemindBean[size];
        }
    };
}
