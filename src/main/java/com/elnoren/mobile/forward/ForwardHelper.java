package com.elnoren.mobile.forward;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the forward screen for a source.
 */
public class ForwardHelper {

    public static void open(Context context, SourceData sourceData) {
        Intent intent = new Intent(context, ForwardActivity.class);
        intent.putExtra(ForwardActivity.EXTRA_SOURCE_TYPE, sourceData.getSourceType());
        intent.putExtra(ForwardActivity.EXTRA_REMINDER, sourceData.getReminder());
        context.startActivity(intent);
    }
}
