package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's servers (app.example, hospital.example, server.example, ...: none can be had here).
 * One local HTTP server (Java's built-in com.sun.net.httpserver) answers every host the app names: the app's
 * network layer sends each request here, path kept, when the setting "app.server" holds this server's address
 * (network.ServerRedirect). Data live in memory in a {@link Store} seeded from stubs/server/seed/*.json.
 * Each part of the program adds its endpoints in one handler file: a class implementing {@link Part}, named once in
 * {@link #PARTS}.
 *
 * Start: {@code java ... server.StandInServer [port]} (port 0 or none: a free one); it prints
 * {@code app.server=http://127.0.0.1:PORT}. Tests: {@code StandInServer s = StandInServer.start(0);} and
 * {@code System.setProperty("app.server", s.url())}.
 */
public final class StandInServer {

    /** One handler file per part: add a line here. */
    static Part[] parts() {
        return new Part[]{
                new StartHandler(),
                new SignInHandler(),
                new MoneyHandler(),
                new ChatHandler(),
                new SigningHandler(),
                new PatientsHandler(),
                new CdsHandler(),
                new EngineHandler(),
                new OrdersHandler(),
                new HomeHandler(),
                new ConsultationsHandler(),
                new MediaHandler(),
        };
    }

    /** What a part's handler file implements: it adds its endpoints to the router. */
    public interface Part {
        void routes(Router router);
    }

    /** One endpoint: answers a call with the body to send (a JsonElement; a String as it is; bytes as they are; else Gson's form of it). */
    public interface Route {
        Object handle(Call call) throws Exception;
    }

    /** Thrown by a route to answer with an HTTP status (e.g. 401 when the token is missing or stale). */
    public static final class Status extends RuntimeException {
        final int code;

        public Status(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Paths to routes: a pattern's "{name}" segment matches one path segment (read by Call.path(name)). */
    public static final class Router {
        private final List<String[]> patterns = new ArrayList<>();
        private final List<String> methods = new ArrayList<>();
        private final List<Route> routes = new ArrayList<>();

        public void get(String pattern, Route route) {
            add("GET", pattern, route);
        }

        public void post(String pattern, Route route) {
            add("POST", pattern, route);
        }

        /**
         * A SOAP web service's method (the ksoap2 calls: a POST of an envelope to .../services/{service}); the
         * route reads the method's parameters with Call.param and answers the text its caller parses (JSON),
         * which goes back as the method's return value.
         */
        public void soap(String service, String method, Route route) {
            add("SOAP", "/soap/" + service + "/" + method, route);
        }

        /** Any method: for endpoints the app reaches with more than one. */
        public void any(String pattern, Route route) {
            add(null, pattern, route);
        }

        public synchronized void add(String method, String pattern, Route route) {
            patterns.add(split(pattern));
            methods.add(method);
            routes.add(route);
        }

        synchronized Route find(String method, String path, Map<String, String> vars) {
            String[] segs = split(path);
            boolean pathKnown = false;
            for (int i = 0; i < routes.size(); i++) {
                String[] p = patterns.get(i);
                if (p.length != segs.length) continue;
                Map<String, String> found = new java.util.HashMap<>();
                boolean ok = true;
                for (int k = 0; k < p.length && ok; k++) {
                    if (p[k].startsWith("{") && p[k].endsWith("}")) {
                        found.put(p[k].substring(1, p[k].length() - 1), segs[k]);
                    } else {
                        ok = p[k].equals(segs[k]);
                    }
                }
                if (!ok) continue;
                pathKnown = true;
                if (methods.get(i) == null || methods.get(i).equals(method)) {
                    vars.putAll(found);
                    return routes.get(i);
                }
            }
            if (pathKnown) throw new Status(405, "method not allowed: " + method + " " + path);
            return null;
        }

        private static String[] split(String path) {
            String p = path.startsWith("/") ? path.substring(1) : path;
            return p.isEmpty() ? new String[0] : p.split("/", -1);
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer http;
    private final Router router = new Router();
    private final Store store;

    private StandInServer(HttpServer http, Store store) {
        this.http = http;
        this.store = store;
        for (Part part : parts()) {
            part.routes(router);
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
    }

    /** Starts on 127.0.0.1:port (0: a free port), seeded from the seed folder. */
    public static StandInServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StandInServer server = new StandInServer(http, Store.seeded(seedDir()));
        http.start();
        return server;
    }

    /** The seed folder: the setting "server.seed", else stubs/server/seed under the working folder. */
    static File seedDir() {
        return new File(System.getProperty("server.seed", "stubs/server/seed"));
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public Store store() {
        return store;
    }

    public void stop() {
        http.stop(0);
    }

    private void serve(HttpExchange ex) throws IOException {
        Call call = new Call(ex, store);
        int status = 200;
        String body;
        byte[] raw = null;
        try {
            Map<String, String> vars = new java.util.HashMap<>();
            Soap soap = Soap.read(ex, call);
            String path = soap == null ? ex.getRequestURI().getPath() : soap.path;
            Route route = router.find(soap == null ? ex.getRequestMethod() : "SOAP", path, vars);
            if (route == null) throw new Status(404, "no such endpoint: " + path);
            call.vars.putAll(vars);
            Object out = route.handle(call);
            raw = out instanceof byte[] ? (byte[]) out : null;
            body = raw != null ? "" : out instanceof String ? (String) out
                    : out instanceof JsonElement ? out.toString() : GSON.toJson(out);
            if (soap != null) {
                body = soap.answer(body);
                call.replyHeader("Content-Type", soap.contentType);
            }
        } catch (Status s) {
            status = s.code;
            body = "{\"code\":" + s.code + ",\"message\":" + GSON.toJson(s.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            body = "{\"code\":500,\"message\":" + GSON.toJson(String.valueOf(e)) + "}";
        }
        log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
        byte[] bytes = raw != null ? raw : body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        for (Map.Entry<String, String> h : call.replyHeaders.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Log lines go to stdout when the setting "server.log" is true (the start command sets it). */
    static void log(String line) {
        if (Boolean.getBoolean("server.log")) System.out.println("[server] " + line);
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("server.log", System.getProperty("server.log", "true"));
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("app.server=" + server.url());
        Thread.currentThread().join();
    }
}
