package org.alex.analytics.biz.core.domain;

import android.os.Bundle;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * One logged event: the module that logged it, its numeric name, its params and when it happened.
 */
public class AppEvent implements Serializable {
    private final String moduleName;
    private final int eventName;
    private final HashMap<String, Object> params;
    private final long time = System.currentTimeMillis();

    public AppEvent(String moduleName, int eventName, HashMap<String, Object> params) {
        this.moduleName = moduleName;
        this.eventName = eventName;
        this.params = params;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getEventName() {
        return eventName;
    }

    public JSONObject toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("module", moduleName);
        json.put("name", eventName);
        json.put("params", new JSONObject(params));
        json.put("time", time);
        return new JSONObject(json);
    }

    /**
     * The Bundle's values, which are all Serializable here; an empty map for no Bundle.
     */
    public static HashMap<String, Object> toMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<>();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                map.put(key, bundle.get(key));
            }
        }
        return map;
    }
}
