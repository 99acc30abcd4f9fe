// Stand-in for Adjust's SDK entry point (the vendor SDK can't be had here): records each call to logcat.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.token);
    }
}
