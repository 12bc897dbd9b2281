package com.elnoren.mobile;

/**
 * Addresses of the app's web pages and server calls.
 */
public class NoteUrls {
    private static final String HOME_HOST = "https://home.portal.example/";

    private NoteUrls() {
    }

    public static String getHomeUrl() {
        return HOME_HOST + "home/index";
    }

    public static String getCourseUrl() {
        return HOME_HOST + "course/list";
    }
}
