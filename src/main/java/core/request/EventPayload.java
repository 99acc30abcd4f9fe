/*
 * Builds the body of one event upload. The events are turned into a JSON array once, in the
 * constructor, and the channel type is added only when toJson is called.
 */
package core.request;

import core.tracking.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alex.analytics.biz.core.domain.AppEvent;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The JSON of one upload: the events, the device info, the session and the flag.
 */
public class EventPayload {
    private final Map<String, Object> fields = new HashMap<>();

    public EventPayload(List<AppEvent> events, JSONObject extra, JSONObject deviceInfo, int flag) {
        JSONArray list = new JSONArray();
        // Holds the list's lock while copying, so a holder that uses the same lock cannot change
        // it mid-loop.
        synchronized (events) {
            for (AppEvent event : events) {
                list.put(event.toJson());
            }
        }
        fields.put("events", list);
        fields.put("extra", extra);
        fields.put("device", deviceInfo);
        fields.put("flag", flag);
        // The session id is read when the payload is built, not when it is sent.
        fields.put("session", SessionManager.getSessionId());
    }

    public String toJson(int type) {
        // Copies the fields, so one payload can give JSON for several types without keeping an
        // earlier type.
        Map<String, Object> json = new HashMap<>(fields);
        json.put("type", type);
        return new JSONObject(json).toString();
    }
}
