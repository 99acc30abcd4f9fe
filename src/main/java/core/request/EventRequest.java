package core.request;

import android.content.Context;

import core.tracking.Endpoint;

import org.transport.Request;

/**
 * POSTs a payload, with the channel type, to {endpoint}/events.
 */
public class EventRequest extends Request {
    public EventRequest(Context context, Endpoint endpoint, EventPayload payload, int type) {
        super(endpoint.url + "/events", payload.toJson(type));
    }
}
