package com.elnoren.fanya.common.model;

import java.util.List;

/**
 * A course of the user with its classes.
 */
public class Course {
    public String id;
    public String name;
    public String teacherfactor;
    public String imageurl;
    public List<Clazz> clazzList;
}
