// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
package com.tencent.imsdk;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class TIMMessage {
    private static final AtomicLong seqs = new AtomicLong();
    private final List<TIMElem> elems = new ArrayList<>();
    /** Made here, kept by the IM service: the same id on every side. */
    private final String id;
    /** A local number until the IM service gives the message its sequence. */
    long seq = seqs.incrementAndGet();
    long timestamp = System.currentTimeMillis() / 1000;
    private TIMConversation conversation;
    private String sender = "";
    TIMMessageStatus status = TIMMessageStatus.Sending;
    boolean read;

    public TIMMessage() {
        this(UUID.randomUUID().toString());
    }

    private TIMMessage(String id) {
        this.id = id;
    }

    /** A message of the IM service (the stand-in server): its id, sequence, time, sender, state and elements. */
    static TIMMessage fromServer(JsonObject o, TIMConversation conversation) {
        TIMMessage m = new TIMMessage(o.get("id").getAsString());
        m.conversation = conversation;
        m.sender = o.get("from").getAsString();
        m.seq = o.get("seq").getAsLong();
        m.timestamp = o.get("time").getAsLong();
        m.read = o.has("read") && o.get("read").getAsBoolean();
        m.status = "revoked".equals(o.get("status").getAsString()) ? TIMMessageStatus.HasRevoked : TIMMessageStatus.SendSucc;
        IMCodec.decode(o.getAsJsonArray("elems"), m);
        return m;
    }

    void attach(TIMConversation conversation, String sender) {
        this.conversation = conversation;
        this.sender = sender;
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    public int getElementCount() { return elems.size(); }
    public TIMElem getElement(int i) { return elems.get(i); }
    public TIMConversation getConversation() { return conversation; }
    public String getSender() { return sender; }
    public long timestamp() { return timestamp; }
    public long getSeq() { return seq; }
    public String getMsgId() { return id; }
    public long getMsgUniqueId() { return id.hashCode() & 0xffffffffL; }
    public TIMMessageStatus status() { return status; }
    public boolean isRead() { return read || isSelf(); }

    public boolean isSelf() {
        return sender.isEmpty() || sender.equals(TIMManager.getInstance().getLoginUser());
    }

    public boolean remove() {
        status = TIMMessageStatus.HasDeleted;
        return true;
    }

    public long getRand() { return id.hashCode() & 0xffffffffL; }

    public void getSenderProfile(TIMValueCallBack<TIMUserProfile> cb) {
        TIMUserProfile p = TIMFriendshipManager.getInstance().profile(sender);
        TIMManager.post(() -> cb.onSuccess(p));
    }

    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        if (conversation == null || conversation.getType() != TIMConversationType.Group) {
            return null;
        }
        TIMGroupManager.Group g = TIMGroupManager.getInstance().group(conversation.getPeer());
        return g == null ? null : g.members.get(sender);
    }
}
