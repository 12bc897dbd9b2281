/*
 * Plain bean of four int permission flags for replies (delete, add, topSet and update), each with
 * a getter and a setter and no checks on the values.
 */
package com.elnoren.mobile.group;

/**
 * What the user may do to replies of a shared item (1 may, 0 may not).
 */
public class ReplyAuth {
    private int delete;
    private int add;
    private int topSet;
    private int update;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }

    public int getAdd() {
        return add;
    }

    public void setAdd(int add) {
        this.add = add;
    }

    public int getTopSet() {
        return topSet;
    }

    public void setTopSet(int topSet) {
        this.topSet = topSet;
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }
}
