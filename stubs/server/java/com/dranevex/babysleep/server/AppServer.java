// Stand-in for the app's server: a small local HTTP server answering the app's API (config,
// album/list, album/detail, track/favor) from a catalog file, and serving placeholder media files
// from the media/ folder beside that catalog. Favour counts and ratings sent to it are kept in
// memory until it stops.
package com.dranevex.babysleep.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    public static final String CATALOG_PROPERTY = "babysleep.catalog";

    private final JsonObject catalog;
    private final File mediaDir;
    private final Map<Long, JsonObject> tracks = new HashMap<>();
    private final Map<Long, Integer> favorCounts = new HashMap<>();
    private final Map<Long, Integer> evaluations = new HashMap<>();
    private final Map<String, Map<String, String>> lastParams = new ConcurrentHashMap<>();
    private boolean held;
    private HttpServer server;
    private ExecutorService executor;
    private String root;

    private AppServer(JsonObject catalog, File mediaDir) {
        this.catalog = catalog;
        this.mediaDir = mediaDir;
        for (JsonElement album : albums()) {
            for (JsonElement element : album.getAsJsonObject().getAsJsonArray("tracks")) {
                JsonObject track = element.getAsJsonObject();
                long id = track.get("id").getAsLong();
                tracks.put(id, track);
                favorCounts.put(id, track.has("favor_num") ? track.get("favor_num").getAsInt() : 0);
                evaluations.put(id, track.has("user_evaluation") ? track.get("user_evaluation").getAsInt() : 0);
            }
        }
    }

    /**
     * The catalog named by the system property babysleep.catalog, else stubs/server/catalog.json.
     */
    public static File catalogFile() {
        return new File(System.getProperty(CATALOG_PROPERTY, "stubs/server/catalog.json"));
    }

    /**
     * Binds the loopback address on the given port, or on a free one when it is 0.
     */
    public static AppServer start(int port, File catalogFile) throws IOException {
        JsonObject catalog;
        try (Reader reader = new InputStreamReader(new FileInputStream(catalogFile), "UTF-8")) {
            catalog = new JsonParser().parse(reader).getAsJsonObject();
        }
        AppServer app = new AppServer(catalog, new File(catalogFile.getAbsoluteFile().getParentFile(), "media"));
        InetAddress host = InetAddress.getLoopbackAddress();
        app.server = HttpServer.create(new InetSocketAddress(host, port), 0);
        app.root = "http://" + host.getHostAddress() + ":" + app.server.getAddress().getPort() + "/";
        app.server.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                app.handleApi(exchange);
            }
        });
        app.server.createContext("/media/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                app.handleMedia(exchange);
            }
        });
        app.executor = Executors.newCachedThreadPool();
        app.server.setExecutor(app.executor);
        app.server.start();
        return app;
    }

    public String baseUrl() {
        return root + "api/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * The parameters of the last request to a path such as "album/list", or an empty map.
     */
    public Map<String, String> lastParams(String path) {
        Map<String, String> params = lastParams.get(path);
        return params == null ? Collections.<String, String>emptyMap() : params;
    }

    /**
     * While held, API calls wait for their answer, as on a slow network.
     */
    public synchronized void hold(boolean hold) {
        held = hold;
        notifyAll();
    }

    private synchronized void waitWhileHeld() {
        while (held) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        waitWhileHeld();
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(readAll(exchange.getRequestBody()), "UTF-8"), params);
        lastParams.put(path, Collections.unmodifiableMap(params));

        JsonObject answer;
        if (path.equals("config")) {
            answer = config();
        } else if (path.equals("album/list")) {
            answer = albumList();
        } else if (path.equals("album/detail")) {
            answer = albumDetail(params.get("id"));
        } else if (path.equals("track/favor")) {
            answer = favor(params.get("id"), params.get("useful"));
        } else {
            send(exchange, 404, "text/plain", ("no such call: " + path).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes("UTF-8"));
    }

    private JsonObject config() {
        JsonObject config = catalog.getAsJsonObject("config").deepCopy();
        absolute(config, "login_url");
        absolute(config, "web_url");
        return ok(config);
    }

    private JsonObject albumList() {
        JsonArray list = new JsonArray();
        for (JsonElement element : albums()) {
            JsonObject album = element.getAsJsonObject().deepCopy();
            album.remove("tracks");
            absolute(album, "icon");
            list.add(album);
        }
        JsonObject data = new JsonObject();
        data.add("album_list", list);
        return ok(data);
    }

    private JsonObject albumDetail(String id) {
        Long albumId = parseId(id);
        if (albumId == null) {
            return error("1001", "Missing or invalid album id");
        }
        for (JsonElement element : albums()) {
            JsonObject album = element.getAsJsonObject();
            if (album.get("id").getAsLong() == albumId) {
                JsonArray list = new JsonArray();
                for (JsonElement track : album.getAsJsonArray("tracks")) {
                    list.add(trackAnswer(track.getAsJsonObject()));
                }
                JsonObject data = new JsonObject();
                data.add("track_list", list);
                return ok(data);
            }
        }
        return error("1002", "No album with id " + albumId);
    }

    private JsonObject favor(String id, String useful) {
        Long trackId = parseId(id);
        if (trackId == null || !tracks.containsKey(trackId)) {
            return error("1003", "No track with id " + id);
        }
        if (!"1".equals(useful) && !"2".equals(useful)) {
            return error("1004", "useful must be 1 or 2");
        }
        int count;
        synchronized (this) {
            count = favorCounts.get(trackId);
            if ("1".equals(useful)) {
                count++;
                favorCounts.put(trackId, count);
            }
            evaluations.put(trackId, Integer.parseInt(useful));
        }
        JsonObject data = new JsonObject();
        data.addProperty("favor_num", count);
        return ok(data);
    }

    private JsonObject trackAnswer(JsonObject catalogTrack) {
        JsonObject track = catalogTrack.deepCopy();
        long id = track.get("id").getAsLong();
        synchronized (this) {
            track.addProperty("favor_num", favorCounts.get(id));
            track.addProperty("user_evaluation", evaluations.get(id));
        }
        absolute(track, "url");
        absolute(track, "background");
        return track;
    }

    private void handleMedia(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/media/".length());
        File file = new File(mediaDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !file.isFile()) {
            readAll(exchange.getRequestBody());
            send(exchange, 404, "text/plain", ("not found: " + name).getBytes("UTF-8"));
            return;
        }
        send(exchange, 200, contentType(name), Files.readAllBytes(file.toPath()));
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        } else if (lower.endsWith(".wav")) {
            return "audio/wav";
        } else if (lower.endsWith(".mp3")) {
            return "audio/mpeg";
        } else if (lower.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }

    private JsonArray albums() {
        return catalog.getAsJsonArray("albums");
    }

    /**
     * Catalog URLs written relative to the server (e.g. "media/cover_moon.png") become absolute; empty ones stay empty.
     */
    private void absolute(JsonObject object, String key) {
        if (object.has(key) && object.get(key).isJsonPrimitive()) {
            String value = object.get(key).getAsString();
            if (!value.isEmpty() && !value.contains("://")) {
                object.addProperty(key, root + (value.startsWith("/") ? value.substring(1) : value));
            }
        }
    }

    private static Long parseId(String id) {
        try {
            return id == null ? null : Long.valueOf(id.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject ok(JsonObject data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", "0");
        answer.addProperty("return_message", "success");
        answer.add("data", data);
        return answer;
    }

    private static JsonObject error(String code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("return_code", code);
        answer.addProperty("return_message", message);
        return answer;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServer server = start(port, catalogFile());
        System.out.println("App server: " + server.baseUrl());
    }
}
