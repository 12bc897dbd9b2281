/*
 * Hands out format templates, not finished URLs, so callers fill them with String.format; the
 * by-id template needs an integer second argument, since passing a string for %d throws
 * IllegalFormatConversionException.
 */
package com.elnoren.fanya.common.api;

public class FanyaUrls {
    private static final String BASE = "https://fanya.example/";

    /** Whether a class resource was viewed: classId, then the resource's id. */
    public static String getLookStateUrl() {
        return BASE + "gas/lookstate?classid=%s&ifopencid=%s";
    }

    /** Whether a resource was viewed, by unit id and numeric resource id. */
    public static String getLookStateByIdUrl() {
        return BASE + "gas/lookstatebyid?fid=%s&id=%d";
    }
}
