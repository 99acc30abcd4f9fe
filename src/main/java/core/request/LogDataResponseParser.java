/*
 * Turns the HTTP code and body of a stats upload into a Response without reading either.
 */
package core.request;

import org.transport.Parser;
import org.transport.Response;

public class LogDataResponseParser implements Parser<Response> {
    @Override
    public Response parse(int httpCode, String body) {
        return Response.of(httpCode, body);
    }
}
