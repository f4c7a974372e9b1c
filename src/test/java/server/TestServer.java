package server;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * For the tests: a fresh stand-in server per test on a free port, the app pointed at it (setting app.server),
 * and waiting for the app's answers while the main looper runs.
 */
public class TestServer extends ExternalResource {

    private StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        System.setProperty("app.server", server.url());
    }

    @Override
    protected void after() {
        System.clearProperty("app.server");
        server.stop();
    }

    public Store store() {
        return server.store();
    }

    /** The two users friends of each other on the IM service, as its friend list gives them. */
    public void imFriends(String user, String friend) {
        for (String[] pair : new String[][]{{user, friend}, {friend, user}}) {
            JsonObject f = new JsonObject();
            f.addProperty("user", pair[0]);
            f.addProperty("friend", pair[1]);
            store().table("imFriends").add(f);
        }
    }

    /**
     * A message of one element sent through the IM service as the user from sends it with his own app: convType C2C
     * to the user peer, Group to the group peer. Returns the message's id.
     */
    public String imSend(String from, String convType, String peer, JsonObject elem) throws IOException {
        JsonArray elems = new JsonArray();
        elems.add(elem);
        JsonObject body = new JsonObject();
        body.addProperty("id", "t-" + System.nanoTime());
        body.addProperty("convType", convType);
        body.addProperty("peer", peer);
        body.add("elems", elems);
        assertTrue(imCall(from, "/imsdk/message/send", body).contains("\"code\":0"));
        return body.get("id").getAsString();
    }

    /** A text sent through the IM service as the user from sends it with his own app, as imSend. */
    public String imText(String from, String convType, String peer, String text) throws IOException {
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "Text");
        elem.addProperty("text", text);
        return imSend(from, convType, peer, elem);
    }

    /** A call to the IM service at path as the user makes it with his own app; returns the answer's text. */
    public String imCall(String user, String path, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("userSig", store().tokens.issue(user, "userSig", null));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Runs the main looper until done holds (30 s at most: CI machines may be slow). */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** The text of the last toast shown (its own text, else the text of its view). */
    public static String lastToast() {
        String text = ShadowToast.getTextOfLatestToast();
        if (text != null) return text;
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : textIn(toast.getView());
    }

    private static String textIn(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = textIn(((ViewGroup) view).getChildAt(i));
                if (t != null) return t;
            }
        }
        return null;
    }
}
