/*
 * 有容量和过期时间的缓存，线程安全：每个方法都锁住实例。values 按放入顺序存值，times 记录每个键放入时的开机毫秒数。两张表总是一起改。
 */
package com.elnoren.mobile.app;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 有容量和过期时间（毫秒）的缓存：超过容量丢掉最旧的，过期的取不到。
 */
public class ResourceCache<K, V> {
    private final int capacity;
    private final int timeout;
    private final LinkedHashMap<K, V> values = new LinkedHashMap<>();
    private final Map<K, Long> times = new HashMap<>();

    public ResourceCache(int capacity, int timeout) {
        this.capacity = capacity;
        this.timeout = timeout;
    }

    public synchronized void put(K key, V value) {
        // Removing first moves a re-put key to the end, because LinkedHashMap keeps the original
        // position on a plain re-put. The first key is then always the least recently put.
        values.remove(key);
        values.put(key, value);
        times.put(key, SystemClock.uptimeMillis());
        // Example with capacity 2: putting a, b, then c drops a.
        if (values.size() > capacity) {
            K oldest = values.keySet().iterator().next();
            values.remove(oldest);
            times.remove(oldest);
        }
    }

    public synchronized V get(K key) {
        Long time = times.get(key);
        // Example with timeout 60000: an entry put at 1000 is still returned at 61000 but not at
        // 62000. Expired entries stay stored until evicted or cleared. uptimeMillis does not
        // advance during deep sleep.
        if (time == null || SystemClock.uptimeMillis() - time > timeout) {
            return null;
        }
        return values.get(key);
    }

    public synchronized Collection<V> values() {
        // A copy, so callers can iterate without the lock; it still includes expired values.
        return new ArrayList<>(values.values());
    }

    public synchronized void clear() {
        values.clear();
        times.clear();
    }
}
