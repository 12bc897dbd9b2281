package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics SDK (a statistics service that cannot be reached here):
 * events are counted in memory.
 */
public class MobclickAgent {
    private static final java.util.Map<String, Integer> EVENTS = new java.util.HashMap<>();

    /**
     * The context is ignored here, and nothing is ever reported, unlike the Umeng SDK.
     */
    public static synchronized void onEvent(Context context, String eventId) {
        Integer count = EVENTS.get(eventId);
        EVENTS.put(eventId, count == null ? 1 : count + 1);
    }
}
