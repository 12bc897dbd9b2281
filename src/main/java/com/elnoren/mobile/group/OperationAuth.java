package com.elnoren.mobile.group;

/**
 * What the user may do to a shared item: delete it (1) or not (0).
 */
public class OperationAuth {
    private int delete;

    public int getDelete() {
        return delete;
    }

    public void setDelete(int delete) {
        this.delete = delete;
    }
}
