package org.alex.analytics.biz.core.domain;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One of the SDK's own stats: its id, its data and when it was reported.
 */
public class LogData implements Serializable {
    private final int id;
    private final HashMap<String, Object> data;
    private final long time;

    public LogData(int id, HashMap<String, Object> data, long time) {
        this.id = id;
        this.data = data;
        this.time = time;
    }

    public JSONObject toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("id", id);
        json.put("data", new JSONObject(data));
        json.put("time", time);
        return new JSONObject(json);
    }
}
