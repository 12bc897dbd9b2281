/*
 * A flat holder for one notice with getters, setters, id-based equality and Parcelable support, so
 * it can travel in Intents and Bundles. writeToParcel and the Parcel constructor must list the
 * fields in exactly the same order and with matching types, because a Parcel carries no field
 * names. The reply list nests further NoticeInfo objects through the same CREATOR.
 */
package com.elnoren.mobile.notify;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A notice, letter or approval as the notice server gives it; also a local draft (status -1).
 * Two notices are equal when they have the same id.
 */
public class NoticeInfo implements Parcelable {
    private int id;
    private int sourceType;
    private String sourceUrl;
    private int folderId;
    private int isread;
    private String uu_id;
    /**
     * Has no setter here; within this class it is filled only by the Parcel constructor. The same
     * holds for praise_count, imgStr, attachment, names and tag.
     */
    private List<NoticeInfo> reply;
    private int praise_count;
    private int send_sign;
    private long insertTime;
    private String title;
    private String content;
    private List<String> imgs;
    private String imgStr;
    private String attachment;
    private String createrPuid;
    private String createrName;
    private int status;
    private int count_read;
    private int count_all;
    private String names;
    private String toNamesStr;
    /**
     * Kept apart from toNamesStr: getToNameStr builds its text from this list, while toNamesStr
     * holds whatever text was set.
     */
    private List<String> toNames;
    private String logo;
    private int top;
    private int isProcess;
    private String idCode;
    private int letterMode;
    private String tag;
    /** A draft's chosen receivers as JSON ({type, obj} each), put back when the draft is edited. */
    private String receiverJson;

    public NoticeInfo() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getSourceType() { return sourceType; }
    public void setSourceType(int sourceType) { this.sourceType = sourceType; }
    public String getSourceUrl() { return sourceUrl; }
    public void setSourceUrl(String sourceUrl) { this.sourceUrl = sourceUrl; }
    public int getFolderId() { return folderId; }
    public void setFolderId(int folderId) { this.folderId = folderId; }
    public int getIsread() { return isread; }
    public void setIsread(int isread) { this.isread = isread; }
    public String getUu_id() { return uu_id; }
    public void setUu_id(String uu_id) { this.uu_id = uu_id; }
    public List<NoticeInfo> getReply() { return reply; }
    public int getPraise_count() { return praise_count; }
    public int getSend_sign() { return send_sign; }
    public void setSend_sign(int send_sign) { this.send_sign = send_sign; }
    public long getInsertTime() { return insertTime; }
    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public List<String> getImgs() { return imgs; }
    public void setImgs(List<String> imgs) { this.imgs = imgs; }
    public String getImgStr() { return imgStr; }
    public String getAttachment() { return attachment; }
    public String getCreaterPuid() { return createrPuid; }
    public void setCreaterPuid(String createrPuid) { this.createrPuid = createrPuid; }
    public String getCreaterName() { return createrName; }
    public void setCreaterName(String createrName) { this.createrName = createrName; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public int getCount_read() { return count_read; }
    public void setCount_read(int count_read) { this.count_read = count_read; }
    public int getCount_all() { return count_all; }
    public void setCount_all(int count_all) { this.count_all = count_all; }
    /**
     * Returns the toNames list itself, typed as Object. getToNameStr below joins the same list
     * with 、: [A, B] gives A、B, an empty list gives an empty string and null gives null.
     */
    public Object getReceiverArray() { return toNames; }
    /** The receivers' names as one text, from the {@code toNames} the server sends. */
    public String getToNameStr() { return toNames == null ? null : TextUtils.join("、", toNames); }
    public String getNames() { return names; }
    public String getToNamesStr() { return toNamesStr; }
    public void setToNamesStr(String toNamesStr) { this.toNamesStr = toNamesStr; }
    public List<String> getToNames() { return toNames; }
    public void setToNames(List<String> toNames) { this.toNames = toNames; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public int getTop() { return top; }
    public void setTop(int top) { this.top = top; }
    public int getIsProcess() { return isProcess; }
    public void setIsProcess(int isProcess) { this.isProcess = isProcess; }
    public String getIdCode() { return idCode; }
    public void setIdCode(String idCode) { this.idCode = idCode; }
    public int getLetterMode() { return letterMode; }
    public void setLetterMode(int letterMode) { this.letterMode = letterMode; }
    public String getTag() { return tag; }
    public String getReceiverJson() { return receiverJson; }
    public void setReceiverJson(String receiverJson) { this.receiverJson = receiverJson; }

    @Override
    public boolean equals(Object o) {
        // Only id is compared, so two notices with the same id but different text are equal. All
        // notices still at the default id 0 are also equal to each other, and a HashSet keeps just
        // one of them.
        return o instanceof NoticeInfo && ((NoticeInfo) o).id == id;
    }

    @Override
    public int hashCode() {
        // Returns id directly, which keeps it consistent with equals.
        return id;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added here must be read at the same position in the Parcel constructor, or every
        // later read takes the wrong bytes.
        dest.writeInt(id);
        dest.writeInt(sourceType);
        dest.writeString(sourceUrl);
        dest.writeInt(folderId);
        dest.writeInt(isread);
        dest.writeString(uu_id);
        // A null list is written as a marker that createTypedArrayList reads back as null, so null
        // and empty stay distinct; the string lists behave the same way.
        dest.writeTypedList(reply);
        dest.writeInt(praise_count);
        dest.writeInt(send_sign);
        dest.writeLong(insertTime);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeStringList(imgs);
        dest.writeString(imgStr);
        dest.writeString(attachment);
        dest.writeString(createrPuid);
        dest.writeString(createrName);
        dest.writeInt(status);
        dest.writeInt(count_read);
        dest.writeInt(count_all);
        dest.writeString(names);
        dest.writeString(toNamesStr);
        dest.writeStringList(toNames);
        dest.writeString(logo);
        dest.writeInt(top);
        dest.writeInt(isProcess);
        dest.writeString(idCode);
        dest.writeInt(letterMode);
        dest.writeString(tag);
        dest.writeString(receiverJson);
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; CREATOR calls it.
     */
    protected NoticeInfo(Parcel in) {
        id = in.readInt();
        sourceType = in.readInt();
        sourceUrl = in.readString();
        folderId = in.readInt();
        isread = in.readInt();
        uu_id = in.readString();
        // Uses this class's own CREATOR, so replies of replies are rebuilt to any depth.
        reply = in.createTypedArrayList(CREATOR);
        praise_count = in.readInt();
        send_sign = in.readInt();
        insertTime = in.readLong();
        title = in.readString();
        content = in.readString();
        imgs = in.createStringArrayList();
        imgStr = in.readString();
        attachment = in.readString();
        createrPuid = in.readString();
        createrName = in.readString();
        status = in.readInt();
        count_read = in.readInt();
        count_all = in.readInt();
        names = in.readString();
        toNamesStr = in.readString();
        toNames = in.createStringArrayList();
        logo = in.readString();
        top = in.readInt();
        isProcess = in.readInt();
        idCode = in.readString();
        letterMode = in.readInt();
        tag = in.readString();
        receiverJson = in.readString();
    }

    /**
     * Parcel finds this public static field by name to rebuild objects; newArray only allocates an
     * empty array.
     */
    public static final Creator<NoticeInfo> CREATOR = new Creator<NoticeInfo>() {
        @Override
        public NoticeInfo createFromParcel(Parcel in) {
            return new NoticeInfo(in);
        }

        @Override
        public NoticeInfo[] newArray(int size) {
            return new NoticeInfo[size];
        }
    };
}
