package org.transport;

/**
 * Turns the HTTP status (-1 when the server could not be reached) and the body of a 200 into T.
 */
public interface Parser<T> {
    T parse(int httpCode, String body);
}
