/*
 * Static statistics logger. init stores the application context and a user provider, and onEvent
 * builds a record line from the event plus that provider's uid and fid.
 */
package com.fanzhou.statistics;

import android.content.Context;
import android.util.Log;

/**
 * The statistics module: records usage events with the user and unit that its
 * {@link StatisticsUserProvider}, registered by the application, gives.
 */
public class StatisticsManager {
    private static final String TAG = "Statistics";
    private static Context context;
    private static StatisticsUserProvider userProvider;

    private StatisticsManager() {
    }

    public static void init(Context appContext, StatisticsUserProvider provider) {
        // Keeps the application context, which outlives any activity passed in.
        context = appContext.getApplicationContext();
        userProvider = provider;
    }

    /** @return the line recorded for {@code event}: the event, the uid and the fid */
    public static String onEvent(String event) {
        String record = event;
        // Before init there is no provider, so only the event name is logged: "open" stays "open".
        if (userProvider != null) {
            record += " uid=" + userProvider.getUid2(context) + " fid=" + userProvider.getFid2(context);
        }
        Log.i(TAG, record);
        return record;
    }
}
