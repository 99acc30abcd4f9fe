package org.alex.analytics;

import java.util.Locale;

/**
 * Where a batch of the SDK's own stats comes from.
 */
public enum Source {
    POLARIS;

    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
