/*
 * Plain bean that names a past destination by a type code, an id and a display name. Every field
 * has a setter, and the class has no logic.
 */
package com.elnoren.mobile.group;

/**
 * A place the user wrote or forwarded to before: a notebook (type 0) or a group (type 1), by id
 * and name.
 */
public class ForwardHistory {
    private int type;
    /**
     * The id is kept as a string whatever the destination type.
     */
    private String id;
    private String name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
