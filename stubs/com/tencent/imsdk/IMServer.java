// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// The IM service behind it: while the setting "app.server" holds the stand-in server's address, messages, friends,
// groups, profiles and read marks live there (stubs/server/ChatHandler, paths /imsdk/*), so one doctor's message
// reaches the other's conversation; without the setting everything stays in this process.
package com.tencent.imsdk;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class IMServer {

    /** A refusal of the service: the SDK's error code and text. */
    static final class Failure extends IOException {
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A call made on the worker thread: returns the value handed to the callback. */
    interface Job<T> {
        T run() throws IOException;
    }

    private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "imsdk-stand-in");
        t.setDaemon(true);
        return t;
    });

    /** The signed-in user's signature, sent with every call. */
    static volatile String userSig;

    private IMServer() {
    }

    static String base() {
        String s = System.getProperty("app.server");
        if (s == null || s.trim().isEmpty()) {
            return null;
        }
        s = s.trim();
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }

    static boolean on() {
        return base() != null;
    }

    /** POSTs the body to the service; its answer when code is 0, else a Failure. */
    static JsonObject call(String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(base() + "/imsdk/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setConnectTimeout(10000);
        c.setReadTimeout(20000);
        c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
        if (userSig != null) {
            c.setRequestProperty("userSig", userSig);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream is = in) {
                byte[] b = new byte[8192];
                int n;
                while ((n = is.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
            }
        }
        String text = buf.toString("UTF-8");
        if (status != 200) {
            throw new Failure(6002, "HTTP " + status + " " + text);
        }
        JsonObject answer = new JsonParser().parse(text).getAsJsonObject();
        int code = answer.has("code") ? answer.get("code").getAsInt() : 0;
        if (code != 0) {
            JsonElement m = answer.get("message");
            throw new Failure(code, m == null || m.isJsonNull() ? "" : m.getAsString());
        }
        return answer;
    }

    /** Runs the job on the worker; its value, or its failure, reaches the callback on the main thread. */
    static <T> void async(Job<T> job, TIMValueCallBack<T> cb) {
        worker.execute(() -> {
            try {
                T value = job.run();
                if (cb != null) {
                    TIMManager.post(() -> cb.onSuccess(value));
                }
            } catch (IOException e) {
                fail(e, cb == null ? null : cb::onError);
            }
        });
    }

    static void async(Job<?> job, TIMCallBack cb) {
        worker.execute(() -> {
            try {
                job.run();
                if (cb != null) {
                    TIMManager.post(cb::onSuccess);
                }
            } catch (IOException e) {
                fail(e, cb == null ? null : cb::onError);
            }
        });
    }

    interface ErrorSink {
        void onError(int code, String desc);
    }

    private static void fail(IOException e, ErrorSink sink) {
        int code = e instanceof Failure ? ((Failure) e).code : 6010;
        String desc = String.valueOf(e.getMessage());
        if (sink != null) {
            TIMManager.post(() -> sink.onError(code, desc));
        }
    }

    static JsonObject body() {
        return new JsonObject();
    }
}
