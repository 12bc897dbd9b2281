/*
 * Opens a fragment as its own page. The caller's Intent only names the fragment class. toContainer
 * moves that class name and the Intent's extras into a new Intent for a container activity, and
 * the container builds the fragment with those extras as its arguments. There are plain and
 * swipe-back containers, each with or without a request code for a result.
 */
package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.group.ui.ContainerFragmentActivity;

/**
 * Starts a fragment as a page: the Intent names the fragment class, and a container activity
 * shows it with the Intent's extras as its arguments.
 */
public class ActivityUtil {
    /**
     * Static helpers only; never instantiated.
     */
    private ActivityUtil() {
    }

    public static void startFragment(Activity activity, Intent intent) {
        // The plain container is ContainerFragmentActivity.
        activity.startActivity(toContainer(activity, intent, ContainerFragmentActivity.class));
    }

    public static void startFragmentForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(toContainer(activity, intent, ContainerFragmentActivity.class), requestCode);
    }

    /**
     * Passes the Intent through unchanged; no container is involved.
     */
    public static void startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSwipeBackFragment(Activity activity, Intent intent) {
        // Same as startFragment, but in SwipeBackContainerActivity, which a swipe from the left
        // edge closes.
        activity.startActivity(toContainer(activity, intent, SwipeBackContainerActivity.class));
    }

    public static void startSwipeBackFragmentForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(toContainer(activity, intent, SwipeBackContainerActivity.class), requestCode);
    }

    private static Intent toContainer(Activity activity, Intent intent, Class<? extends Activity> containerClass) {
        Intent container = new Intent(activity, containerClass);
        // The Intent must name a component. Only its class name is sent, and the container turns
        // that name into the fragment.
        container.putExtra(ContainerFragmentActivity.EXTRA_CLASS, intent.getComponent().getClassName());
        // getExtras() is null when the Intent carries no extras; the container then receives a
        // null bundle.
        container.putExtra(ContainerFragmentActivity.EXTRA_DATA, intent.getExtras());
        return container;
    }
}
