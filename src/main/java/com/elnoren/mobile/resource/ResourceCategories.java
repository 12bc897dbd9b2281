/*
 * Public static map from category id to display name, filled once at class load. An id not listed
 * returns null, and because the HashMap is public and mutable, any caller can change its entries.
 */
package com.elnoren.mobile.resource;

import java.util.HashMap;
import java.util.Map;

/**
 * 资源类目 id 与名字。
 */
public class ResourceCategories {
    public static final Map<String, String> CATEGORY_NAMES = new HashMap<>();

    static {
        CATEGORY_NAMES.put("100000013", "小组");
        CATEGORY_NAMES.put("100000015", "网页");
        CATEGORY_NAMES.put("100000017", "文件夹");
        CATEGORY_NAMES.put("100000019", "云盘");
        CATEGORY_NAMES.put("100000020", "话题");
        CATEGORY_NAMES.put("100000021", "笔记");
        CATEGORY_NAMES.put("100000022", "直播");
        CATEGORY_NAMES.put("100000026", "微课");
    }
}
