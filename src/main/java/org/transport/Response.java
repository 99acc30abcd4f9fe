package org.transport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The collector's answer: 0 when it took the data.
 */
public class Response {
    public final int code;

    public Response(int code) {
        this.code = code;
    }

    /**
     * Reads the collector's {"code": n}; an HTTP or I/O error, or an unreadable answer, is non-zero.
     */
    public static Response of(int httpCode, String body) {
        try {
            return new Response(httpCode == 200 ? new JSONObject(body).getInt("code") : httpCode);
        } catch (JSONException e) {
            return new Response(-1);
        }
    }
}
