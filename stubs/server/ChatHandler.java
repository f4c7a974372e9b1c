package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): part 6's endpoints, chat. Seed: seed/chat.json.
 * <p>
 * The IM service (/imsdk/*, what the IM SDK stand-in in stubs/com/tencent/imsdk calls while the setting app.server
 * is set): messages are stored with a server sequence and handed to every other party of their conversation when
 * that party next syncs; friends, friend requests, groups with their members, profiles and each user's read mark
 * per conversation are kept here. A call names its user by the header "userSig" (a signature issued by
 * /im/getSignature); answers are {"code":0,...} or {"code":N,"message":why} with the SDK's error codes.
 * Tables: imMessages, imReads, imProfiles, imFriends, imPendencies, imGroups.
 */
final class ChatHandler implements StandInServer.Part {

    private static final String SYSTEM = "@TIM#SYSTEM";

    @Override
    public void routes(StandInServer.Router r) {
        // IM service
        r.post("/imsdk/login", this::imLogin);
        r.post("/imsdk/message/send", this::sendMessage);
        r.post("/imsdk/message/sync", this::syncMessages);
        r.post("/imsdk/message/read", this::readMessages);
        r.post("/imsdk/message/revoke", this::revokeMessage);
        r.post("/imsdk/profile/get", this::getProfiles);
        r.post("/imsdk/profile/modify", this::modifyProfile);
        r.post("/imsdk/friend/list", this::friendList);
        r.post("/imsdk/friend/add", this::addFriend);
        r.post("/imsdk/friend/response", this::respondFriend);
        r.post("/imsdk/friend/delete", this::deleteFriends);
        r.post("/imsdk/friend/pendency", this::pendencies);
        r.post("/imsdk/group/create", this::createGroup);
        r.post("/imsdk/group/list", this::groupList);
        r.post("/imsdk/group/info", this::groupInfo);
        r.post("/imsdk/group/members", this::groupMembers);
        r.post("/imsdk/group/invite", this::inviteMembers);
        r.post("/imsdk/group/kick", this::kickMembers);
        r.post("/imsdk/group/quit", this::quitGroup);
        r.post("/imsdk/group/modify", this::modifyGroup);
        r.post("/imsdk/group/modifyMember", this::modifyMember);
    }

    // ---- IM service: answers and the calling user ---------------------------------------------------------

    private static JsonObject imOk() {
        JsonObject out = new JsonObject();
        out.addProperty("code", 0);
        return out;
    }

    private static JsonObject imError(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        return out;
    }

    /** The user the header userSig names while it is fresh; null otherwise. */
    private static String imUser(Call c) {
        return c.store().tokens.userOf(c.header("userSig"), "userSig");
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(JsonObject o, String field, String def) {
        String v = Store.text(o, field);
        return v == null ? def : v;
    }

    private static List<String> strings(JsonObject o, String field) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(field);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        }
        return out;
    }

    private static JsonArray array(List<String> values) {
        JsonArray a = new JsonArray();
        for (String v : values) a.add(new JsonPrimitive(v));
        return a;
    }

    /** {identifier} with the header userSig: the signature must be fresh and name that user (else 70001). */
    private Object imLogin(Call c) throws Exception {
        String identifier = c.param("identifier");
        String user = imUser(c);
        if (identifier == null || !identifier.equals(user)) return imError(70001, "userSig expired or invalid");
        profile(c.store(), identifier);
        return imOk();
    }

    // ---- messages ---------------------------------------------------------------------------------------

    /** The next value of the store's message counter (sequence and change version share it). */
    private static long next(Store store) {
        synchronized (store) {
            List<JsonObject> counter = store.table("imCounter");
            if (counter.isEmpty()) {
                JsonObject row = new JsonObject();
                row.addProperty("value", 0L);
                counter.add(row);
            }
            long v = counter.get(0).get("value").getAsLong() + 1;
            counter.get(0).addProperty("value", v);
            return v;
        }
    }

    /** Stores a message from a user to the given recipients; returns the stored row. */
    private static JsonObject store(Store store, String id, String from, String convType, String peer,
                                    List<String> to, JsonArray elems) {
        JsonObject row = new JsonObject();
        long seq = next(store);
        row.addProperty("id", id == null || id.isEmpty() ? "s" + seq : id);
        row.addProperty("seq", seq);
        row.addProperty("ver", seq);
        row.addProperty("from", from);
        row.addProperty("convType", convType);
        row.addProperty("peer", peer);
        row.add("to", array(to));
        row.addProperty("time", now());
        row.addProperty("status", "ok");
        row.add("elems", elems);
        store.insert("imMessages", row);
        return row;
    }

    /** A system message (SNS or group tips) to the given users. */
    private static void notice(Store store, String from, String convType, String peer, List<String> to, JsonObject elem) {
        JsonArray elems = new JsonArray();
        elems.add(elem);
        store(store, null, from, convType, peer, to, elems);
    }

    /**
     * {id, convType: C2C|Group, peer, elems} -> {seq, time}. A group message goes to the group's other members
     * (the sender must be one: else 10007; an unknown group 10010).
     */
    private Object sendMessage(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject body = c.json();
        String convType = str(body, "convType", "C2C");
        String peer = str(body, "peer", "");
        if (peer.isEmpty()) return imError(6014, "peer is empty");
        List<String> to = new ArrayList<>();
        if ("Group".equals(convType)) {
            JsonObject group = c.store().find("imGroups", "id", peer);
            if (group == null) return imError(10010, "group not found");
            List<String> members = members(group);
            if (!members.contains(user)) return imError(10007, "not a member of the group");
            for (String m : members) if (!m.equals(user)) to.add(m);
        } else {
            to.add(peer);
        }
        JsonElement elems = body.get("elems");
        JsonObject row = store(c.store(), str(body, "id", null), user, convType, peer, to,
                elems != null && elems.isJsonArray() ? elems.getAsJsonArray() : new JsonArray());
        JsonObject out = imOk();
        out.add("seq", row.get("seq"));
        out.add("time", row.get("time"));
        return out;
    }

    /** Where the user sees a message: the C2C peer is the other party; groups and the system as stored. */
    private static String peerFor(JsonObject msg, String user) {
        String from = Store.text(msg, "from");
        return "C2C".equals(Store.text(msg, "convType")) && !user.equals(from) ? from : Store.text(msg, "peer");
    }

    private static long readMark(Store store, String user, String convType, String peer) {
        for (JsonObject r : store.findAll("imReads", "user", user)) {
            if (convType.equals(Store.text(r, "convType")) && peer.equals(Store.text(r, "peer"))) {
                return r.get("seq").getAsLong();
            }
        }
        return 0;
    }

    /**
     * {after} -> {ver, messages}: every message the user sent or was sent whose version is above after, as the
     * user sees it (peer, read); ver is the highest version handed out.
     */
    private Object syncMessages(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        long after = c.json().has("after") ? c.json().get("after").getAsLong() : 0;
        JsonArray out = new JsonArray();
        long ver = after;
        synchronized (c.store()) {
            for (JsonObject msg : c.store().table("imMessages")) {
                long v = msg.get("ver").getAsLong();
                if (v <= after) continue;
                boolean mine = user.equals(Store.text(msg, "from"));
                if (!mine && !strings(msg, "to").contains(user)) continue;
                JsonObject m = new JsonObject();
                for (Map.Entry<String, JsonElement> e : msg.entrySet()) {
                    if (!"to".equals(e.getKey())) m.add(e.getKey(), e.getValue());
                }
                String peer = peerFor(msg, user);
                m.addProperty("peer", peer);
                m.addProperty("read", mine || msg.get("seq").getAsLong()
                        <= readMark(c.store(), user, Store.text(msg, "convType"), peer));
                out.add(m);
                ver = Math.max(ver, v);
            }
        }
        JsonObject result = imOk();
        result.addProperty("ver", ver);
        result.add("messages", out);
        return result;
    }

    /** {convType, peer, seq}: the user has read the conversation up to seq (a mark only moves forward). */
    private Object readMessages(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject body = c.json();
        String convType = str(body, "convType", "C2C");
        String peer = str(body, "peer", "");
        long seq = body.has("seq") ? body.get("seq").getAsLong() : 0;
        synchronized (c.store()) {
            JsonObject mark = null;
            for (JsonObject r : c.store().findAll("imReads", "user", user)) {
                if (convType.equals(Store.text(r, "convType")) && peer.equals(Store.text(r, "peer"))) mark = r;
            }
            if (mark == null) {
                mark = new JsonObject();
                mark.addProperty("user", user);
                mark.addProperty("convType", convType);
                mark.addProperty("peer", peer);
                mark.addProperty("seq", 0L);
                c.store().insert("imReads", mark);
            }
            if (seq > mark.get("seq").getAsLong()) mark.addProperty("seq", seq);
        }
        return imOk();
    }

    /** {id}: the sender withdraws a message; the parties see it as revoked on their next sync (else 20018). */
    private Object revokeMessage(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject msg = c.store().find("imMessages", "id", c.param("id"));
        if (msg == null || !user.equals(Store.text(msg, "from"))) return imError(20018, "message not found");
        long ver = next(c.store());
        synchronized (c.store()) {
            msg.addProperty("status", "revoked");
            msg.addProperty("ver", ver);
        }
        return imOk();
    }

    // ---- profiles -----------------------------------------------------------------------------------------

    /** The user's IM profile, made on first use from the account (name and head image) when there is one. */
    static JsonObject profile(Store store, String id) {
        synchronized (store) {
            JsonObject p = store.find("imProfiles", "identifier", id);
            if (p == null) {
                JsonObject user = store.find("users", "userId", id);
                p = new JsonObject();
                p.addProperty("identifier", id);
                p.addProperty("nickName", user == null ? "" : str(user, "name", ""));
                p.addProperty("faceUrl", user == null ? "" : str(user, "headIconUrl", ""));
                p.addProperty("selfSignature", user == null ? "" : str(user, "signature", ""));
                p.addProperty("allowType", "AllowType_Type_NeedConfirm");
                p.add("customInfo", new JsonObject());
                store.insert("imProfiles", p);
            }
            return p;
        }
    }

    /** {ids} -> {profiles}. */
    private Object getProfiles(Call c) throws Exception {
        if (imUser(c) == null) return imError(70001, "userSig expired or invalid");
        JsonArray out = new JsonArray();
        for (String id : strings(c.json(), "ids")) out.add(profile(c.store(), id));
        JsonObject result = imOk();
        result.add("profiles", out);
        return result;
    }

    /** {values: {Tag_Profile_IM_*: value, custom tags: base64}}: changes the user's own profile. */
    private Object modifyProfile(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject values = c.json().has("values") ? c.json().getAsJsonObject("values") : new JsonObject();
        JsonObject p = profile(c.store(), user);
        synchronized (c.store()) {
            for (Map.Entry<String, JsonElement> e : values.entrySet()) {
                switch (e.getKey()) {
                    case "Tag_Profile_IM_Nick": p.add("nickName", e.getValue()); break;
                    case "Tag_Profile_IM_Image": p.add("faceUrl", e.getValue()); break;
                    case "Tag_Profile_IM_SelfSignature": p.add("selfSignature", e.getValue()); break;
                    case "Tag_Profile_IM_Gender": p.add("gender", e.getValue()); break;
                    case "Tag_Profile_IM_BirthDay": p.add("birthday", e.getValue()); break;
                    case "Tag_Profile_IM_Location": p.add("location", e.getValue()); break;
                    case "Tag_Profile_IM_AllowType": p.add("allowType", e.getValue()); break;
                    default: p.getAsJsonObject("customInfo").add(e.getKey(), e.getValue());
                }
            }
        }
        return imOk();
    }

    // ---- friends ------------------------------------------------------------------------------------------

    private static boolean friends(Store store, String a, String b) {
        for (JsonObject f : store.findAll("imFriends", "user", a)) {
            if (b.equals(Store.text(f, "friend"))) return true;
        }
        return false;
    }

    private static void befriend(Store store, String a, String b) {
        if (friends(store, a, b)) return;
        JsonObject f = new JsonObject();
        f.addProperty("user", a);
        f.addProperty("friend", b);
        f.addProperty("time", now());
        store.insert("imFriends", f);
    }

    /** -> {friends: profiles}. */
    private Object friendList(Call c) {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonArray out = new JsonArray();
        for (JsonObject f : c.store().findAll("imFriends", "user", user)) {
            out.add(profile(c.store(), Store.text(f, "friend")));
        }
        JsonObject result = imOk();
        result.add("friends", out);
        return result;
    }

    /**
     * {to, wording, remark} -> {resultCode}: a request the other user answers (it gets an SNS tips message,
     * subType 3); 30515 when already friends, 30516 for oneself.
     */
    private Object addFriend(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        String to = c.param("to");
        JsonObject result = imOk();
        if (to == null || to.equals(user)) {
            result.addProperty("resultCode", 30516);
            return result;
        }
        if (friends(c.store(), user, to)) {
            result.addProperty("resultCode", 30515);
            return result;
        }
        String wording = str(c.json(), "wording", "");
        synchronized (c.store()) {
            for (JsonObject p : c.store().findAll("imPendencies", "from", user)) {
                if (to.equals(Store.text(p, "to"))) c.store().table("imPendencies").remove(p);
            }
            JsonObject p = new JsonObject();
            p.addProperty("from", user);
            p.addProperty("to", to);
            p.addProperty("wording", wording);
            p.addProperty("time", now());
            c.store().insert("imPendencies", p);
        }
        JsonObject info = new JsonObject();
        info.addProperty("fromUser", user);
        info.addProperty("addWording", wording);
        info.addProperty("fromUserNickName", str(profile(c.store(), user), "nickName", ""));
        JsonArray pend = new JsonArray();
        pend.add(info);
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "SNSTips");
        elem.addProperty("subType", 3);
        elem.add("pendencies", pend);
        List<String> target = new ArrayList<>();
        target.add(to);
        notice(c.store(), user, "System", SYSTEM, target, elem);
        result.addProperty("resultCode", 0);
        return result;
    }

    /**
     * {from, type: 0 agree, 1 agree and add, 2 reject} -> {resultCode}: answers a pending request (30614 when there
     * is none); agreeing makes both friends and tells the requester (SNS tips, subType 1).
     */
    private Object respondFriend(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        String from = c.param("from");
        int type = c.json().has("type") ? c.json().get("type").getAsInt() : 0;
        JsonObject pending = null;
        synchronized (c.store()) {
            for (JsonObject p : c.store().findAll("imPendencies", "to", user)) {
                if (from != null && from.equals(Store.text(p, "from"))) pending = p;
            }
            if (pending != null) c.store().table("imPendencies").remove(pending);
        }
        JsonObject result = imOk();
        if (pending == null) {
            result.addProperty("resultCode", 30614);
            return result;
        }
        if (type != 2) {
            synchronized (c.store()) {
                befriend(c.store(), user, from);
                befriend(c.store(), from, user);
            }
            JsonObject change = new JsonObject();
            change.addProperty("identifier", user);
            change.addProperty("nickName", str(profile(c.store(), user), "nickName", ""));
            JsonArray changes = new JsonArray();
            changes.add(change);
            JsonObject elem = new JsonObject();
            elem.addProperty("type", "SNSTips");
            elem.addProperty("subType", 1);
            elem.add("changes", changes);
            List<String> target = new ArrayList<>();
            target.add(from);
            notice(c.store(), user, "System", SYSTEM, target, elem);
        }
        result.addProperty("resultCode", 0);
        return result;
    }

    /** {ids} -> {results: [{identifier, resultCode}]}: both sides stop being friends (31704 when they were not). */
    private Object deleteFriends(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonArray results = new JsonArray();
        for (String id : strings(c.json(), "ids")) {
            boolean was;
            synchronized (c.store()) {
                was = friends(c.store(), user, id);
                c.store().table("imFriends").removeIf(f -> (user.equals(Store.text(f, "user")) && id.equals(Store.text(f, "friend")))
                        || (id.equals(Store.text(f, "user")) && user.equals(Store.text(f, "friend"))));
            }
            if (was) {
                JsonObject change = new JsonObject();
                change.addProperty("identifier", user);
                change.addProperty("nickName", "");
                JsonArray changes = new JsonArray();
                changes.add(change);
                JsonObject elem = new JsonObject();
                elem.addProperty("type", "SNSTips");
                elem.addProperty("subType", 2);
                elem.add("changes", changes);
                List<String> target = new ArrayList<>();
                target.add(id);
                notice(c.store(), user, "System", SYSTEM, target, elem);
            }
            JsonObject r = new JsonObject();
            r.addProperty("identifier", id);
            r.addProperty("resultCode", was ? 0 : 31704);
            results.add(r);
        }
        JsonObject result = imOk();
        result.add("results", results);
        return result;
    }

    /** -> {items: [{identifier, addWording, nickname, addTime, type: 1 sent to me, 2 sent by me}]}. */
    private Object pendencies(Call c) {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonArray items = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject p : c.store().table("imPendencies")) {
                boolean in = user.equals(Store.text(p, "to"));
                if (!in && !user.equals(Store.text(p, "from"))) continue;
                String other = in ? Store.text(p, "from") : Store.text(p, "to");
                JsonObject item = new JsonObject();
                item.addProperty("identifier", other);
                item.add("addWording", p.get("wording"));
                item.addProperty("nickname", str(profile(c.store(), other), "nickName", ""));
                item.add("addTime", p.get("time"));
                item.addProperty("type", in ? 1 : 2);
                items.add(item);
            }
        }
        JsonObject result = imOk();
        result.add("items", items);
        return result;
    }

    // ---- groups -------------------------------------------------------------------------------------------

    private static List<String> members(JsonObject group) {
        List<String> out = new ArrayList<>();
        for (JsonElement m : group.getAsJsonArray("members")) out.add(Store.text(m.getAsJsonObject(), "user"));
        return out;
    }

    private static JsonObject member(String user, int role) {
        JsonObject m = new JsonObject();
        m.addProperty("user", user);
        m.addProperty("nameCard", "");
        m.addProperty("role", role);
        m.addProperty("joinTime", now());
        return m;
    }

    /** Group tips to the group's members (1 join, 2 quit, 3 kick, 6 group info changed). */
    private static void groupTips(Store store, JsonObject group, String opUser, int tipsType, List<String> users,
                                  List<String> alsoTo) {
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "GroupTips");
        elem.addProperty("groupId", Store.text(group, "id"));
        elem.addProperty("groupName", Store.text(group, "name"));
        elem.addProperty("tipsType", tipsType);
        elem.addProperty("opUser", opUser);
        elem.add("users", array(users));
        List<String> to = members(group);
        for (String u : alsoTo) if (!to.contains(u)) to.add(u);
        notice(store, opUser, "Group", Store.text(group, "id"), to, elem);
    }

    /** {id?, type, name, introduction, faceUrl, members} -> {id}: the caller owns it (10021: the id is taken). */
    private Object createGroup(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject body = c.json();
        String id = str(body, "id", "");
        JsonObject group = new JsonObject();
        synchronized (c.store()) {
            if (id.isEmpty()) id = "@TGS#" + c.store().newId();
            if (c.store().find("imGroups", "id", id) != null) return imError(10021, "group id is used");
            group.addProperty("id", id);
            group.addProperty("type", str(body, "type", "Private"));
            group.addProperty("name", str(body, "name", ""));
            group.addProperty("owner", user);
            group.addProperty("introduction", str(body, "introduction", ""));
            group.addProperty("faceUrl", str(body, "faceUrl", ""));
            group.addProperty("createTime", now());
            JsonArray ms = new JsonArray();
            ms.add(member(user, 400));
            for (String m : strings(body, "members")) {
                if (!m.equals(user)) ms.add(member(m, 200));
            }
            group.add("members", ms);
            c.store().insert("imGroups", group);
        }
        groupTips(c.store(), group, user, 1, members(group), new ArrayList<>());
        JsonObject result = imOk();
        result.addProperty("id", id);
        return result;
    }

    /** -> {groups: [{id, name, type, faceUrl}]}: the groups the user is a member of. */
    private Object groupList(Call c) {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject g : c.store().table("imGroups")) {
                if (!members(g).contains(user)) continue;
                JsonObject o = new JsonObject();
                for (String f : new String[]{"id", "name", "type", "faceUrl"}) o.add(f, g.get(f));
                out.add(o);
            }
        }
        JsonObject result = imOk();
        result.add("groups", out);
        return result;
    }

    /** {ids} -> {groups: [detail with resultCode: 0, or 10010 for an unknown id]}. */
    private Object groupInfo(Call c) throws Exception {
        if (imUser(c) == null) return imError(70001, "userSig expired or invalid");
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (String id : strings(c.json(), "ids")) {
                JsonObject g = c.store().find("imGroups", "id", id);
                JsonObject o = new JsonObject();
                o.addProperty("id", id);
                if (g == null) {
                    o.addProperty("resultCode", 10010);
                } else {
                    for (String f : new String[]{"name", "type", "owner", "introduction", "faceUrl", "createTime"}) o.add(f, g.get(f));
                    o.addProperty("memberNum", g.getAsJsonArray("members").size());
                    o.addProperty("resultCode", 0);
                }
                out.add(o);
            }
        }
        JsonObject result = imOk();
        result.add("groups", out);
        return result;
    }

    /** {id, ids?} -> {members}: all, or those named (10010: no such group). */
    private Object groupMembers(Call c) throws Exception {
        if (imUser(c) == null) return imError(70001, "userSig expired or invalid");
        JsonObject g = c.store().find("imGroups", "id", c.param("id"));
        if (g == null) return imError(10010, "group not found");
        List<String> only = strings(c.json(), "ids");
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonElement m : g.getAsJsonArray("members")) {
                if (only.isEmpty() || only.contains(Store.text(m.getAsJsonObject(), "user"))) out.add(m);
            }
        }
        JsonObject result = imOk();
        result.add("members", out);
        return result;
    }

    /** {id, ids} -> {results: [{user, result: 1 added, 0 already in}]}; a member invites (10007 otherwise). */
    private Object inviteMembers(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject g = c.store().find("imGroups", "id", c.param("id"));
        if (g == null) return imError(10010, "group not found");
        if (!members(g).contains(user)) return imError(10007, "not a member of the group");
        JsonArray results = new JsonArray();
        List<String> added = new ArrayList<>();
        synchronized (c.store()) {
            for (String id : strings(c.json(), "ids")) {
                boolean in = members(g).contains(id);
                if (!in) {
                    g.getAsJsonArray("members").add(member(id, 200));
                    added.add(id);
                }
                JsonObject r = new JsonObject();
                r.addProperty("user", id);
                r.addProperty("result", in ? 0 : 1);
                results.add(r);
            }
        }
        if (!added.isEmpty()) groupTips(c.store(), g, user, 1, added, new ArrayList<>());
        JsonObject result = imOk();
        result.add("results", results);
        return result;
    }

    /** {id, ids} -> {results}: the owner removes members (10004 for others). */
    private Object kickMembers(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject g = c.store().find("imGroups", "id", c.param("id"));
        if (g == null) return imError(10010, "group not found");
        if (!user.equals(Store.text(g, "owner"))) return imError(10004, "only the owner removes members");
        JsonArray results = new JsonArray();
        List<String> removed = new ArrayList<>();
        synchronized (c.store()) {
            for (String id : strings(c.json(), "ids")) {
                boolean done = !id.equals(user) && removeMember(g, id);
                if (done) removed.add(id);
                JsonObject r = new JsonObject();
                r.addProperty("user", id);
                r.addProperty("result", done ? 1 : 0);
                results.add(r);
            }
        }
        if (!removed.isEmpty()) groupTips(c.store(), g, user, 3, removed, removed);
        JsonObject result = imOk();
        result.add("results", results);
        return result;
    }

    private static boolean removeMember(JsonObject group, String user) {
        JsonArray ms = group.getAsJsonArray("members");
        JsonArray kept = new JsonArray();
        boolean found = false;
        for (JsonElement m : ms) {
            if (user.equals(Store.text(m.getAsJsonObject(), "user"))) found = true;
            else kept.add(m);
        }
        group.add("members", kept);
        return found;
    }

    /** {id}: the user leaves the group (10007: not a member). */
    private Object quitGroup(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject g = c.store().find("imGroups", "id", c.param("id"));
        if (g == null) return imError(10010, "group not found");
        boolean was;
        synchronized (c.store()) {
            was = removeMember(g, user);
        }
        if (!was) return imError(10007, "not a member of the group");
        List<String> quit = new ArrayList<>();
        quit.add(user);
        groupTips(c.store(), g, user, 2, quit, new ArrayList<>());
        return imOk();
    }

    /** {id, name?, introduction?, faceUrl?}: a member changes the group's information. */
    private Object modifyGroup(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject body = c.json();
        JsonObject g = c.store().find("imGroups", "id", str(body, "id", ""));
        if (g == null) return imError(10010, "group not found");
        if (!members(g).contains(user)) return imError(10007, "not a member of the group");
        synchronized (c.store()) {
            for (String f : new String[]{"name", "introduction", "faceUrl"}) {
                if (body.has(f) && !body.get(f).isJsonNull()) g.add(f, body.get(f));
            }
        }
        groupTips(c.store(), g, user, 6, new ArrayList<>(), new ArrayList<>());
        return imOk();
    }

    /** {id, user, nameCard}: sets a member's name card in the group (10007: no such member). */
    private Object modifyMember(Call c) throws Exception {
        String user = imUser(c);
        if (user == null) return imError(70001, "userSig expired or invalid");
        JsonObject body = c.json();
        JsonObject g = c.store().find("imGroups", "id", str(body, "id", ""));
        if (g == null) return imError(10010, "group not found");
        String target = str(body, "user", "");
        synchronized (c.store()) {
            for (JsonElement m : g.getAsJsonArray("members")) {
                if (target.equals(Store.text(m.getAsJsonObject(), "user"))) {
                    m.getAsJsonObject().addProperty("nameCard", str(body, "nameCard", ""));
                    return imOk();
                }
            }
        }
        return imError(10007, "not a member of the group");
    }
}
