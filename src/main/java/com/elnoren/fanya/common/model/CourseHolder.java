/*
 * One static slot for the whole process; the last assignment wins.
 */
package com.elnoren.fanya.common.model;

/**
 * Hands the chosen course from the course picker to the class picker.
 */
public class CourseHolder {
    public static Course currentCourse;
}
