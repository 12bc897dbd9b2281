package com.elnoren.mobile.resource;

import java.util.Collections;
import java.util.Comparator;

/**
 * Orders a resource tree: pinned resources first, the rest as they came.
 */
public class ResourceUtils {
    public static void sort(Resource root) {
        if (root == null || root.getSubResource() == null) {
            return;
        }
        Collections.sort(root.getSubResource(), new Comparator<Resource>() {
            @Override
            public int compare(Resource a, Resource b) {
                return b.getTopsign() - a.getTopsign();
            }
        });
        for (Resource child : root.getSubResource()) {
            sort(child);
        }
    }
}
