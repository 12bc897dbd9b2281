/*
 * Lets a list supply its rows' friend states by puid.
 */
package com.elnoren.mobile.contacts.state;

/**
 * A list's own friend states by puid: 0 stranger, 1 pending, 2 added, 3 already a friend.
 */
public interface ContactStateResolver {
    int getState(String puid);
}
