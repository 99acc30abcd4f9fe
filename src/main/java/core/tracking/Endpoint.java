package core.tracking;

/**
 * The collector's base URL; requests append their path to it.
 */
public class Endpoint {
    public final String url;

    public Endpoint(String url) {
        this.url = url;
    }
}
