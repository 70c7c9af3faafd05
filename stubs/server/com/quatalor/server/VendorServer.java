/*
 * Stand-in for the form-autofill vendor's servers (schema cache, feature toggles, analytics),
 * which can't be had here: one small HTTP server on 127.0.0.1 that computes each answer from the
 * request. start() points the SDK at it through the "quatalor.host" setting (FillrEnv).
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
import java.util.zip.GZIPOutputStream;

public class VendorServer {

    /** The schema that ships with the app, served as the vendor's. */
    public static final Path SCHEMA = Paths.get("src/main/res/raw/schema.xsd");
    /** The toggles served, in the toggle server's JSON. */
    public static final Path TOGGLES = Paths.get("stubs/server/com/quatalor/server/toggles.json");

    private final HttpServer server;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<JSONObject> analyticsEvents = Collections.synchronizedList(new ArrayList<>());
    private volatile byte[] schema;

    public VendorServer() throws IOException {
        schema = Files.readAllBytes(SCHEMA);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/schema/", this::schema);
        server.createContext("/client/features", exchange -> send(exchange, 200, Files.readAllBytes(TOGGLES)));
        server.createContext("/v1/analytics/events", this::analytics);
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

    /** The analytics events received, in order. */
    public List<JSONObject> analyticsEvents() {
        synchronized (analyticsEvents) {
            return new ArrayList<>(analyticsEvents);
        }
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

    private void analytics(HttpExchange exchange) throws IOException {
        try {
            JSONArray events = new JSONArray(new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8));
            for (int i = 0; i < events.length(); i++) {
                analyticsEvents.add(events.getJSONObject(i));
            }
            send(exchange, 200, "{}".getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 400, null);
        }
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
