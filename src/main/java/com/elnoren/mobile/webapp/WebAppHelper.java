/*
 * Turns a page's JSON into a Book using the shared Gson.
 */
package com.elnoren.mobile.webapp;

import com.elnoren.document.Book;
import com.fanzhou.common.GsonProvider;

/**
 * Reads what web pages send.
 */
public class WebAppHelper {
    private WebAppHelper() {
    }

    /**
     * The book of a page's JSON (its fields under Book's names), or null when it is no JSON object.
     */
    public static Book parseBook(String json) {
        try {
            return GsonProvider.getGson().fromJson(json, Book.class);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
