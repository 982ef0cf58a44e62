// Stand-in for the app's backend (JSONParser.urlBase, NewsApi): a small HTTP server on 127.0.0.1
// that answers the session, list, text and file requests from a JSON data file (data.json beside
// this file is the shipped one). Point the app at it with -Ddrivesafe.urlBase=<baseUrl()>.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    private static final Pattern API = Pattern.compile("/mt/proxy/(session|drivesafe/list|text)/(\\w+)/DRIVESAFE");
    private static final Pattern TS = Pattern.compile("(?:^|&)ts=([^&]*)");
    private static final String[] VARIANTS = {"largeThumbnail", "mediumThumbnail", "smallThumbnail",
            "largeContent", "mediumContent", "smallContent"};

    /** A reply text by list name ("camera", "hazard", "news") that a test puts in place of the data's 200 reply. */
    public static final Map<String, String> listReplies = new ConcurrentHashMap<String, String>();

    private final File dataFile;
    private final HttpServer server;
    private final Set<String> tokens = Collections.synchronizedSet(new HashSet<String>());

    private BackendServer(File dataFile, HttpServer server) {
        this.dataFile = dataFile.getAbsoluteFile();
        this.server = server;
    }

    /** Starts serving dataFile on 127.0.0.1:port (0 = any free port). */
    public static BackendServer start(File dataFile, int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        final BackendServer backend = new BackendServer(dataFile, http);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    backend.handle(exchange);
                } catch (RuntimeException e) {
                    reply(exchange, 500, meta(500, "The server cannot use its data: " + e), null);
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Arguments: data file path, port (optional, 0 = any free port). */
    public static void main(String[] args) throws IOException {
        BackendServer backend = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(backend.baseUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/") && !path.contains("..")) {
            File file = new File(dataFile.getParentFile(), path);
            if (file.isFile()) {
                String type = path.endsWith(".png") ? "image/png" : path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
                send(exchange, 200, type, Files.readAllBytes(file.toPath()));
                return;
            }
        }
        Matcher api = API.matcher(path);
        if (!api.matches()) {
            reply(exchange, 404, meta(404, "Not found: " + path), null);
            return;
        }
        JsonObject data;
        try (Reader reader = new InputStreamReader(Files.newInputStream(dataFile.toPath()), "UTF-8")) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (Exception e) {
            reply(exchange, 500, meta(500, "The server cannot read its data: " + e), null);
            return;
        }
        String group = api.group(1), name = api.group(2);
        if (group.equals("session") && name.equals("init")) {
            String token = UUID.randomUUID().toString();
            tokens.add(token);
            JsonObject answer = new JsonObject();
            answer.addProperty("token", token);
            answer.add("application", data.get("application"));
            reply(exchange, 200, meta(200, null), answer);
        } else if (group.equals("session") && name.equals("validate")) {
            String token = bodyToken(exchange);
            if (token != null && tokens.contains(token)) {
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                reply(exchange, 200, meta(200, null), answer);
            } else {
                reply(exchange, 200, meta(401, "Unknown session token"), null);
            }
        } else if (group.equals("drivesafe/list") && name.matches("camera|hazard|news")) {
            if (!tokens.contains(bodyToken(exchange))) {
                reply(exchange, 403, meta(403, "Unknown session token"), null);
                return;
            }
            if (listReplies.containsKey(name)) {
                send(exchange, 200, "application/json; charset=utf-8", listReplies.get(name).getBytes("UTF-8"));
                return;
            }
            long since;
            Matcher ts = TS.matcher(exchange.getRequestURI().getRawQuery() == null ? "" : exchange.getRequestURI().getRawQuery());
            try {
                since = ts.find() ? Long.parseLong(ts.group(1)) : -1;
            } catch (NumberFormatException e) {
                reply(exchange, 400, meta(400, "Bad ts: " + ts.group(1)), null);
                return;
            }
            long latest = 0;
            JsonArray items = new JsonArray();
            for (JsonElement element : data.getAsJsonArray(name.equals("news") ? name : name + "s")) {
                long changed = element.getAsJsonObject().get("ts").getAsLong();
                latest = Math.max(latest, changed);
                if (changed > since) {
                    JsonObject item = publish(element).getAsJsonObject();
                    item.remove("ts");
                    items.add(item);
                }
            }
            JsonObject meta = meta(200, null);
            meta.addProperty("ts", latest);
            reply(exchange, 200, meta, items);
        } else if (group.equals("text") && data.getAsJsonObject("texts").has(name)) {
            JsonObject answer = new JsonObject();
            answer.add("value", data.getAsJsonObject("texts").get(name));
            reply(exchange, 200, meta(200, null), answer);
        } else {
            reply(exchange, 404, meta(404, "Not found: " + path), null);
        }
    }

    /** The "token" of the request's JSON body, or null. */
    private static String bodyToken(HttpExchange exchange) {
        try (Reader reader = new InputStreamReader(exchange.getRequestBody(), "UTF-8")) {
            JsonElement token = JsonParser.parseReader(reader).getAsJsonObject().get("token");
            return token == null || token.isJsonNull() ? null : token.getAsString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A copy of a data item as the app reads it: relative "url"s get this server's base URL, and
     * each image given as {id, url, width, height} becomes {id, images: {six size variants}}.
     */
    private JsonElement publish(JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement child : element.getAsJsonArray()) {
                copy.add(publish(child));
            }
            return copy;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            if (entry.getKey().equals("url") && value.getAsString().startsWith("/")) {
                copy.addProperty("url", baseUrl() + value.getAsString());
            } else if (entry.getKey().equals("images") && value.isJsonArray()) {
                JsonArray images = new JsonArray();
                for (JsonElement image : value.getAsJsonArray()) {
                    images.add(image(publish(image).getAsJsonObject()));
                }
                copy.add("images", images);
            } else {
                copy.add(entry.getKey(), publish(value));
            }
        }
        return copy;
    }

    private static JsonObject image(JsonObject spec) {
        if (!spec.has("url")) {
            return spec;
        }
        JsonObject variant = new JsonObject();
        variant.add("url", spec.get("url"));
        variant.add("width", spec.get("width"));
        variant.add("height", spec.get("height"));
        JsonObject variants = new JsonObject();
        for (String name : VARIANTS) {
            variants.add(name, variant);
        }
        JsonObject image = new JsonObject();
        image.add("id", spec.get("id"));
        image.add("images", variants);
        return image;
    }

    private static JsonObject meta(int code, String errorMessage) {
        JsonObject meta = new JsonObject();
        meta.addProperty("code", code);
        if (errorMessage != null) {
            meta.addProperty("errorMessage", errorMessage);
        }
        return meta;
    }

    private static void reply(HttpExchange exchange, int status, JsonObject meta, JsonElement data) throws IOException {
        JsonObject body = new JsonObject();
        body.add("meta", meta);
        if (data != null) {
            body.add("data", data);
        }
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
