/*
 * Builds class member URLs by joining values onto one fixed base; the two list methods differ only
 * in the order value they pass.
 */
package com.elnoren.fanya.common.api;

/**
 * URLs of a class's member list and of a member's page.
 */
public class CourseApi {
    private static final String BASE = "https://fanya.example/";

    public static String getMemberUrlByScore(String courseId, String clazzId, long uid, int page, int pageSize) {
        return memberUrl(courseId, clazzId, uid, page, pageSize, "score");
    }

    public static String getMemberUrlByDefault(String courseId, String clazzId, long uid, int page, int pageSize) {
        return memberUrl(courseId, clazzId, uid, page, pageSize, "default");
    }

    public static String getMemberDetailUrl(String clazzId, String courseId, String uid, String role) {
        return BASE + "gas/clazzperson/detail?clazzid=" + clazzId + "&courseid=" + courseId + "&uid=" + uid + "&role=" + role;
    }

    /**
     * Example: ("c1", "k2", 7, 1, 20, "score") gives the base followed by
     * gas/clazzperson?courseid=c1&clazzid=k2&uid=7&page=1&pageSize=20&order=score.
     */
    private static String memberUrl(String courseId, String clazzId, long uid, int page, int pageSize, String order) {
        return BASE + "gas/clazzperson?courseid=" + courseId + "&clazzid=" + clazzId + "&uid=" + uid
                + "&page=" + page + "&pageSize=" + pageSize + "&order=" + order;
    }
}
