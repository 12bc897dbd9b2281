/*
 * Holds a uuid and a title, but exposes only the uuid, and neither field has a setter.
 */
package com.elnoren.mobile.resource;

/**
 * A micro course the server made from uploaded recorder logs.
 */
public class ResMicroCourse {
    private String uuid;
    private String title;

    public String getUuid() {
        return uuid;
    }
}
