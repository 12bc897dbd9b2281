package com.elnoren.fanya.common.model;

/**
 * A class of a course. comeFrom tells where the course came from (2: not one of the user's own
 * courses).
 */
public class Clazz {
    public String id;
    public String name;
    public int comeFrom;
}
