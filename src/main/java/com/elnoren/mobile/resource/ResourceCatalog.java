/*
 * Public mutable map from catalog id to display name, filled once when the class loads; an unknown
 * id gives null.
 */
package com.elnoren.mobile.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * Names of the resource catalogs by catalog id.
 */
public class ResourceCatalog {
    public static final Map<String, String> CATA_NAMES = new HashMap<>();

    static {
        CATA_NAMES.put("100000026", "速课");
    }
}
