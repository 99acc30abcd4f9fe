// Stand-in for Adjust's AdjustEvent (the vendor SDK can't be had here): holds the event token.
package com.adjust.sdk;

public class AdjustEvent {
    final String token;

    public AdjustEvent(String eventToken) {
        token = eventToken;
    }
}
