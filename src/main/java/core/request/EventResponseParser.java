/*
 * Wraps the HTTP code and body of an event upload in a Response. The constructor arguments are not
 * kept.
 */
package core.request;

import android.content.Context;

import org.transport.Parser;
import org.transport.Response;

public class EventResponseParser implements Parser<Response> {
    public EventResponseParser(Context context, EventPayload payload) {
    }

    @Override
    public Response parse(int httpCode, String body) {
        return Response.of(httpCode, body);
    }
}
