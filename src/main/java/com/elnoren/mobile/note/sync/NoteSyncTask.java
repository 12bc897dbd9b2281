/*
 * Adds nothing to PostRequestTask: it passes the activity, URL, form parameters, data class and
 * callback straight to the parent class.
 */
package com.elnoren.mobile.note.sync;

import android.app.Activity;

import com.fanzhou.task.PostRequestTask;
import com.fanzhou.task.TaskCallback;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * Sends a written note to the address its caller gives (a note synced into another app's page):
 * the form is POSTed and the callback gets the answer's TData.
 */
public class NoteSyncTask<T> extends PostRequestTask<T> {

    public NoteSyncTask(Activity activity, String url, List<NameValuePair> params, Class<T> dataClass,
                        TaskCallback callback) {
        // Everything, including how the request runs and when the callback fires, is left to
        // PostRequestTask.
        super(activity, url, params, dataClass, callback);
    }
}
