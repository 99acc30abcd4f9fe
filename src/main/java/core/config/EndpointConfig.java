package core.config;

import core.app.AppContextHolder;
import core.tracking.Endpoint;

public final class EndpointConfig {
    /**
     * The collector named by the "sylatec.endpoint" meta-data.
     */
    public static Endpoint current() {
        return new Endpoint(AppContextHolder.metaData(AppContextHolder.getContext())
                .getString("sylatec.endpoint"));
    }
}
