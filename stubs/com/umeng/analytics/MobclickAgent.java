// Stand-in for the Umeng analytics SDK (com.umeng.analytics), a vendor service that is not
// served here: events go nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
    }
}
