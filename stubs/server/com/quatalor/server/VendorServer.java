/*
 * Stand-in for the form-autofill vendor's servers (schema cache, feature toggles, widget scripts,
 * analytics, mappings, captured values and page events), which can't be had here: one small HTTP
 * server on 127.0.0.1 that computes each answer from the request. start() points the SDK at it
 * through the "quatalor.host" setting (FillrEnv).
 */
package com.quatalor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPOutputStream;

public class VendorServer {

    /** The schema that ships with the app, served as the vendor's. */
    public static final Path SCHEMA = Paths.get("src/main/res/raw/schema.xsd");
    /** The toggles served, in the toggle server's JSON. */
    public static final Path TOGGLES = Paths.get("stubs/server/com/quatalor/server/toggles.json");
    /** The widget scripts served, by file name ("Widget-Android.js" for ".../Widget-Android.js.gz"). */
    public static final Path WIDGETS = Paths.get("stubs/server/com/quatalor/server/widgets");

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, List<String>> posted = new ConcurrentHashMap<>();
    private volatile byte[] schema;

    public VendorServer() throws IOException {
        schema = Files.readAllBytes(SCHEMA);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/schema/", this::schema);
        server.createContext("/client/features", exchange -> send(exchange, 200, Files.readAllBytes(TOGGLES)));
        server.createContext("/widget/", this::widget);
        server.createContext("/page-classifier/", this::widget);
        server.createContext("/order-confirmation-scraper/", this::widget);
        server.createContext("/product-page-scraper/", this::widget);
        server.createContext("/v1/", this::post);
    }

    /** Starts serving and points the SDK's hosts at this server. */
    public VendorServer start() {
        server.start();
        System.setProperty("quatalor.host", url());
        return this;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("quatalor.host");
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Serves other schema content from now on (e.g. a truncated file). */
    public void setSchema(byte[] schema) {
        this.schema = schema;
    }

    /** Each request as "METHOD /path status". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The bodies posted to path (e.g. "/v1/page-events"), in order. */
    public List<String> posted(String path) {
        List<String> bodies = posted.get(path);
        return bodies == null ? new ArrayList<>() : new ArrayList<>(bodies);
    }

    /** The analytics events received, in order. */
    public List<JSONObject> analyticsEvents() {
        List<JSONObject> events = new ArrayList<>();
        for (String batch : posted("/v1/analytics/events")) {
            try {
                JSONArray array = new JSONArray(batch);
                for (int i = 0; i < array.length(); i++) {
                    events.add(array.getJSONObject(i));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return events;
    }

    private void schema(HttpExchange exchange) throws IOException {
        byte[] body = schema;
        String etag = "\"" + digest(body) + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null);
            return;
        }
        exchange.getResponseHeaders().set("ETag", etag);
        String accept = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accept != null && accept.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write(body);
            }
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            body = zipped.toByteArray();
        }
        send(exchange, 200, body);
    }

    /** A widget script needs the widget auth (any Basic credentials); it is served gzipped. */
    private void widget(HttpExchange exchange) throws IOException {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            send(exchange, 401, null);
            return;
        }
        String name = Paths.get(exchange.getRequestURI().getPath()).getFileName().toString().replaceAll("\\.gz$", "");
        Path script = WIDGETS.resolve(name);
        if (!Files.exists(script)) {
            send(exchange, 404, null);
            return;
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
            gzip.write(Files.readAllBytes(script));
        }
        exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        send(exchange, 200, zipped.toByteArray());
    }

    /** Keeps what is posted; the toolbar's mapping request is answered with each field's namespace. */
    private void post(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        posted.computeIfAbsent(path, key -> Collections.synchronizedList(new ArrayList<>())).add(body);
        int status = 200;
        String answer = "{}";
        try {
            if (path.equals("/v1/mappings/toolbar")) {
                answer = Mappings.map(new JSONObject(body)).toString();
            } else if (path.equals("/v1/mappings")) {
                // A fill's mappings: 401 without a developer key, 450 when no field maps.
                JSONObject request = new JSONObject(body);
                JSONObject mapped = Mappings.map(request);
                if (request.optJSONObject("sdk") == null || request.getJSONObject("sdk").optString("dev_key").isEmpty()) {
                    status = 401;
                } else if (Mappings.allIgnored(mapped)) {
                    status = 450;
                    answer = "{\"errors\":[\"NO_FIELDS\"]}";
                } else {
                    String url = request.optString("url");
                    answer = mapped.put("fill_id", java.util.UUID.randomUUID().toString())
                            .put("domain", url.isEmpty() ? "" : java.net.URI.create(url).getHost()).toString();
                }
            }
        } catch (JSONException e) {
            send(exchange, 400, null);
            return;
        }
        send(exchange, status, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + status);
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    private static String digest(byte[] body) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
