package com.elnoren.mobile.resource.flower;

/**
 * The flowers one user has been given.
 */
public class UserFlower {
    private String uid;
    private UserFlowerData count;

    public String getUid() {
        return uid;
    }

    public UserFlowerData getCount() {
        return count;
    }
}
