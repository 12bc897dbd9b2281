/*
 * Parcelable model of one note, whose content uses the image-marker format that ContentItems
 * parses. Attachments are kept both as a list and as a JSON string. Each setter clears the other
 * form, and the getters rebuild the missing one lazily with Gson; tempAttachment works the same
 * way. When editor data, found lazily through EditorDataDao by editorId, is present, its
 * attachment list takes precedence over the note's own. Notes sort pinned first, then by sort,
 * then newest updateTime. Parcel reading and writing depend on one shared field order.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.elnoren.core.AppContexts;
import com.elnoren.mobile.editor.dao.EditorDataDao;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.util.ObjectCloner;
import com.elnoren.mobile.group.Attachment;
import com.fanzhou.common.GsonProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Note implements Parcelable, Comparable<Note> {
    private String cid;
    private String notebookCid;
    private String title;
    private String content;
    private String tag;
    private List<NoteImage> imgs;
    private long createTime;
    private long updateTime;
    private String imgsStr;
    private String shareUrl;
    private String relationId;
    private String editorId;
    private int top = 0; // 0未置顶，1已置顶
    private int type = 0;
    private double sort;
    private int version = 0;
    private int editStatus = 0;
    private int action;
    private int isRtf;
    private int picture_uploaded = 1;

    /**
     * List form of attachments; each setter nulls whichever of this and the JSON form it did not
     * set, so the one left set is the one to follow.
     */
    private ArrayList<Attachment> attachment;
    private String attachments;

    /**
     * Object form of the temporary attachment, paired with tempAttachment_str the same way as the
     * attachment list and its JSON.
     */
    private Attachment tempAttachment;
    private String tempAttachment_str;
    /**
     * Cached after the first lookup by editorId.
     */
    private EditorData editorData;

    public Note() {
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getNotebookCid() {
        return notebookCid;
    }

    public void setNotebookCid(String notebookCid) {
        this.notebookCid = notebookCid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public double getSort() {
        return sort;
    }

    public void setSort(double sort) {
        this.sort = sort;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    /**
     * Serialises the list only when no string is held. Once built, the string is returned as is
     * until setAttachments or setAttachment clears it.
     */
    public String getAttachments() {
        if (TextUtils.isEmpty(attachments) && attachment != null && !attachment.isEmpty()) {
            Gson gson = GsonProvider.getGson();
            attachments = gson.toJson(attachment);
        }
        return attachments;
    }

    /**
     * Drops the list so getAttachment parses this string on its next call.
     */
    public void setAttachments(String attachments) {
        attachment = null;
        this.attachments = attachments;
    }

    public String getRelationId() {
        return relationId;
    }

    public void setRelationId(String relationId) {
        this.relationId = relationId;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    /**
     * Parses the string only when no object is held, then caches the result.
     */
    public Attachment getTempAttachment() {
        if (tempAttachment == null && !TextUtils.isEmpty(tempAttachment_str)) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<Attachment>() {
            }.getType();
            tempAttachment = gson.fromJson(tempAttachment_str, type);
        }
        return tempAttachment;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        tempAttachment_str = null;
        this.tempAttachment = tempAttachment;
    }

    /**
     * Unlike getAttachments, this re-serialises the object on every call while one is held, so the
     * string follows the object.
     */
    public String getTempAttachment_str() {
        if (tempAttachment != null) {
            Gson gson = GsonProvider.getGson();
            tempAttachment_str = gson.toJson(tempAttachment);
        }
        return tempAttachment_str;
    }

    /**
     * Drops the object so getTempAttachment parses this string on demand.
     */
    public void setTempAttachment_str(String tempAttachment_str) {
        tempAttachment = null;
        this.tempAttachment_str = tempAttachment_str;
    }

    //每次都要生成新ContentItems,因为每次都要经过setContentText方法进行解析
    public List<NoteImage> getAllImgsFromContent(Context context) {
        // Uses the String overload, so images are looked up only in the database, not in imgs.
        ContentItems items = new ContentItems(context);
        items.setContentText(this.content);
        return items.getAllNoteImages();
    }

    /**
     * Counts the imgs list, not the image markers in content.
     */
    public int getImageCount() {
        return imgs == null ? 0 : imgs.size();
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        // Zero means unset, so the creation time is stored and returned in its place.
        if (updateTime == 0) {
            updateTime = createTime;
        }
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public List<NoteImage> getImgs() {
        return imgs;
    }

    public void setImgs(List<NoteImage> imgs) {
        this.imgs = imgs;
    }

    public String getImgsStr() {
        return imgsStr;
    }

    public void setImgsStr(String imgsStr) {
        this.imgsStr = imgsStr;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getEditStatus() {
        return editStatus;
    }

    public void setEditStatus(int editStatus) {
        this.editStatus = editStatus;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPicture_uploaded() {
        return picture_uploaded;
    }

    public void setPicture_uploaded(int picture_uploaded) {
        this.picture_uploaded = picture_uploaded;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEditorId() {
        return editorId;
    }

    public void setEditorId(String editorId) {
        this.editorId = editorId;
    }

    public EditorData getEditorData() {
        // Loaded with the application-wide context and cached. With an empty editorId, whatever
        // was last set, possibly null, is returned.
        if (editorData == null && !TextUtils.isEmpty(editorId)) {
            EditorDataDao dao = EditorDataDao.getInstance(AppContexts.getContext());
            editorData = dao.findById(editorId);
        }
        return editorData;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
        // Keeps editorId in step with the data; passing null leaves the old editorId in place.
        if (editorData != null) {
            this.editorId = editorData.getId();
        }
    }

    /**
     * When editor data is present, its list is returned instead of the note's own. Otherwise the
     * JSON string is parsed once and cached in the list field.
     */
    public ArrayList<Attachment> getAttachment() {
        if (getEditorData() != null) {
            return editorData.getAttachmentList();
        }
        if (attachment == null && !TextUtils.isEmpty(attachments)) {
            Gson gson = GsonProvider.getGson();
            Type type = new TypeToken<ArrayList<Attachment>>() {
            }.getType();
            attachment = gson.fromJson(attachments, type);
        }
        return attachment;
    }

    /**
     * Also trims each attached note's contentTxt longer than 50 characters to its first 48,
     * changing the passed objects in place; a 60-character text becomes 48.
     */
    public void setAttachment(ArrayList<Attachment> attachment) {
        attachments = null;
        this.attachment = attachment;
        if (attachment != null) {
            for (Attachment ment : attachment) {
                AttNote note = ment.getAtt_note();
                if (note != null) {
                    String contentTxt = note.getContentTxt();
                    if (!TextUtils.isEmpty(contentTxt) && contentTxt.length() > 50) {
                        contentTxt = contentTxt.substring(0, 48);
                        note.setContentTxt(contentTxt);
                    }
                }
            }
        }
    }

    public Attachment getAttachment0() {
        List<Attachment> attachment = getAttachment();
        if (attachment == null || attachment.isEmpty()) {
            return null;
        }
        return attachment.get(0);
    }

    /**
     * Replaces the first attachment, or inserts one if the list is empty. The JSON string is
     * cleared, so that it is built again from the list.
     */
    public void setAttachment0(Attachment att) {
        // Goes through getAttachment, so when editor data exists, its list becomes this note's
        // field and is the list that gets changed.
        attachment = getAttachment();
        attachments = null;
        if (attachment == null) {
            attachment = new ArrayList<Attachment>();
        }
        if (!attachment.isEmpty()) {
            // Removing index 0 and then inserting at 0 replaces the first element and leaves the
            // rest in order.
            attachment.remove(0);
        }
        attachment.add(0, att);
    }

    /**
     * Falls back in order: the explicit title, then a title built from content by
     * ContentItems.createTitle, then "[红包]" when every attachment has a red packet or "[附件]"
     * otherwise. Returns "" when none of these applies.
     */
    public String getNoteTitle(Context context) {
        if (!TextUtils.isEmpty(title)) {
            return title;
        }

        if (!TextUtils.isEmpty(content)) {
            ContentItems items = new ContentItems(context);
            items.setContentText(content);
            String contentTxt = items.createTitle();
            if (!TextUtils.isEmpty(contentTxt)) {
                return contentTxt;
            }
        }

        List<Attachment> attachment = getAttachment();
        if (attachment != null && !attachment.isEmpty()) {
            boolean isRedPacket = true;
            for (Attachment att : attachment) {
                if (att.getAtt_red_packet() == null) {
                    isRedPacket = false;
                    break;
                }
            }
            if (isRedPacket) {
                return "[红包]";
            } else {
                return "[附件]";
            }
        }

        return "";
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        Note note = (Note) o;

        if (top != note.top)
            return false;
        if (editStatus != note.editStatus)
            return false;
        if (Double.compare(note.sort, sort) != 0)
            return false;
        if (cid != null ? !cid.equals(note.cid) : note.cid != null)
            return false;
        if (notebookCid != null ? !notebookCid.equals(note.notebookCid)
                : note.notebookCid != null)
            return false;
        if (title != null ? !title.equals(note.title) : note.title != null)
            return false;
        if (content != null ? !content.equals(note.content) : note.content != null)
            return false;

        // Converts a held object to its string through setTempAttachment_str, on both notes. That
        // setter drops the object, so a later getTempAttachment parses a new one.
        if (TextUtils.isEmpty(tempAttachment_str) && tempAttachment != null) {
            Gson gson = GsonProvider.getGson();
            setTempAttachment_str(gson.toJson(tempAttachment));
        }
        if (TextUtils.isEmpty(note.tempAttachment_str) && note.tempAttachment != null) {
            Gson gson = GsonProvider.getGson();
            note.setTempAttachment_str(gson.toJson(note.tempAttachment));
        }
        if (!TextUtils.equals(tempAttachment_str, note.tempAttachment_str)) {
            return false;
        }

        {
            EditorData data1 = getEditorData();
            // The other note's editor data is read from the field, not loaded. Editor content is
            // compared only when both sides already have it.
            EditorData data2 = note.editorData;
            if (data1 != null && data2 != null) {
                if (!TextUtils.equals(data1.getContent(), data2.getContent())) {
                    return false;
                }
            }
        }

        List<Attachment> attachment = getAttachment();
        List<Attachment> otherAttachment = note.getAttachment();
        // Reached only after all earlier fields matched, so two notes without attachments are
        // equal here.
        if (attachment == null && otherAttachment == null) {
            return true;
        } else {
            if (attachment == null || otherAttachment == null) {
                return false;
            }
            // Attachment lists are compared by their Gson JSON, not element by element.
            Gson gson = GsonProvider.getGson();
            String att1 = gson.toJson(attachment);
            Gson gson1 = GsonProvider.getGson();
            String att2 = gson1.toJson(otherAttachment);
            return att1.equals(att2);
        }
    }

    /**
     * Uses cid, notebookCid, title, content, top, sort and the attachment JSON, all of which
     * equals also compares. sort is folded the same way Double.hashCode does it.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = cid != null ? cid.hashCode() : 0;
        result = 31 * result + (notebookCid != null ? notebookCid.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (content != null ? content.hashCode() : 0);
        result = 31 * result + top;
        temp = Double.doubleToLongBits(sort);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        List<Attachment> attachment = getAttachment();
        result = 31 * result + (attachment != null ? GsonProvider.getGson().toJson(attachment).hashCode() : 0);
        return result;
    }

    @Override
    public int compareTo(Note another) {
        // A note with top == 1 comes before one with any other value. Between two non-1 values
        // that differ, the result is 1 regardless of order.
        if (this.top == another.top) {
            return sortExcludeTop(another);
        }
        if (this.top == 1) {
            return -1;
        } else {
            return 1;
        }
    }

    @Override
    public Object clone() {
        return ObjectCloner.deepCopy(this);
    }

    // 排除置顶后的排序
    protected int sortExcludeTop(Note another) {
        if (this.sort == another.sort) {
            if (this.updateTime == another.updateTime) {
                return 0;
            }
            return this.updateTime <= another.updateTime ? 1 : -1;
        } else {
            return this.sort > another.sort ? 1 : -1;
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A new field must be added at
     * the same position in both.
     */
    protected Note(Parcel in) {
        cid = in.readString();
        notebookCid = in.readString();
        title = in.readString();
        content = in.readString();
        createTime = in.readLong();
        updateTime = in.readLong();
        imgs = in.createTypedArrayList(NoteImage.CREATOR);
        imgsStr = in.readString();
        top = in.readInt();
        type = in.readInt();
        sort = in.readDouble();
        version = in.readInt();
        editStatus = in.readInt();
        attachment = in.createTypedArrayList(Attachment.CREATOR);
        shareUrl = in.readString();
        attachments = in.readString();
        picture_uploaded = in.readInt();
        tempAttachment = in.readParcelable(Attachment.class.getClassLoader());
        tempAttachment_str = in.readString();
        relationId = in.readString();
        tag = in.readString();
        editorId = in.readString();
        editorData = in.readParcelable(EditorData.class.getClassLoader());
        isRtf = in.readInt();
        action = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cid);
        dest.writeString(notebookCid);
        dest.writeString(title);
        dest.writeString(content);
        dest.writeLong(createTime);
        dest.writeLong(updateTime);
        dest.writeTypedList(imgs);
        dest.writeString(imgsStr);
        dest.writeInt(top);
        dest.writeInt(type);
        dest.writeDouble(sort);
        dest.writeInt(version);
        dest.writeInt(editStatus);
        dest.writeTypedList(attachment);
        dest.writeString(shareUrl);
        dest.writeString(attachments);
        dest.writeInt(picture_uploaded);
        dest.writeParcelable(tempAttachment, flags);
        dest.writeString(tempAttachment_str);
        dest.writeString(relationId);
        dest.writeString(tag);
        dest.writeString(editorId);
        dest.writeParcelable(editorData, flags);
        dest.writeInt(isRtf);
        dest.writeInt(action);
    }

    /**
     * Both methods delegate to helpers that call the Parcel constructor or allocate the array.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return createNote(in);
        }

        @Override
        public Note[] newArray(int size) {
            return createNoteArray(size);
        }

        public Note createNote(Parcel in) {
            return new Note(in);
        }

        public Note[] createNoteArray(int size) {
            return new Note[size];
        }
    };
}
