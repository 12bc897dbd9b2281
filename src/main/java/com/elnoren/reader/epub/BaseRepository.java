/*
 * Holds started tasks in a list until untrack() or clear() removes them.
 */
package com.elnoren.reader.epub;

import java.util.ArrayList;
import java.util.List;

/** Keeps the tasks that are running, so that clear() can cancel them when the reader closes. */
public class BaseRepository {
    private final List<AsyncLoadTask<?, ?>> tasks = new ArrayList<>();

    protected void track(AsyncLoadTask<?, ?> task) {
        tasks.add(task);
    }

    protected void untrack(AsyncLoadTask<?, ?> task) {
        tasks.remove(task);
    }

    /**
     * Tasks already inside load() run to the end but set no result; the list is then emptied.
     */
    public void clear() {
        for (AsyncLoadTask<?, ?> task : tasks) {
            task.cancel();
        }
        tasks.clear();
    }
}
