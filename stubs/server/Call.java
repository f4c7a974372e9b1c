package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): one request as a route sees it (path variables, query,
 * body, headers) and the reply headers it sets, with the two answer shapes the app parses.
 */
public final class Call {

    final Map<String, String> vars = new HashMap<>();
    final Map<String, String> replyHeaders = new LinkedHashMap<>();
    private final HttpExchange ex;
    private final Store store;
    private JsonObject body;
    private String raw;
    private byte[] bytes;

    Call(HttpExchange ex, Store store) {
        this.ex = ex;
        this.store = store;
    }

    public Store store() {
        return store;
    }

    public String method() {
        return ex.getRequestMethod();
    }

    /** A "{name}" segment of the route's pattern. */
    public String path(String name) {
        return vars.get(name);
    }

    public String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Sets a header of the reply (the app reads its tokens from reply headers). */
    public void replyHeader(String name, String value) {
        replyHeaders.put(name, value);
    }

    /** The body as a JSON object: a JSON body as it is, a form body (a=1&b=2) as its fields, none as {}. */
    public synchronized JsonObject json() throws IOException {
        if (body == null) {
            String text = readBody().trim();
            if (text.startsWith("{")) {
                body = new JsonParser().parse(text).getAsJsonObject();
            } else {
                body = new JsonObject();
                Map<String, String> form = decode(text);
                for (Map.Entry<String, String> e : form.entrySet()) body.addProperty(e.getKey(), e.getValue());
            }
        }
        return body;
    }

    /** A named value: path variable, then query parameter, then body field (null when absent). */
    public String param(String name) throws IOException {
        if (vars.containsKey(name)) return vars.get(name);
        String q = decode(ex.getRequestURI().getRawQuery()).get(name);
        if (q != null) return q;
        JsonElement e = json().get(name);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The body text. */
    public synchronized String readBody() throws IOException {
        if (raw == null) raw = new String(readBytes(), "UTF-8");
        return raw;
    }

    /** The body's bytes as sent (a file's). */
    public synchronized byte[] readBytes() throws IOException {
        if (bytes == null) {
            try (InputStream in = ex.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                bytes = out.toByteArray();
            }
        }
        return bytes;
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> out = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return out;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            if (i <= 0) continue;
            try {
                out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
                // a pair that does not decode is left out
            }
        }
        return out;
    }

    /** The user whose master token (header "masterAuthorization") is valid now; else a 401. */
    public String requireUser() {
        String userId = store.tokens.userOf(header(Store.MASTER_HEADER), Store.MASTER_HEADER);
        if (userId == null) throw new StandInServer.Status(401, "token missing or expired");
        return userId;
    }

    /** The app server's answer: {"code":"OK","message":"success","data":...}. */
    public static JsonObject ok(Object data) {
        return app("OK", "success", data);
    }

    /** The app server's refusal: {"code":"ERROR","message":why,"data":null}. */
    public static JsonObject fail(String message) {
        return app("ERROR", message, null);
    }

    static JsonObject app(String code, String message, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("data", tree(data));
        return out;
    }

    /** The hospital server's answer: {"code":0,"error":null,"data":...}. */
    public static JsonObject done(Object data) {
        return hospital(0, null, data);
    }

    /** The hospital server's refusal: {"code":code,"error":why,"data":null}. */
    public static JsonObject refuse(int code, String error) {
        return hospital(code, error, null);
    }

    static JsonObject hospital(int code, String error, Object data) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.add("error", error == null ? JsonNull.INSTANCE : new JsonPrimitive(error));
        out.add("data", tree(data));
        return out;
    }

    /** Any value as JSON (a JsonElement as it is; Maps and Lists must not hold JsonElements). */
    public static JsonElement tree(Object data) {
        return data instanceof JsonElement ? (JsonElement) data : StandInServer.GSON.toJsonTree(data);
    }
}
