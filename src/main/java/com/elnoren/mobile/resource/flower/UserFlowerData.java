package com.elnoren.mobile.resource.flower;

/**
 * How many flowers a user has been given.
 */
public class UserFlowerData {
    private int count;

    public int getCount() {
        return count;
    }
}
