/*
 * Process-wide list of observers: screens register a Listener, and notifyChanged calls each one
 * synchronously on the caller's thread, in registration order.
 */
package com.elnoren.mobile.resource;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the screens that show resources that the stored ones changed (on the main thread).
 */
public class ResourceChangeNotifier {
    public interface Listener {
        void onResourceChanged();
    }

    private static final ResourceChangeNotifier INSTANCE = new ResourceChangeNotifier();
    private final List<Listener> listeners = new ArrayList<>();

    public static ResourceChangeNotifier getInstance() {
        return INSTANCE;
    }

    public void register(Listener listener) {
        // Registering the same listener twice has no effect, so it is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    public void notifyChanged() {
        // Iterates over a copy, so a listener may unregister itself inside the callback without a
        // ConcurrentModificationException.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onResourceChanged();
        }
    }
}
