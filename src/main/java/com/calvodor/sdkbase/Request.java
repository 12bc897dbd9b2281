/*
 * Mutable holder of one SDK call, filled in field by field before it is handed to HttpManager.
 * After submission the cancel flag is the one field changed from other threads.
 */
package com.calvodor.sdkbase;

import com.calvodor.sdkbase.http.HttpCallback;

import org.apache.http.HttpHost;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call of the SDK: {@code url} (a path) on {@code host}; a POST sends {@code params} as a
 * form, or with {@code files} as a multipart upload. The answer goes to {@code mHttpCallback}.
 */
public class Request {
    public enum Method {
        GET, POST
    }

    public enum RequestType {
        NORMAL,
        /** A message poll: a newer one stands in for those still queued of its {@code type}. */
        MESSAGE
    }

    public String requesterId;
    public int type;
    public HttpHost host;
    public String url;
    /**
     * The defaults make a plain GET with no form fields; method must be set to POST for params or
     * files to be sent.
     */
    public Method method = Method.GET;
    public RequestType requestType = RequestType.NORMAL;
    public Map<String, String> params = new HashMap<>();
    public Map<String, File> files = new HashMap<>();
    public long totalUploadFilesSize;
    public int processValue;
    public HttpCallback mHttpCallback;
    public int arg0;
    public int arg1;
    public Object obj;
    /**
     * volatile, so a cancel made on the caller's thread is seen without locking by the thread that
     * later checks isCanceled.
     */
    private volatile boolean canceled;

    public Request(int type, HttpHost host, String url) {
        this.type = type;
        this.host = host;
        this.url = url;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /** The request is still sent if it is under way, but no one hears of its answer. */
    public void cancel() {
        canceled = true;
    }
}
