/*
 * Shelf storage keyed by ssid; a read hands the found row to the caller's RowMapper, so the caller
 * chooses the result type.
 */
package com.elnoren.dao;

import com.elnoren.document.Book;

/**
 * The books on the shelf, by ssid.
 */
public interface ShelfDao {
    boolean isExist(String ssid);

    <T> T get(String ssid, RowMapper<T> mapper);

    void updateCompletedFlag(String ssid, int flag);

    /** Adds the book, or replaces the one with its ssid. */
    void save(Book book);
}
