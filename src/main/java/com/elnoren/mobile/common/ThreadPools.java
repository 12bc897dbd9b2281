/*
 * Holds one fixed pool of four threads shared by the app, and makes new pools on request.
 */
package com.elnoren.mobile.common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared background threads.
 */
public class ThreadPools {
    /**
     * Created with the class and not shut down anywhere here.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);

    public static Executor getExecutor() {
        return EXECUTOR;
    }

    /**
     * Each call builds a new pool the caller owns; its threads stay until it is shut down.
     */
    public static Executor create(int threads) {
        return Executors.newFixedThreadPool(threads);
    }
}
