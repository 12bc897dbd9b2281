/*
 * Wraps a value with a load state. The constructor is private, so items come only from the three
 * factories; callers test isLoading and isError, and an item that is neither is ok.
 */
package com.elnoren.reader.epub;

/** A loader result: loading, ok or an error with its message, with its data. */
public class PageItem<T> {
    private static final int LOADING = 0;
    private static final int OK = 1;
    private static final int ERROR = 2;

    /**
     * Always one of LOADING, OK or ERROR, because only the factories set it.
     */
    private final int status;
    /**
     * Null for ok and loading items; only error() supplies a message.
     */
    private final String message;
    /**
     * Every state carries data, so a loading or error item can still hold its page.
     */
    private final T data;

    private PageItem(int status, String message, T data) {
        this.status = status;
        this.message = message;
        this.data = data;
    }

    public static <T> PageItem<T> ok(T data) {
        return new PageItem<>(OK, null, data);
    }

    public static <T> PageItem<T> error(String message, T data) {
        return new PageItem<>(ERROR, message, data);
    }

    public static <T> PageItem<T> loading(T data) {
        return new PageItem<>(LOADING, null, data);
    }

    public T getData() {
        return data;
    }

    public boolean isLoading() {
        return status == LOADING;
    }

    public boolean isError() {
        return status == ERROR;
    }

    public String getMessage() {
        return message;
    }
}
