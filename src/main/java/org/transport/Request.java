package org.transport;

/**
 * A request to a URL: a POST of the body, or a GET when there is none.
 */
public class Request {
    public final String url;
    public final String body;

    public Request(String url, String body) {
        this.url = url;
        this.body = body;
    }
}
