// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// The IM service in memory: init and login keep the signed-in user; conversations and their messages live in
// this process for the session; callbacks come on the main thread after the call, as the SDK's do. Messages
// reach the message listeners only when delivered to this user (there is no server to bring others' messages).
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
        post(() -> {
            if (identifier == null || identifier.isEmpty() || userSig == null || userSig.isEmpty()) {
                cb.onError(6017, "identifier or userSig is empty");
                return;
            }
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
        });
    }

    public void logout(TIMCallBack cb) {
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
        for (TIMMessageListener l : messageListeners) {
            if (l.onNewMessages(list)) {
                break;
            }
        }
    }
}
