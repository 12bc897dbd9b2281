package com.elnoren.mobile;

import android.net.Uri;

/**
 * The addresses of the app's server calls and pages.
 */
public class NoteUrls {
    private static final String MOBILE = "https://mobile.elnoren.com/";
    private static final String SSO = "https://sso.study.example/";

    private NoteUrls() {
    }

    /** @param operate 1 shows the user's invite code and QR code, 0 withdraws both */
    public static String getQrcodeSwitchUrl(String uid, int operate) {
        return MOBILE + "api/user/qrcode?uid=" + Uri.encode(uid) + "&operate=" + operate;
    }

    public static String getUserProfileUrl(String uid) {
        return MOBILE + "api/user/profile?uid=" + Uri.encode(uid);
    }

    public static String getRedTagUrl(String puid, String version) {
        return MOBILE + "api/redtag?puid=" + Uri.encode(puid) + "&version=" + Uri.encode(version);
    }

    public static String getLatestVersionUrl() {
        return MOBILE + "api/app/version";
    }

    public static String getFlowerKindsUrl() {
        return MOBILE + "api/flower/kinds";
    }

    public static String getUserFlowersUrl(String uid, String toUid, String courseId) {
        return MOBILE + "api/flower/user?uid=" + Uri.encode(uid) + "&touid=" + Uri.encode(toUid)
                + "&courseid=" + Uri.encode(courseId);
    }

    /** Posted to with the form fields oldpassword (when changing one) and password. */
    public static String getSetPasswordUrl() {
        return SSO + "sso/password";
    }

    public static String getFaqUrl() {
        return MOBILE + "help/faq.html";
    }

    public static String getHelpUrl() {
        return MOBILE + "help/guide.html";
    }

    public static String getPurseUrl() {
        return MOBILE + "purse/index.html";
    }
}
