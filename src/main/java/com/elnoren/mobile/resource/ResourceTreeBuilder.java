/*
 * Links a flat resource list into a tree under an empty root that build creates. attachResources
 * first indexes the folders by key, so a later duplicate key wins, and then hangs every resource
 * under its parent folder or under the root.
 */
package com.elnoren.mobile.resource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the tree of a user's resources: folders (cataid 100000017) hold the resources whose
 * parent key is theirs; a resource without a known parent sits at the root.
 */
public class ResourceTreeBuilder {

    public static Resource build() {
        Resource root = new Resource();
        root.setSubResource(new ArrayList<Resource>());
        return root;
    }

    public static void attachResources(Resource root, List<Resource> resources) {
        Map<String, Resource> folders = new HashMap<>();
        for (Resource r : resources) {
            if ("100000017".equals(r.getCataid()) && r.getKey() != null) {
                folders.put(r.getKey(), r);
            }
        }
        for (Resource r : resources) {
            Resource parent = r.getParentKey() == null ? null : folders.get(r.getParentKey());
            // A missing or unknown parentKey, or a folder naming itself, falls back to the root.
            // For example, folder A with key f1, B with parentKey f1 and C with parentKey x give
            // root [A, C] and A [B].
            if (parent == null || parent == r) {
                parent = root;
            }
            if (parent.getSubResource() == null) {
                parent.setSubResource(new ArrayList<Resource>());
            }
            // Children are appended in list order to any already present, so calling this twice on
            // the same root adds each resource twice.
            parent.getSubResource().add(r);
            r.setParent(parent);
        }
    }
}
