package com.elnoren.mobile.resource;

import com.elnoren.fanya.common.model.Clazz;
import com.fanzhou.common.GsonProvider;

import java.util.List;

/**
 * An item of the user's resources (a course, a group, a folder, a note...): its category
 * (cataid), its key in that category and its content as JSON. parent and subResource link the
 * resource tree.
 */
public class Resource {
    public static final String CATA_COURSE = "100000002";

    private String cataid;
    private String cataName;
    private String key;
    private String content;
    private int topsign;
    private transient Object contents;
    /** The key of the folder it sits in. */
    private String parentKey;
    private Resource parent;
    private List<Resource> subResource;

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
        this.contents = null;
    }

    /**
     * The content read as its category's bean (a course gives a Clazz), or null.
     */
    public Object getContents() {
        if (contents == null && content != null && CATA_COURSE.equals(cataid)) {
            contents = GsonProvider.getGson().fromJson(content, Clazz.class);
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
}
