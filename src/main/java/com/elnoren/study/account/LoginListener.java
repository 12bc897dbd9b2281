/*
 * Two outcomes: success carries no data, failure carries a message text.
 */
package com.elnoren.study.account;

/**
 * The screen that started a log-in hears how it ended.
 */
public interface LoginListener {
    void onSuccess();

    /**
     * @param message the server's message, or the network error
     */
    void onFailure(String message);
}
