/*
 * Checked exception holding only a message, thrown by LiveManager.Player.switchLive when there is
 * no stream to play.
 */
package com.elnoren.mobile.live;

public class LiveException extends Exception {

    public LiveException(String message) {
        super(message);
    }
}
