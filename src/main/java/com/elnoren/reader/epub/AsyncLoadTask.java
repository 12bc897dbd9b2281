/*
 * execute() runs onPreLoad synchronously on the caller's thread and queues load() on a shared
 * worker. The result is then posted back through the main Handler. Every call on one task returns
 * the same LiveData, so a second execute() feeds the same observers.
 */
package com.elnoren.reader.epub;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs load() on the reader's worker thread and hands its result to a LiveData on the main
 * thread; onPreLoad runs on the main thread first, onFinished after the result is set. A
 * cancelled task sets no result.
 */
public abstract class AsyncLoadTask<P, R> {
    /**
     * One thread shared by every task, so loads run one at a time in the order they were started.
     */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final MutableLiveData<PageItem<R>> result = new MutableLiveData<>();
    /**
     * volatile, so a cancel() from any thread is seen by the main-thread check.
     */
    private volatile boolean cancelled;

    @NonNull
    protected abstract PageItem<R> load(P params);

    protected void onPreLoad(P params) {
    }

    protected void onFinished() {
    }

    protected void setResult(PageItem<R> item) {
        result.setValue(item);
    }

    public void cancel() {
        cancelled = true;
    }

    public LiveData<PageItem<R>> execute(final P params) {
        onPreLoad(params);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final PageItem<R> item = load(params);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A task cancelled while loading still finishes load() and onFinished();
                        // only the result is withheld.
                        if (!cancelled) {
                            setResult(item);
                        }
                        onFinished();
                    }
                });
            }
        });
        return result;
    }
}
