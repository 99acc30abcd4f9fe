/*
 * One build-time switch, ENABLE_ALEX, fixed on; isEnabled returns its constructor flag.
 */
package org.alex.analytics;

/**
 * The library's build-time switches.
 */
public enum Feature {
    ENABLE_ALEX(true);

    private final boolean enabled;

    Feature(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
