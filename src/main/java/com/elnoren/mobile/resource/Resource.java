/*
 * One node of the user's resource tree: a category id, a key and raw JSON content, plus a parent
 * and a child list that ResourceTreeBuilder fills. getContents turns the raw content into a typed
 * bean on the first call and caches it until setContent replaces the text. Parcelling copies only
 * the flat fields, so a resource that crosses a Parcel loses its parent, its children and its
 * cached bean.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.fanzhou.common.GsonProvider;

import java.util.List;

/**
 * An item of the user's resources (a course, a group, a folder, a note...): its category
 * (cataid), its key in that category and its content as JSON. parent and subResource link the
 * resource tree.
 */
public class Resource implements Parcelable {
    /**
     * The course category id; getContents parses content as a Clazz when cataid equals it.
     */
    public static final String CATA_COURSE = "100000002";

    private String cataid;
    private String cataName;
    private String key;
    private String content;
    /**
     * Sort weight: ResourceUtils.sort puts higher values first, and the value is 0 when unset.
     */
    private int topsign;
    /**
     * Cache for getContents; it is transient, so Java serialization and default Gson skip it.
     */
    private transient Object contents;
    /** The key of the folder it sits in. */
    private String parentKey;
    private Resource parent;
    private List<Resource> subResource;
    private String id;
    private String owner;
    private String unitId;

    public Resource() {
    }

    /**
     * Reads the nine flat fields in exactly the order writeToParcel writes them; parent,
     * subResource and contents are not read, so they start null.
     */
    protected Resource(Parcel in) {
        cataid = in.readString();
        cataName = in.readString();
        key = in.readString();
        content = in.readString();
        topsign = in.readInt();
        parentKey = in.readString();
        id = in.readString();
        owner = in.readString();
        unitId = in.readString();
    }

    public String getCataid() {
        return cataid;
    }

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public String getCataName() {
        return cataName;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
        // Drops the cached bean so the next getContents parses the new text instead of returning
        // the old one.
        this.contents = null;
    }

    /**
     * The content read as its category's bean (a course gives a Clazz, a folder a FolderInfo),
     * or null.
     */
    public Object getContents() {
        // Parses only when nothing is cached and text exists: cataid 100000002 gives a Clazz and
        // 100000017 gives a FolderInfo. Any other cataid, or null content, returns null, and
        // malformed content makes Gson throw.
        if (contents == null && content != null && CATA_COURSE.equals(cataid)) {
            contents = GsonProvider.getGson().fromJson(content, Clazz.class);
        } else if (contents == null && content != null && "100000017".equals(cataid)) {
            contents = GsonProvider.getGson().fromJson(content, FolderInfo.class);
        }
        return contents;
    }

    public int getTopsign() {
        return topsign;
    }

    public void setTopsign(int topsign) {
        this.topsign = topsign;
    }

    public String getParentKey() {
        return parentKey;
    }

    public void setParentKey(String parentKey) {
        this.parentKey = parentKey;
    }

    public Resource getParent() {
        return parent;
    }

    public void setParent(Resource parent) {
        this.parent = parent;
    }

    public List<Resource> getSubResource() {
        return subResource;
    }

    public void setSubResource(List<Resource> subResource) {
        this.subResource = subResource;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nine fields; their order is the format the Parcel constructor reads, so both must
     * change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cataid);
        dest.writeString(cataName);
        dest.writeString(key);
        dest.writeString(content);
        dest.writeInt(topsign);
        dest.writeString(parentKey);
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(unitId);
    }

    public static final Creator<Resource> CREATOR = new Creator<Resource>() {
        @Override
        public Resource createFromParcel(Parcel in) {
            return new Resource(in);
        }

        @Override
        public Resource[] newArray(int size) {
            return new Resource[size];
        }
    };
}
