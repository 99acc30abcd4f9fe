// Stand-in for the analytics collector and cloud-config server (they can't be had here): a JDK
// HttpServer on 127.0.0.1. POST /events and /logs keep each body whose list ("events" or "logs")
// they could read and answer {"code":0}, else {"code":1}; GET /cloud/NAME serves a file of cloudDir.
package collector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Collector {
    public final List<JSONObject> events = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> logs = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public Collector(Path cloudDir) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", exchange -> receive(exchange, "events", events));
        server.createContext("/logs", exchange -> receive(exchange, "logs", logs));
        server.createContext("/cloud/", exchange -> {
            Path file = cloudDir.resolve(exchange.getRequestURI().getPath().substring(7));
            answer(exchange, Files.isRegularFile(file) ? 200 : 404,
                    Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0]);
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void receive(HttpExchange exchange, String listName, List<JSONObject> kept)
            throws IOException {
        int code = 1;
        try {
            JSONObject body = new JSONObject(
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            if (body.optJSONArray(listName) != null) {
                kept.add(body);
                code = 0;
            }
        } catch (JSONException e) {
            // An unreadable body is refused below.
        }
        answer(exchange, 200, ("{\"code\":" + code + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
