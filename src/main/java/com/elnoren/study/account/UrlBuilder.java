/*
 * Builds fixed module addresses. opacUrl appends fid without encoding it, so a null fid ends the
 * address with the text null.
 */
package com.elnoren.study.account;

/**
 * Addresses of the modules an account can be bound to.
 */
class UrlBuilder {
    static String opacUrl(String fid) {
        return "https://opac.study.example/?fid=" + fid;
    }

    static String fanyaUrl() {
        return "https://fanya.study.example/";
    }
}
