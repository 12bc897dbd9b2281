/*
 * Holds one count field, set by Gson when flower JSON is parsed.
 */
package com.elnoren.mobile.resource.flower;

/**
 * The flowers a user was given.
 */
public class UserFlowerData {
    private int count;

    public int getCount() {
        return count;
    }
}
