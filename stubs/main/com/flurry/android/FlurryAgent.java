// Stand-in for Flurry's FlurryAgent (the vendor SDK can't be had here): records each call to logcat.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    public static void logEvent(String eventName) {
        Log.i("FlurryAgent", "logEvent " + eventName);
    }

    public static void logEvent(String eventName, Map<String, String> parameters) {
        Log.i("FlurryAgent", "logEvent " + eventName + " " + parameters);
    }
}
