/*
 * Carries a voice attachment across a Parcel: local path, two object ids, title, type, a
 * titleEdited flag kept as an int, the file length and the voice length. writeToParcel and the
 * Parcel constructor share one order (five strings, one int, two longs) and must change together.
 * objectId, fileTitle, type and titleEdited have getters only, so in the shown code they get
 * values only from a Parcel.
 */
package com.elnoren.mobile.note.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A voice recording carried by an attachment (type 26).
 */
public class AttVoice implements Parcelable {
    private String local_Path;
    private String objectId;
    private String objectId2;
    private String fileTitle;
    private String type;
    /**
     * Kept as an int, not a boolean; it is written with writeInt and read with readInt.
     */
    private int titleEdited;
    private long fileLength;
    private long voiceLength;

    public AttVoice() {
    }

    /**
     * The order must match writeToParcel exactly. Reading the int before the last string would
     * shift every value that follows.
     */
    protected AttVoice(Parcel in) {
        local_Path = in.readString();
        objectId = in.readString();
        objectId2 = in.readString();
        fileTitle = in.readString();
        type = in.readString();
        titleEdited = in.readInt();
        fileLength = in.readLong();
        voiceLength = in.readLong();
    }

    public String getLocal_Path() {
        return local_Path;
    }

    public void setLocal_Path(String local_Path) {
        this.local_Path = local_Path;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getObjectId2() {
        return objectId2;
    }

    public void setObjectId2(String objectId2) {
        this.objectId2 = objectId2;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public String getType() {
        return type;
    }

    public int getTitleEdited() {
        return titleEdited;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public long getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(long voiceLength) {
        this.voiceLength = voiceLength;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(local_Path);
        dest.writeString(objectId);
        dest.writeString(objectId2);
        dest.writeString(fileTitle);
        dest.writeString(type);
        dest.writeInt(titleEdited);
        dest.writeLong(fileLength);
        dest.writeLong(voiceLength);
    }

    public static final Creator<AttVoice> CREATOR = new Creator<AttVoice>() {
        @Override
        public AttVoice createFromParcel(Parcel in) {
            return new AttVoice(in);
        }

        @Override
        public AttVoice[] newArray(int size) {
            return new AttVoice[size];
        }
    };
}
