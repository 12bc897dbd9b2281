/*
 * Immutable wrapper in one of three states, chosen by the factory methods. Loading carries
 * nothing, success carries only data (which may be null), and error carries only the throwable.
 * Callers check the is methods before reading the public fields.
 */
package com.elnoren.network;

/**
 * What a {@code LiveData<ApiResponse<T>>} service method gives: first a loading state, then the
 * body or the error of the call.
 */
public class ApiResponse<T> {
    private static final int LOADING = 0;
    private static final int SUCCESS = 1;
    private static final int ERROR = 2;

    /**
     * Private, so only the three factories can set it.
     */
    private final int state;
    public final T data;
    public final Throwable error;

    private ApiResponse(int state, T data, Throwable error) {
        this.state = state;
        this.data = data;
        this.error = error;
    }

    public static <T> ApiResponse<T> loading() {
        return new ApiResponse<>(LOADING, null, null);
    }

    public static <T> ApiResponse<T> success(T data) {
        return new ApiResponse<>(SUCCESS, data, null);
    }

    public static <T> ApiResponse<T> error(Throwable error) {
        return new ApiResponse<>(ERROR, null, error);
    }

    public boolean isLoading() {
        return state == LOADING;
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isError() {
        return state == ERROR;
    }
}
