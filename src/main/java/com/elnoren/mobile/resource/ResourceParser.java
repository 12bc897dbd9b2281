/*
 * Turns one server JSON object into a flat Resource. Absent keys give null strings and topsign 0,
 * and parentKey is never set, so the tree builder puts such resources at the root.
 */
package com.elnoren.mobile.resource;

import org.json.JSONObject;

/**
 * Reads a resource from its JSON form {cataid, cataName, key, content, topsign}; content may be
 * an object or its JSON text.
 */
public class ResourceParser {
    public static Resource parse(JSONObject json) {
        Resource resource = new Resource();
        resource.setCataid(json.optString("cataid", null));
        resource.setCataName(json.optString("cataName", null));
        resource.setKey(json.optString("key", null));
        // optString returns a non-string value as its JSON text, which is how object-valued
        // content ends up as text.
        resource.setContent(json.optString("content", null));
        resource.setTopsign(json.optInt("topsign", 0));
        return resource;
    }
}
