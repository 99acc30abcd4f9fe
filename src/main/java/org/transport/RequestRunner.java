/*
 * Sends one Request synchronously and turns the HTTP outcome into T through the Parser. A body
 * makes it a JSON POST; otherwise the connection's default GET is used. Only a 200 has its body
 * read; any other status passes a null body.
 */
package org.transport;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Runs a Request over HttpURLConnection on the calling thread and hands the result to the parser.
 */
public class RequestRunner<T> {
    private final Request request;
    private final Parser<T> parser;

    public RequestRunner(Context context, Request request, Parser<T> parser) {
        this.request = request;
        this.parser = parser;
    }

    public T execute() {
        int code;
        String body = null;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
            // Both timeouts are 10 s, so an unreachable server ends in code -1 instead of holding
            // the calling thread indefinitely.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (request.body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            code = connection.getResponseCode();
            if (code == 200) {
                try (InputStream in = connection.getInputStream()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            // Any IOException, such as a timeout or a refused connection, replaces the status with
            // -1, which Parser treats as an unreachable server.
            code = -1;
        }
        return parser.parse(code, body);
    }
}
