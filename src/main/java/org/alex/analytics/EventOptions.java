package org.alex.analytics;

public final class EventOptions {
    /**
     * AUTO uploads while the network is up; SAVE always stores the events for a later flush.
     */
    public enum FlushType {
        AUTO,
        SAVE
    }
}
