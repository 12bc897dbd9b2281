/*
 * Gson target for one page of a paged list.
 */
package com.fanzhou.loader;

import java.util.List;

/**
 * One page of a paged list: {"page", "allCount", "pageCount", "list"}.
 */
public class ListData<T> {
    /**
     * There are no setters, so these fields are filled by reflection when the page is parsed.
     */
    private int page;
    private int allCount;
    private int pageCount;
    private List<T> list;

    public int getPage() {
        return page;
    }

    public int getAllCount() {
        return allCount;
    }

    public int getPageCount() {
        return pageCount;
    }

    public List<T> getList() {
        return list;
    }
}
