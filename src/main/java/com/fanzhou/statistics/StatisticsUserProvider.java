/*
 * Base class the application implements to supply user and unit ids.
 */
package com.fanzhou.statistics;

import android.content.Context;

/**
 * Tells the statistics module which user and unit the recorded events belong to.
 */
public abstract class StatisticsUserProvider {
    public abstract String getUid2(Context context);

    public abstract String getFid2(Context context);
}
