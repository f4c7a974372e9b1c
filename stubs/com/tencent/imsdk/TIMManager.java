// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// The IM service in memory: init and login keep the signed-in user; conversations and their messages live in
// this process for the session; callbacks come on the main thread after the call, as the SDK's do. With the IM
// service of the stand-in server (IMServer: the setting app.server), login checks the userSig there and a sync
// thread brings the user's messages: on login the stored ones (the unread reach the message listeners, as the
// SDK's offline messages do), then every second the new ones, which reach the listeners.
package com.tencent.imsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, TIMConversation> conversations = new LinkedHashMap<>();
    private final List<TIMMessageListener> messageListeners = new CopyOnWriteArrayList<>();
    private TIMUserConfig userConfig = new TIMUserConfig();
    private Context context;
    private String loginUser = "";

    public static TIMManager getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        main.post(r);
    }

    public boolean init(Context context, TIMSdkConfig config) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }

    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    public String getVersion() {
        return "5.1.62-stand-in";
    }

    public void login(String identifier, String userSig, TIMCallBack cb) {
        if (IMServer.on() && identifier != null && !identifier.isEmpty() && userSig != null && !userSig.isEmpty()) {
            IMServer.userSig = userSig;
            com.google.gson.JsonObject body = IMServer.body();
            body.addProperty("identifier", identifier);
            IMServer.async(() -> IMServer.call("login", body), new TIMCallBack() {
                @Override
                public void onError(int code, String desc) {
                    cb.onError(code, desc);
                }

                @Override
                public void onSuccess() {
                    signedIn(identifier, cb);
                    startSync(identifier);
                }
            });
            return;
        }
        post(() -> {
            if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                cb.onError(6017, "identifier or userSig is empty");
                return;
            }
            signedIn(identifier, cb);
        });
    }

    private void signedIn(String identifier, TIMCallBack cb) {
        if (!identifier.equals(loginUser)) {
            synchronized (conversations) {
                conversations.clear();
            }
        }
        loginUser = identifier;
        TIMFriendshipManager.getInstance().profile(identifier);
        if (userConfig.connListener != null) {
            userConfig.connListener.onConnected();
        }
        cb.onSuccess();
    }

    /** The sync thread of the signed-in user: it runs until logout or another login. */
    private void startSync(String identifier) {
        Thread t = new Thread(() -> {
            long ver = 0;
            boolean first = true;
            while (sync == Thread.currentThread()) {
                try {
                    com.google.gson.JsonObject body = IMServer.body();
                    body.addProperty("after", ver);
                    com.google.gson.JsonObject answer = IMServer.call("message/sync", body);
                    ver = answer.get("ver").getAsLong();
                    List<TIMMessage> fresh = new ArrayList<>();
                    for (com.google.gson.JsonElement e : answer.getAsJsonArray("messages")) {
                        com.google.gson.JsonObject o = e.getAsJsonObject();
                        TIMConversation c = getConversation(TIMConversationType.valueOf(o.get("convType").getAsString()),
                                o.get("peer").getAsString());
                        TIMMessage m = c.merge(o);
                        if (m != null && !m.isSelf() && !(first && m.read)) {
                            fresh.add(m);
                        }
                    }
                    first = false;
                    if (!fresh.isEmpty() && sync == Thread.currentThread()) {
                        post(() -> deliverAll(fresh));
                    }
                } catch (Exception e) {
                    // the service is away: try again at the next round
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "imsdk-sync-" + identifier);
        t.setDaemon(true);
        sync = t;
        t.start();
    }

    private volatile Thread sync;

    public void logout(TIMCallBack cb) {
        Thread t = sync;
        sync = null;
        if (t != null) {
            t.interrupt();
        }
        IMServer.userSig = null;
        post(() -> {
            loginUser = "";
            if (cb != null) {
                cb.onSuccess();
            }
        });
    }

    public String getLoginUser() {
        return loginUser;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        synchronized (conversations) {
            String key = type + "/" + peer;
            TIMConversation c = conversations.get(key);
            if (c == null) {
                c = new TIMConversation(type, peer);
                conversations.put(key, c);
            }
            return c;
        }
    }

    public List<TIMConversation> getConversationList() {
        synchronized (conversations) {
            return new ArrayList<>(conversations.values());
        }
    }

    public boolean deleteConversation(TIMConversationType type, String peer) {
        synchronized (conversations) {
            return conversations.remove(type + "/" + peer) != null;
        }
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    /** A message for the signed-in user: stored in its conversation, then handed to the message listeners. */
    void deliver(TIMMessage msg) {
        List<TIMMessage> list = new ArrayList<>();
        list.add(msg);
        deliverAll(list);
    }

    private void deliverAll(List<TIMMessage> list) {
        for (TIMMessageListener l : messageListeners) {
            if (l.onNewMessages(list)) {
                break;
            }
        }
    }
}
