/*
 * Plain holder filled by Gson from the flower JSON; it has getters only and no setters.
 */
package com.elnoren.mobile.resource.flower;

/**
 * A user's flower record: {"uid", "count": {"count"}}.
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
