package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Part of the stand-in server (see StandInServer): the data, in memory. Tables of JSON objects by name,
 * seeded from every *.json of the seed folder (each file: {"table": [rows...], ...}; one file per part),
 * plus the tokens and the SMS codes it issues.
 */
public final class Store {

    /** Header names of the two tokens: sent by the server on login, sent back by the app with each request. */
    public static final String MASTER_HEADER = "masterAuthorization";
    public static final String HOSPITAL_HEADER = "hospitalToken";

    private final Map<String, List<JsonObject>> tables = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(100000);
    private static final SecureRandom RANDOM = new SecureRandom();

    public final Tokens tokens = new Tokens();
    public final Codes codes = new Codes();

    static Store seeded(File dir) throws IOException {
        Store store = new Store();
        File[] files = dir.listFiles((d, name) -> name.endsWith(".json"));
        if (files == null) throw new IOException("seed folder not found: " + dir.getAbsolutePath());
        Arrays.sort(files);
        for (File f : files) {
            JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> t : seed.entrySet()) {
                for (JsonElement row : t.getValue().getAsJsonArray()) store.table(t.getKey()).add(row.getAsJsonObject());
            }
        }
        return store;
    }

    /** The rows of a table (created empty on first use); lock the store while walking it. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The first row whose field equals value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(text(row, field))) return row;
        }
        return null;
    }

    /** Every row whose field equals value. */
    public synchronized List<JsonObject> findAll(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (value != null && value.equals(text(row, field))) out.add(row);
        }
        return out;
    }

    public synchronized JsonObject insert(String table, JsonObject row) {
        table(table).add(row);
        return row;
    }

    public synchronized boolean delete(String table, String field, String value) {
        return table(table).removeIf(row -> value != null && value.equals(text(row, field)));
    }

    /** A new id, unique in this server's run. */
    public String newId() {
        return String.valueOf(ids.incrementAndGet());
    }

    /** A field as text (null when absent or null). */
    public static String text(JsonObject row, String field) {
        JsonElement e = row == null ? null : row.get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The tokens it issues: each names a user, a kind (a header name), the device and when it goes stale. */
    public static final class Tokens {
        private final Map<String, String[]> issued = new HashMap<>();
        private final Map<String, Long> staleAt = new HashMap<>();
        /** Lifetime in ms: the setting "server.token.ttl" (seconds), 2 hours unless set. */
        private final long ttl = Long.getLong("server.token.ttl", 7200) * 1000;

        public synchronized String issue(String userId, String kind, String device) {
            String token = kind.substring(0, 1) + Long.toHexString(RANDOM.nextLong()) + Long.toHexString(System.nanoTime());
            issued.put(token, new String[]{userId, kind, device == null ? "" : device});
            staleAt.put(token, System.currentTimeMillis() + ttl);
            return token;
        }

        /** The user a token of that kind names while it is fresh; null when unknown, of another kind or stale. */
        public synchronized String userOf(String token, String kind) {
            String[] t = token == null ? null : issued.get(token);
            if (t == null || !t[1].equals(kind) || System.currentTimeMillis() >= staleAt.get(token)) return null;
            return t[0];
        }

        /** {userId, kind, device} of a token issued here, fresh or stale; null when never issued. */
        public synchronized String[] lookup(String token) {
            return token == null ? null : issued.get(token);
        }

        /** Makes a token stale now (as time would). */
        public synchronized void expire(String token) {
            if (staleAt.containsKey(token)) staleAt.put(token, 0L);
        }

        public synchronized void revoke(String token) {
            issued.remove(token);
            staleAt.remove(token);
        }
    }

    /** The SMS codes it "sends": the last one per phone, good for 5 minutes, used once. */
    public static final class Codes {
        private final Map<String, String> last = new HashMap<>();
        private final Map<String, Long> sentAt = new HashMap<>();

        public synchronized String issue(String phone) {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            last.put(phone, code);
            sentAt.put(phone, System.currentTimeMillis());
            StandInServer.log("SMS to " + phone + ": " + code);
            return code;
        }

        /** True when code is the one last sent to phone within 5 minutes; it is then used up. */
        public synchronized boolean check(String phone, String code) {
            Long at = sentAt.get(phone);
            if (code == null || at == null || System.currentTimeMillis() - at > 300_000 || !code.equals(last.get(phone))) {
                return false;
            }
            last.remove(phone);
            sentAt.remove(phone);
            return true;
        }

        /** The code last sent to phone and not used yet (what the phone's owner would read). */
        public synchronized String lastSent(String phone) {
            return last.get(phone);
        }
    }
}
