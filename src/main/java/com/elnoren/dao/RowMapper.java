/*
 * A callback that turns the cursor's current row into one object of the caller's chosen type.
 */
package com.elnoren.dao;

import android.database.Cursor;

/**
 * Builds one object from the cursor's current row.
 */
public interface RowMapper<T> {
    T mapRow(Cursor cursor);
}
