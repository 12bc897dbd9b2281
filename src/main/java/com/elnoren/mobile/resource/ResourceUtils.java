/*
 * Process-wide list of refresh callbacks: refresh calls each registered listener with the given
 * Context. sort orders a resource tree by topsign, highest first, at every level.
 */
package com.elnoren.mobile.resource;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;
import java.util.Comparator;

/**
 * Reloads the user's resource lists: each screen that shows one registers to be told.
 */
public class ResourceUtils {
    public interface OnRefreshListener {
        void onRefresh(Context context);
    }

    private static final ResourceUtils INSTANCE = new ResourceUtils();
    private final List<OnRefreshListener> listeners = new ArrayList<>();

    public static ResourceUtils getInstance() {
        return INSTANCE;
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        // There is no duplicate check, unlike ResourceChangeNotifier.register: adding a listener
        // twice makes refresh call it twice, and one remove drops only one copy.
        listeners.add(listener);
    }

    public void removeOnRefreshListener(OnRefreshListener listener) {
        listeners.remove(listener);
    }

    public void refresh(Context context) {
        // Iterates over a copy so listeners can remove themselves during the call.
        for (OnRefreshListener listener : new ArrayList<>(listeners)) {
            listener.onRefresh(context);
        }
    }
    public static void sort(Resource root) {
        if (root == null || root.getSubResource() == null) {
            return;
        }
        // Collections.sort is stable, so equal values keep their order: topsigns 0, 2, 0 become 2,
        // 0, 0, with the zeros in their old order.
        Collections.sort(root.getSubResource(), new Comparator<Resource>() {
            @Override
            public int compare(Resource a, Resource b) {
                return b.getTopsign() - a.getTopsign();
            }
        });
        // Recurses into every child; a child whose subResource is null stops at the guard above.
        for (Resource child : root.getSubResource()) {
            sort(child);
        }
    }
}
