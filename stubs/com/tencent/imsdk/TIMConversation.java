// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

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

    /** Sends from the signed-in user: kept in this conversation; a group's members or a C2C peer who is
     * the signed-in user get it as a new message. */
    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        msg.attach(this, TIMManager.getInstance().getLoginUser());
        synchronized (messages) {
            messages.add(msg);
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

    public void setReadMessage(TIMMessage msg, TIMCallBack cb) {
        readUpTo = msg == null ? System.currentTimeMillis() / 1000 + 1 : msg.timestamp() + 1;
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (m.timestamp() < readUpTo) {
                    m.read = true;
                }
            }
        }
        if (cb != null) {
            TIMManager.post(cb::onSuccess);
        }
    }

    public long getUnreadMessageNum() {
        long n = 0;
        synchronized (messages) {
            for (TIMMessage m : messages) {
                if (!m.read && !m.isSelf()) {
                    n++;
                }
            }
        }
        return n;
    }

    public void revokeMessage(TIMMessage msg, TIMCallBack cb) {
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
}
