package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the UMeng analytics SDK (not served by any registry): it counts each custom event
 * on the device, in the "umeng_events" preferences, instead of sending it.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
        SharedPreferences events = context.getSharedPreferences("umeng_events", Context.MODE_PRIVATE);
        events.edit().putInt(eventId, events.getInt(eventId, 0) + 1).apply();
    }
}
