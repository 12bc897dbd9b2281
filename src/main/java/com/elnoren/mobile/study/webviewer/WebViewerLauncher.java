/*
 * Opens a web page in WebAppCommonViewer from an Activity, a support Fragment, a platform Fragment
 * or a bare Context. The three public overloads cast their argument to Object so all reach one
 * private method, which starts the screen inside a task passed to TaskRunner. That method finds a
 * Context from the target, fills WebViewerParams with the title, URL and toolbar type 2, and
 * starts the activity from the most specific target it has.
 */
package com.elnoren.mobile.study.webviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.util.Task;
import com.elnoren.util.TaskRunner;

public class WebViewerLauncher {

    private WebViewerLauncher() {
    }

    public static void openWebViewer(Activity activity, String title, String url) {
        openWebViewer((Object) activity, title, url);
    }

    public static void openWebViewer(Fragment fragment, String title, String url) {
        openWebViewer((Object) fragment, title, url);
    }

    public static void openWebViewer(Context context, String title, String url) {
        openWebViewer((Object) context, title, url);
    }

    /**
     * Does nothing when no Context can be found, for example a fragment whose getContext() or
     * getActivity() returns null because it is not attached.
     */
    private static void openWebViewer(final Object target, final String title, final String url) {
        TaskRunner.execute(new Task() {
            @Override
            public void run() throws Throwable {
                Context context = null;
                Activity activity = null;
                Fragment supportFragment = null;
                android.app.Fragment nativeFragment = null;
                // Activity is tested before Context because every Activity is also a Context; with
                // the order reversed an Activity would take the bare-Context branch and get the
                // new-task flag.
                if (target instanceof Activity) {
                    activity = (Activity) target;
                    context = (Activity) target;
                } else if (target instanceof Fragment) {
                    supportFragment = (Fragment) target;
                    context = ((Fragment) target).getContext();
                } else if (target instanceof android.app.Fragment) {
                    nativeFragment = (android.app.Fragment) target;
                    context = ((android.app.Fragment) target).getActivity();
                } else if (target instanceof Context) {
                    context = (Context) target;
                }
                // Both the Context test and the intent are built inside the task, so a fragment's
                // Context is read when the task runs, not when the method is called.
                if (context != null) {
                    Intent intent = new Intent(context, WebAppCommonViewer.class);
                    WebViewerParams params = new WebViewerParams();
                    params.setToolbarType(2);
                    params.setTitle(title);
                    params.setUrl(url);
                    intent.putExtra("webViewerParams", params);
                    // Starting through the fragment, when one is given, sends the launch through
                    // that fragment rather than its activity.
                    if (activity != null) {
                        activity.startActivity(intent);
                    } else if (supportFragment != null) {
                        supportFragment.startActivity(intent);
                    } else if (nativeFragment != null) {
                        nativeFragment.startActivity(intent);
                    } else { //target instanceof Context
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a Context that is not an Activity.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                }
            }
        });
    }

}
