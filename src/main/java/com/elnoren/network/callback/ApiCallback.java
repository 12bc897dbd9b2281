/*
 * Receives either the parsed body or the failure of one request.
 */
package com.elnoren.network.callback;

/**
 * The outcome of a request: its body, or the failure that stopped it.
 */
public interface ApiCallback<T> {
    void onSuccess(T data);

    void onFailure(Throwable throwable);
}
