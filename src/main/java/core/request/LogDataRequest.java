/*
 * Builds a POST to the endpoint's /logs path. Its body bundles the stat records with their source,
 * tag, version and the current session id.
 */
package core.request;

import core.tracking.Endpoint;
import core.tracking.SessionManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alex.analytics.biz.core.domain.LogData;
import org.json.JSONArray;
import org.json.JSONObject;
import org.transport.Request;

/**
 * POSTs the SDK's own stats, with their source, to {endpoint}/logs.
 */
public class LogDataRequest extends Request {
    public LogDataRequest(List<LogData> logs, String source, String tag, int version,
                          Endpoint endpoint) {
        // toJson is static because it runs inside the super call, before the object exists.
        super(endpoint.url + "/logs", toJson(logs, source, tag, version));
    }

    private static String toJson(List<LogData> logs, String source, String tag, int version) {
        JSONArray list = new JSONArray();
        // Holds the list's lock while reading it, so a holder using the same lock cannot change it
        // mid-loop.
        synchronized (logs) {
            for (LogData log : logs) {
                list.put(log.toJson());
            }
        }
        Map<String, Object> json = new HashMap<>();
        json.put("logs", list);
        json.put("source", source);
        json.put("tag", tag);
        json.put("version", version);
        // The stored session id, or null if no session has been started.
        json.put("session", SessionManager.getSessionId());
        return new JSONObject(json).toString();
    }
}
