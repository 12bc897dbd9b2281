/*
 * Keeps six mirror domains in one static array, in the fixed order of setMirrorInfo's parameters;
 * each call swaps in a new array rather than editing the old one.
 */
package com.elnoren.fanya.common;

/**
 * The mirror servers of the course that is open; a non-mirror course clears them (all null).
 */
public class FanyaCommonConfig {
    private static String[] mirrorInfo = new String[6];

    /**
     * statistical web, passport, course, fanya app, study statistical and mooc domains.
     */
    public static void setMirrorInfo(String statisticalWeb, String passport2, String course, String fanyaApp,
                                     String studyStatistical, String mooc) {
        mirrorInfo = new String[]{statisticalWeb, passport2, course, fanyaApp, studyStatistical, mooc};
    }
}
