// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    private final List<TIMMessage> messages = new ArrayList<>();
    private long readUpTo;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() { return type; }
    public String getPeer() { return peer; }

    public String getGroupName() {
        if (type != TIMConversationType.Group) {
            return "";
        }
        TIMGroupManager.Group g = TIMGroupManager.getInstance().group(peer);
        return g == null ? "" : g.name;
    }

    /** Sends from the signed-in user: kept in this conversation; with the IM service (IMServer) it is stored
     * there and reaches the peer, or the group's other members, on their next sync. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        msg.attach(this, TIMManager.getInstance().getLoginUser());
        synchronized (messages) {
            messages.add(msg);
        }
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", msg.getMsgId());
            body.addProperty("convType", type.name());
            body.addProperty("peer", peer);
            body.add("elems", IMCodec.encode(msg));
            IMServer.async(() -> {
                try {
                    JsonObject answer = IMServer.call("message/send", body);
                    synchronized (messages) {
                        msg.seq = answer.get("seq").getAsLong();
                        msg.timestamp = answer.get("time").getAsLong();
                    }
                    msg.status = TIMMessageStatus.SendSucc;
                    return msg;
                } catch (java.io.IOException e) {
                    msg.status = TIMMessageStatus.SendFail;
                    throw e;
                }
            }, cb);
            return;
        }
        TIMManager.post(() -> {
            msg.status = TIMMessageStatus.SendSucc;
            if (cb != null) {
                cb.onSuccess(msg);
            }
        });
    }

    /** Up to count messages before lastMsg (all when null), newest first, as the SDK gives them. */
    public void getMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        List<TIMMessage> page = page(count, lastMsg);
        TIMManager.post(() -> cb.onSuccess(page));
    }

    public void getLocalMessage(int count, TIMMessage lastMsg, TIMValueCallBack<List<TIMMessage>> cb) {
        getMessage(count, lastMsg, cb);
    }

    private List<TIMMessage> page(int count, TIMMessage lastMsg) {
        List<TIMMessage> out = new ArrayList<>();
        synchronized (messages) {
            int end = lastMsg == null ? messages.size() : messages.indexOf(lastMsg);
            if (end < 0) {
                end = messages.size();
            }
            for (int i = end - 1; i >= 0 && out.size() < count; i--) {
                TIMMessage m = messages.get(i);
                if (m.status != TIMMessageStatus.HasDeleted) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    public TIMMessage getLastMsg() {
        List<TIMMessage> last = page(1, null);
        return last.isEmpty() ? null : last.get(0);
    }

    /** Marks the messages up to msg (all when null) read, here and, with the IM service, there. */
    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        long upToSeq = 0;
        readUpTo = msg == null ? System.currentTimeMillis() / 1000 + 1 : msg.timestamp() + 1;
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (msg == null ? m.timestamp() < readUpTo : m.seq <= msg.seq) {
                    m.read = true;
                    upToSeq = Math.max(upToSeq, m.seq);
                }
            }
        }
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("convType", type.name());
            body.addProperty("peer", peer);
            body.addProperty("seq", upToSeq);
            IMServer.async(() -> IMServer.call("message/read", body), cb);
            return;
        }
        if (cb != null) {
            TIMManager.post(cb::onSuccess);
        }
    }

    public long getUnreadMessageNum() {
        long n = 0;
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (!m.read && !m.isSelf() && m.status != TIMMessageStatus.HasDeleted) {
                    n++;
                }
            }
        }
        return n;
    }

    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", msg.getMsgId());
            IMServer.async(() -> {
                JsonObject answer = IMServer.call("message/revoke", body);
                msg.status = TIMMessageStatus.HasRevoked;
                return answer;
            }, cb);
            return;
        }
        msg.status = TIMMessageStatus.HasRevoked;
        TIMManager.post(cb::onSuccess);
    }

    /** A message from another user arrives in this conversation. */
    void receive(TIMMessage msg, String sender) {
        msg.attach(this, sender);
        msg.status = TIMMessageStatus.SendSucc;
        synchronized (messages) {
            messages.add(msg);
        }
        TIMManager.post(() -> TIMManager.getInstance().deliver(msg));
    }

    /**
     * A message of the IM service's sync: a new one is kept in sequence order and returned; one known here
     * takes the service's state (a withdrawal) and null is returned.
     */
    TIMMessage merge(JsonObject o) {
        String id = o.get("id").getAsString();
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (m.getMsgId().equals(id)) {
                    if ("revoked".equals(o.get("status").getAsString())) {
                        m.status = TIMMessageStatus.HasRevoked;
                    }
                    return null;
                }
            }
            TIMMessage m = TIMMessage.fromServer(o, this);
            int at = messages.size();
            while (at > 0 && messages.get(at - 1).seq > m.seq) {
                at--;
            }
            messages.add(at, m);
            return m;
        }
    }
}
