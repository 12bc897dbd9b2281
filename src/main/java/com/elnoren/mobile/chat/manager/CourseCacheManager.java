/*
 * Holds one process-wide list of courses, created by the first getInstance call and shared by
 * every caller; nothing here loads it, callers fill and read the returned list directly.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.fanya.common.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's courses as last loaded.
 */
public class CourseCacheManager {
    private static CourseCacheManager instance;
    private final List<Course> courses = new ArrayList<>();

    public static synchronized CourseCacheManager getInstance(Context context) {
        if (instance == null) {
            instance = new CourseCacheManager();
        }
        return instance;
    }

    /**
     * Returns the held list itself rather than a copy, so a change made by one caller is seen by
     * all.
     */
    public List<Course> getCourses() {
        return courses;
    }
}
