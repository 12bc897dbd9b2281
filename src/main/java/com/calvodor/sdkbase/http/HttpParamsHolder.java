/*
 * Eagerly created singleton holding one mutable HttpParams object; every caller gets the same
 * instance, so a parameter set by one caller is seen by all.
 */
package com.calvodor.sdkbase.http;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * The parameters shared by the SDK's POST requests.
 */
public class HttpParamsHolder {
    private static final HttpParamsHolder INSTANCE = new HttpParamsHolder();

    private final HttpParams httpParams = new BasicHttpParams();

    public static HttpParamsHolder getInstance() {
        return INSTANCE;
    }

    public HttpParams getHttpParams() {
        return httpParams;
    }
}
