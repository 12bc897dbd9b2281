package com.elnoren.mobile.resource;

/**
 * A resource of a catalog, its content the JSON of the catalog's model.
 */
public class Resource {
    private String cataid;
    private String cataName;
    private String key;
    private String content;

    public void setCataid(String cataid) {
        this.cataid = cataid;
    }

    public void setCataName(String cataName) {
        this.cataName = cataName;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
