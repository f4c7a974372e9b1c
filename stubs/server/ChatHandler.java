package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in server (see StandInServer): the chat endpoints. Seed: seed/chat.json.
 * <p>
 * The IM service (/imsdk/*, what the IM SDK stand-in in stubs/com/tencent/imsdk calls while the setting app.server
 * is set): messages are stored with a server sequence and handed to every other party of their conversation when
 * that party next syncs; friends, friend requests, groups with their members, profiles and each user's read mark
 * per conversation are kept here. A call names its user by the header "userSig" (a signature issued by
 * /im/getSignature); answers are {"code":0,...} or {"code":N,"message":why} with the SDK's error codes.
 * Tables: imMessages, imReads, imProfiles, imFriends, imPendencies, imGroups.
 * <p>
 * The consulting rooms' chat (hospital and api hosts): a room's history is its IM group's messages; a withdrawal
 * marks the IM message withdrawn; a re-pushed card is sent again to the room's group; the room (consultingRooms, the
 * table EngineHandler's createDoctorToPatientRoom fills), its inquiry and home-nursing record change as the doctor
 * adds, replies, closes, departs, starts and ends; followed patients (collects), quick replies (replies,
 * replyTemplates), discussion-group members (discussionMembers), the newest chat per room (newestChats), a user found
 * by id or phone (users), one hospital's past visits (visitRecords) with their records (emrs, exams, labReports,
 * recipes), the szlh chat cards' lab and exam applications and orders (lisApplications, examApplications, adviceLists),
 * the doctor's patient labels (labels, with
 * labelPatients naming the contact patients: the patient cards of the doctor's rooms).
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
        // consulting rooms (hospital and api hosts)
        r.post("/consult/chat/getConsultChat", this::roomHistory);
        r.post("/consult/chat/withdrawnChat/{groupId}/{seq}", this::withdrawChat);
        r.post("/consult/chat/newest/add", this::newestChat);
        r.post("/v2/pushImMsg/pushBody", this::pushBody);
        r.post("/v2/consultingRoom/details/{roomNo}", c -> room(c, findRoom(c.store(), "consultingRoomNo", c.path("roomNo"))));
        r.post("/v2/consultingRoom/getByGroupId/{groupId}", c -> room(c, findRoom(c.store(), "groupId", c.path("groupId"))));
        r.post("/v2/consultingRoom/getConsultingRoomMember/{groupId}", this::roomMembers);
        r.post("/v2/inquiry/doctorAddInquiry/{roomNo}", this::addInquiry);
        r.post("/v2/inquiry/doctorReply/{inquiryNo}", this::doctorReply);
        r.post("/v2/inquiry/closeInquiry/{inquiryNo}/doctor", this::closeInquiry);
        r.post("/v2/inquiry/prediagnosis/details/{inquiryNo}", this::prediagnosis);
        r.post("/v2/disease/get/{inquiryNo}", this::conditionDescription);
        r.post("/szlh/report/getPhysicalDetailsNew", this::physicalReport);
        r.post("/szlh/advice/getAdviceList/{inquiryNo}", c -> Call.done(rows(c.store(), "adviceLists", "inquiryNo", c.path("inquiryNo"))));
        r.post("/szlh/{p}/{h}/lis/getLisDetail/{no}", c -> Call.done(rows(c.store(), "lisApplications", "extRecipeNo", c.path("no"))));
        r.post("/szlh/{p}/{h}/pacs/getExamDetail/{no}", this::examApplication);
        r.post("/v2/appointNurse/appointRecordDetails/{id}", this::nurseRecord);
        r.post("/v2/appointNurse/nurseDepart/{id}", c -> nurseStep(c, "depart"));
        r.post("/v2/appointNurse/nurseStartService/{id}", c -> nurseStep(c, "start"));
        r.post("/v2/appointNurse/nurseEndService/{id}", c -> nurseStep(c, "end"));
        r.post("/doctor/isCollectPatient", this::isCollected);
        r.post("/doctor/collect", this::collect);
        r.post("/doctor/getReplyPage", this::replyPage);
        r.post("/doctor/addReply", this::addReply);
        r.post("/doctor/updateReply", this::updateReply);
        r.post("/doctor/delReplys", this::deleteReplies);
        r.post("/doctorReply/getReplyTemplates/{orgCode}", c -> Call.done(rows(c.store(), "replyTemplates", "orgCode", c.path("orgCode"))));
        r.post("/szykyy_proxy/hospital_proxy/dataService/patient/getVisitRecords", this::visitRecords);
        r.post("/app_proxy/hospital_proxy/dataService/patient/getRecipeList", this::recipeList);
        r.post("/app_proxy/hospital_proxy/dataService/patient/getRecipeDetail", this::recipeDetail);
        r.post("/szykyy_proxy/hospital_proxy/dataService/MedicalRecord/getOutpatientMedicalRecords", c -> emrs(c, false));
        r.post("/szykyy_proxy/hospital_proxy/dataService/MedicalRecord/getInPatientMedicalRecords", c -> emrs(c, true));
        r.post("/client/report/getExamList", this::examList);
        r.post("/client_proxy/hospital_proxy/dataService/lisResult/getLisByDate", this::lisByDate);
        r.get("/doctor/searchDoctor", this::allDoctors);
        r.post("/v2/contacts/label/addLabel", this::addLabel);
        r.post("/v2/contacts/label/updateLabel", this::updateLabel);
        r.post("/v2/contacts/label/getLabels/{doctorId}", this::labels);
        r.post("/v2/contacts/label/deleteLabel/{id}", this::deleteLabel);
        r.post("/v2/contacts/label/addLabelPatient", c -> labelPatients(c, true));
        r.post("/v2/contacts/label/deleteLabelPatient", c -> labelPatients(c, false));
        r.post("/v2/contacts/label/getLabelPatients/{id}", this::patientsOfLabel);
        r.post("/v2/contacts/patient/searchPage", this::searchContacts);
        // app server
        r.post("/{v}/users/searchUserSign", this::searchUserSign);
        r.post("/{v}/users/searchUser", this::searchUser);
        r.post("/{v}/discussion/addDiscussionMember", this::addDiscussionMembers);
        r.post("/{v}/discussion/deleteDiscussionMember", this::deleteDiscussionMembers);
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
        snsTip(c.store(), user, to, 3, "pendencies", info);
        result.addProperty("resultCode", 0);
        return result;
    }

    /**
     * {from, type: 0 agree, 1 agree and add, 2 reject} -> {resultCode}: answers a pending request (30614 when there
     * is none); agreeing makes both friends and tells each side, the other as the change (SNS tips, subType 1).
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
            for (String[] side : new String[][] {{user, from}, {from, user}}) {
                JsonObject change = new JsonObject();
                change.addProperty("identifier", side[0]);
                change.addProperty("nickName", str(profile(c.store(), side[0]), "nickName", ""));
                snsTip(c.store(), side[0], side[1], 1, "changes", change);
            }
        }
        result.addProperty("resultCode", 0);
        return result;
    }

    /** Tells to of a friendship event from from: an SNS tip of this subType holding the one row under key. */
    private static void snsTip(Store store, String from, String to, int subType, String key, JsonObject row) {
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject elem = new JsonObject();
        elem.addProperty("type", "SNSTips");
        elem.addProperty("subType", subType);
        elem.add(key, rows);
        List<String> target = new ArrayList<>();
        target.add(to);
        notice(store, from, "System", SYSTEM, target, elem);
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
                snsTip(c.store(), user, id, 2, "changes", change);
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

    // ---- consulting rooms -------------------------------------------------------------------------------

    private static JsonArray rows(Store store, String table, String field, String value) {
        JsonArray out = new JsonArray();
        for (JsonObject row : store.findAll(table, field, value)) out.add(row);
        return out;
    }

    /** The room (a ConsultingRoomBean row) whose consultingRoom has that field's value; null when none. */
    static JsonObject findRoom(Store store, String field, String value) {
        synchronized (store) {
            for (JsonObject bean : store.table("consultingRooms")) {
                JsonElement room = bean.get("consultingRoom");
                if (room != null && room.isJsonObject() && value != null && value.equals(Store.text(room.getAsJsonObject(), field))) {
                    return bean;
                }
            }
        }
        return null;
    }

    private static JsonObject inquiry(JsonObject bean) {
        JsonObject bo = bean.has("inquiryBO") && bean.get("inquiryBO").isJsonObject() ? bean.getAsJsonObject("inquiryBO") : null;
        return bo != null && bo.has("inquiry") && bo.get("inquiry").isJsonObject() ? bo.getAsJsonObject("inquiry") : null;
    }

    private static JsonObject findRoomByInquiry(Store store, String inquiryNo) {
        synchronized (store) {
            for (JsonObject bean : store.table("consultingRooms")) {
                JsonObject inquiry = inquiry(bean);
                if (inquiry != null && inquiryNo != null && inquiryNo.equals(Store.text(inquiry, "inquiryNo"))) return bean;
            }
        }
        return null;
    }

    private Object room(Call c, JsonObject bean) {
        return bean == null ? Call.refuse(1, "诊室不存在") : Call.done(bean);
    }

    /**
     * {groupId, number, size, chatSeq?} -> the room group's messages, newest first, from chatSeq down (all when
     * absent), as the app's ConsultChatInfo: chat (sender, seq, time) and body (text or custom elements).
     */
    private Object roomHistory(Call c) throws Exception {
        JsonObject body = c.json();
        String groupId = str(body, "groupId", "");
        long upTo = body.has("chatSeq") && !body.get("chatSeq").isJsonNull() ? body.get("chatSeq").getAsLong() : Long.MAX_VALUE;
        int size = body.has("size") ? body.get("size").getAsInt() : 15;
        List<JsonObject> found = new ArrayList<>();
        synchronized (c.store()) {
            for (JsonObject m : c.store().table("imMessages")) {
                if ("Group".equals(Store.text(m, "convType")) && groupId.equals(Store.text(m, "peer"))
                        && "ok".equals(Store.text(m, "status")) && m.get("seq").getAsLong() <= upTo) {
                    found.add(m);
                }
            }
        }
        JsonArray out = new JsonArray();
        for (int i = found.size() - 1; i >= 0 && out.size() < size; i--) {
            JsonObject m = found.get(i);
            JsonArray chatBody = new JsonArray();
            for (JsonElement e : m.getAsJsonArray("elems")) {
                JsonObject elem = e.getAsJsonObject();
                JsonObject b = new JsonObject();
                if ("Text".equals(Store.text(elem, "type"))) {
                    b.addProperty("chatType", "TIMTextElem");
                    b.add("chatText", elem.get("text"));
                } else if ("Custom".equals(Store.text(elem, "type"))) {
                    b.addProperty("chatType", "TIMCustomElem");
                    b.addProperty("chatData", new String(java.util.Base64.getDecoder().decode(str(elem, "data", "")),
                            java.nio.charset.StandardCharsets.UTF_8));
                    b.add("chatDesc", elem.get("desc"));
                } else {
                    continue;
                }
                chatBody.add(b);
            }
            if (chatBody.size() == 0) continue;
            JsonObject chat = new JsonObject();
            chat.add("fromAccount", m.get("from"));
            chat.addProperty("groupId", groupId);
            chat.add("chatSeq", m.get("seq"));
            chat.add("chatTime", m.get("time"));
            JsonObject info = new JsonObject();
            info.add("chat", chat);
            info.add("body", chatBody);
            out.add(info);
        }
        return Call.done(out);
    }

    /** The room group's message of that sequence is withdrawn (its parties see it on their next sync). */
    private Object withdrawChat(Call c) {
        String groupId = c.path("groupId");
        String seq = c.path("seq");
        JsonObject msg = null;
        synchronized (c.store()) {
            for (JsonObject m : c.store().table("imMessages")) {
                if (groupId.equals(Store.text(m, "peer")) && seq.equals(Store.text(m, "seq"))) msg = m;
            }
        }
        if (msg == null) return Call.refuse(1, "消息不存在");
        long ver = next(c.store());
        synchronized (c.store()) {
            msg.addProperty("status", "revoked");
            msg.addProperty("ver", ver);
        }
        return Call.done(null);
    }

    /** {groupId, doctorId, patientId, itemNo, chatSeq, ...}: the newest chat of a room, one row per group. */
    private Object newestChat(Call c) throws Exception {
        JsonObject body = c.json();
        String groupId = str(body, "groupId", null);
        if (groupId == null) return Call.refuse(1, "groupId不能为空");
        synchronized (c.store()) {
            c.store().delete("newestChats", "groupId", groupId);
            c.store().insert("newestChats", body);
        }
        return Call.done(null);
    }

    /**
     * {msgBody: [{msgContent: {data: type}}, {msgContent: {data: content}}], userId, groupId}: the card goes to the
     * room's group again, as a custom message of the user (the type and the content, one element each).
     */
    private Object pushBody(Call c) throws Exception {
        JsonObject body = c.json();
        String groupId = str(body, "groupId", "");
        String userId = str(body, "userId", "");
        JsonObject group = c.store().find("imGroups", "id", groupId);
        if (group == null) return Call.refuse(10010, "群组不存在");
        JsonArray elems = new JsonArray();
        if (body.has("msgBody")) {
            for (JsonElement e : body.getAsJsonArray("msgBody")) {
                JsonObject content = e.getAsJsonObject().has("msgContent") ? e.getAsJsonObject().getAsJsonObject("msgContent") : new JsonObject();
                JsonObject elem = new JsonObject();
                elem.addProperty("type", "Custom");
                elem.addProperty("data", java.util.Base64.getEncoder().encodeToString(
                        str(content, "data", "").getBytes(java.nio.charset.StandardCharsets.UTF_8)));
                elem.addProperty("desc", "");
                elem.addProperty("ext", "");
                elems.add(elem);
            }
        }
        if (elems.size() == 0) return Call.refuse(1, "推送内容为空");
        List<String> to = new ArrayList<>();
        for (String m : members(group)) if (!m.equals(userId)) to.add(m);
        store(c.store(), null, userId, "Group", groupId, to, elems);
        return Call.done(null);
    }

    /** -> {members: [{userId, name, role}]}: the people of the room's group. */
    private Object roomMembers(Call c) {
        JsonObject group = c.store().find("imGroups", "id", c.path("groupId"));
        if (group == null) return Call.refuse(10010, "群组不存在");
        JsonArray out = new JsonArray();
        for (String m : members(group)) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", m);
            o.add("name", profile(c.store(), m).get("nickName"));
            out.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("members", out);
        return Call.done(data);
    }

    /** The doctor opens a new inquiry in the room (status 30, doctor-started): answers the room's InquiryBO. */
    private Object addInquiry(Call c) {
        JsonObject bean = findRoom(c.store(), "consultingRoomNo", c.path("roomNo"));
        if (bean == null) return Call.refuse(1, "诊室不存在");
        synchronized (c.store()) {
            JsonObject inquiry = new JsonObject();
            String inquiryNo = "IQ" + c.store().newId();
            inquiry.addProperty("inquiryNo", inquiryNo);
            inquiry.addProperty("status", 30);
            inquiry.addProperty("doctorContinue", true);
            inquiry.addProperty("timeoutCloseTime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA)
                    .format(new java.util.Date(System.currentTimeMillis() + 24L * 3600 * 1000)));
            JsonObject other = new JsonObject();
            other.addProperty("inquiryNo", inquiryNo);
            other.addProperty("doctorReplied", false);
            JsonObject bo = new JsonObject();
            bo.add("inquiry", inquiry);
            bo.add("inquiryOther", other);
            bean.add("inquiryBO", bo);
            JsonObject room = bean.getAsJsonObject("consultingRoom");
            room.addProperty("lastInquiryNo", inquiryNo);
            room.addProperty("lastInquiryStatus", 30);
            return Call.done(bo);
        }
    }

    /** The doctor has answered the inquiry. */
    private Object doctorReply(Call c) {
        JsonObject bean = findRoomByInquiry(c.store(), c.path("inquiryNo"));
        if (bean == null) return Call.refuse(1, "问诊单不存在");
        synchronized (c.store()) {
            JsonObject bo = bean.getAsJsonObject("inquiryBO");
            JsonObject other = bo.has("inquiryOther") && bo.get("inquiryOther").isJsonObject() ? bo.getAsJsonObject("inquiryOther") : new JsonObject();
            other.addProperty("inquiryNo", c.path("inquiryNo"));
            other.addProperty("doctorReplied", true);
            bo.add("inquiryOther", other);
        }
        return Call.done(null);
    }

    /** -> the pre-diagnosis sheet the patient filled in for that inquiry (PrediagnosisBO), an empty one when none. */
    private Object prediagnosis(Call c) {
        JsonObject sheet = c.store().find("prediagnoses", "inquiryNo", c.path("inquiryNo"));
        JsonObject bo = new JsonObject();
        bo.addProperty("inquiryNo", c.path("inquiryNo"));
        if (sheet != null) {
            bo.add("prediagnosisSheet", sheet);
            bo.add("prediagnosisAttachmentList", new JsonArray());
        }
        return Call.done(bo);
    }

    /** -> the condition description (name, sex, age, diagnosis, details, photos) the patient wrote for that inquiry. */
    private Object conditionDescription(Call c) {
        JsonObject d = c.store().find("conditionDescriptions", "inquiryNo", c.path("inquiryNo"));
        return d == null ? Call.refuse(1, "病情描述不存在") : Call.done(d);
    }

    /** Body: the report id -> that physical-exam report (checksummary, checkdept). */
    private Object physicalReport(Call c) throws Exception {
        JsonObject r = c.store().find("physicalReports", "reportId", c.readBody().trim());
        return r == null ? Call.refuse(1, "体检报告不存在") : Call.done(r.get("report"));
    }

    /** The doctor ends the inquiry (status 40). */
    private Object closeInquiry(Call c) {
        JsonObject bean = findRoomByInquiry(c.store(), c.path("inquiryNo"));
        if (bean == null) return Call.refuse(1, "问诊单不存在");
        synchronized (c.store()) {
            inquiry(bean).addProperty("status", 40);
            bean.getAsJsonObject("consultingRoom").addProperty("lastInquiryStatus", 40);
        }
        return Call.done(null);
    }

    private static JsonObject nurseRoom(Store store, String id) {
        synchronized (store) {
            for (JsonObject bean : store.table("consultingRooms")) {
                JsonElement bo = bean.get("appointNurseBO");
                if (bo == null || !bo.isJsonObject()) continue;
                JsonElement record = bo.getAsJsonObject().get("appointNurseRecord");
                if (record != null && record.isJsonObject() && id.equals(Store.text(record.getAsJsonObject(), "id"))) return bean;
            }
        }
        return null;
    }

    /** -> the home-nursing appointment (AppointNurseBO) of that record. */
    private Object nurseRecord(Call c) {
        JsonObject bean = nurseRoom(c.store(), c.path("id"));
        return bean == null ? Call.refuse(1, "护理预约不存在") : Call.done(bean.get("appointNurseBO"));
    }

    /**
     * The nurse's visit: depart (nurseDepart), start the service (status 10, after departing) and end it (status
     * 20, after starting); a step out of order is refused. Answers the record.
     */
    private Object nurseStep(Call c, String step) {
        JsonObject bean = nurseRoom(c.store(), c.path("id"));
        if (bean == null) return Call.refuse(1, "护理预约不存在");
        synchronized (c.store()) {
            JsonObject record = bean.getAsJsonObject("appointNurseBO").getAsJsonObject("appointNurseRecord");
            boolean departed = record.has("nurseDepart") && record.get("nurseDepart").getAsBoolean();
            int status = record.has("status") && !record.get("status").isJsonNull() ? record.get("status").getAsInt() : 0;
            String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
            switch (step) {
                case "depart":
                    if (departed) return Call.refuse(1, "已出发");
                    record.addProperty("nurseDepart", true);
                    record.addProperty("status", 0);
                    record.addProperty("departTime", now);
                    break;
                case "start":
                    if (!departed || status != 0) return Call.refuse(1, "请先出发");
                    record.addProperty("status", 10);
                    record.addProperty("serviceStartTime", now);
                    break;
                default:
                    if (status != 10) return Call.refuse(1, "服务尚未开始");
                    record.addProperty("status", 20);
                    record.addProperty("serviceEndTime", now);
            }
            return Call.done(record);
        }
    }

    // ---- followed patients, quick replies ----------------------------------------------------------------

    private static JsonObject collected(Store store, String doctorId, String cardId) {
        for (JsonObject row : store.findAll("collects", "doctorId", doctorId)) {
            if (cardId != null && cardId.equals(Store.text(row, "cardId"))) return row;
        }
        return null;
    }

    /** {doctorId, cardId} -> 1 when the doctor follows that patient card, else 0. */
    private Object isCollected(Call c) throws Exception {
        return Call.done(collected(c.store(), c.param("doctorId"), c.param("cardId")) != null ? 1 : 0);
    }

    /** {doctorId, patientId, cardId, collect: 1 follow, 0 stop}. */
    private Object collect(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        String cardId = c.param("cardId");
        if (doctorId == null || cardId == null) return Call.refuse(1, "参数不完整");
        synchronized (c.store()) {
            JsonObject row = collected(c.store(), doctorId, cardId);
            if ("1".equals(c.param("collect"))) {
                if (row == null) {
                    row = new JsonObject();
                    row.addProperty("doctorId", doctorId);
                    row.addProperty("patientId", c.param("patientId"));
                    row.addProperty("cardId", cardId);
                    c.store().insert("collects", row);
                }
            } else if (row != null) {
                c.store().table("collects").remove(row);
            }
        }
        return Call.done(null);
    }

    /** {doctorId, number, size} -> that page of the doctor's quick replies, newest first. */
    private Object replyPage(Call c) throws Exception {
        int number = Integer.parseInt(str(c.json(), "number", "0"));
        int size = Integer.parseInt(str(c.json(), "size", "20"));
        List<JsonObject> mine = c.store().findAll("replies", "doctorId", c.param("doctorId"));
        JsonArray out = new JsonArray();
        for (int i = mine.size() - 1 - number * size; i >= 0 && out.size() < size; i--) out.add(mine.get(i));
        return Call.done(out);
    }

    /** {doctorId, content} -> 1: a new quick reply (an empty one is refused). */
    private Object addReply(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        String content = c.param("content");
        if (doctorId == null || content == null || content.trim().isEmpty()) return Call.refuse(1, "内容不能为空");
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date());
        JsonObject row = new JsonObject();
        row.addProperty("id", Integer.parseInt(c.store().newId()));
        row.addProperty("doctorId", doctorId);
        row.addProperty("content", content);
        row.addProperty("createTime", now);
        row.addProperty("modifyDate", now);
        c.store().insert("replies", row);
        return Call.done(1);
    }

    /** {id, content} -> 1, or 0 when there is no such reply. */
    private Object updateReply(Call c) throws Exception {
        String content = c.param("content");
        if (content == null || content.trim().isEmpty()) return Call.refuse(1, "内容不能为空");
        JsonObject row = c.store().find("replies", "id", c.param("id"));
        if (row == null) return Call.done(0);
        synchronized (c.store()) {
            row.addProperty("content", content);
            row.addProperty("modifyDate", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.CHINA).format(new java.util.Date()));
        }
        return Call.done(1);
    }

    /** {replyIds} -> 1 when every one was deleted, else 0. */
    private Object deleteReplies(Call c) throws Exception {
        boolean all = true;
        for (String id : strings(c.json(), "replyIds")) all &= c.store().delete("replies", "id", id);
        return Call.done(all ? 1 : 0);
    }

    /** {extPatientId, startDate, endDate} -> {code: 0, data: the patient's visits between the dates}. */
    private Object visitRecords(Call c) throws Exception {
        String start = str(c.json(), "startDate", "");
        String end = str(c.json(), "endDate", "9999");
        JsonArray out = new JsonArray();
        for (JsonObject v : c.store().findAll("visitRecords", "extPatientId", c.param("extPatientId"))) {
            String date = str(v, "treatDate", "");
            if (date.compareTo(start) >= 0 && date.substring(0, Math.min(10, date.length())).compareTo(end) <= 0) out.add(v);
        }
        return Call.done(out);
    }

    /** The hospital data service's answer: {code: 0, data: {ResultCode: 0, Result: result}}. */
    private static JsonObject dataService(JsonElement result) {
        JsonObject data = new JsonObject();
        data.addProperty("ResultCode", 0);
        data.add("Result", result);
        return Call.done(data);
    }

    /** {extPatientId, startDate, endDate, tradNo} -> {item: the patient's prescriptions in those dates}. */
    private Object recipeList(Call c) throws Exception {
        String start = str(c.json(), "startDate", "");
        String end = str(c.json(), "endDate", "9999");
        JsonArray items = new JsonArray();
        for (JsonObject r : c.store().findAll("recipes", "extPatientId", c.param("extPatientId"))) {
            String date = str(r, "RecipelDate", "");
            if (date.compareTo(start) >= 0 && date.substring(0, Math.min(10, date.length())).compareTo(end) <= 0) items.add(r.get("listItem"));
        }
        JsonObject result = new JsonObject();
        result.add("item", items);
        return dataService(result);
    }

    /** {extPatientId, billId, tradNo} -> {item: the prescription with that bill id}. */
    private Object recipeDetail(Call c) throws Exception {
        JsonObject r = c.store().find("recipes", "mzBillId", c.param("billId"));
        if (r == null) return Call.refuse(1, "处方不存在");
        JsonObject result = new JsonObject();
        result.add("item", r.get("detail"));
        return dataService(result);
    }

    /** Whether a row's date (its first 10 characters, "T" or " " after) lies in the call's startDate..endDate. */
    private static boolean inDates(Call c, String date) throws Exception {
        String day = date == null ? "" : date.substring(0, Math.min(10, date.length()));
        return day.compareTo(str(c.json(), "startDate", "")) >= 0 && day.compareTo(str(c.json(), "endDate", "9999")) <= 0;
    }

    /** {extPatientId, tradNo, startDate, endDate} -> the visit's out- (or in-) patient medical records (emrs) in those dates. */
    private Object emrs(Call c, boolean inPatient) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject e : c.store().findAll("emrs", "extPatientId", c.param("extPatientId"))) {
            if (String.valueOf(c.param("tradNo")).equals(Store.text(e, "MZHM")) && inPatient == "ZY".equals(Store.text(e, "visitType"))
                    && inDates(c, Store.text(e, "BLSJ"))) out.add(e);
        }
        return Call.done(out);
    }

    /** ?extPatientId&tradNo -> the visit's exams (exams, by visitCode) in the report service's nesting, one entry per exam date. */
    private Object examList(Call c) throws Exception {
        Map<String, JsonArray> byDate = new java.util.TreeMap<>();
        for (JsonObject e : c.store().findAll("exams", "extPatientId", c.param("extPatientId"))) {
            if (String.valueOf(c.param("tradNo")).equals(Store.text(e, "visitCode"))) {
                byDate.computeIfAbsent(str(e, "examDate", ""), d -> new JsonArray()).add(e);
            }
        }
        JsonArray days = new JsonArray();
        for (Map.Entry<String, JsonArray> d : byDate.entrySet()) {
            JsonObject day = new JsonObject();
            day.addProperty("examDate", d.getKey());
            day.add("examInfoList", d.getValue());
            days.add(day);
        }
        JsonObject infos = new JsonObject();
        infos.add("GIExamList_Patient_ExamInfo", days);
        JsonObject patient = new JsonObject();
        patient.add("ExamInfoList", infos);
        JsonObject lists = new JsonObject();
        lists.add("GIExamList_Patient", patient);
        JsonObject data = new JsonObject();
        data.add("DataList", lists);
        return Call.done(data);
    }

    /** Form {patientType, extPatientId, visitSerialNumber, startDate, endDate} -> the patient's lab reports (labReports) in those dates (visitSerialNumber, "0" from the room's card, chooses none, as tradNo in recipeList). */
    private Object lisByDate(Call c) throws Exception {
        JsonArray out = new JsonArray();
        for (JsonObject l : c.store().findAll("labReports", "extPatientId", c.param("extPatientId"))) {
            if (String.valueOf(c.param("patientType")).equals(Store.text(l, "patientType")) && inDates(c, Store.text(l, "CHECKTIME"))) out.add(l);
        }
        return Call.done(out);
    }

    /** The exam application a chat card names (its extRecipeNo): {code: 0, data: the application}. */
    private Object examApplication(Call c) {
        JsonObject row = c.store().find("examApplications", "extRecipeNo", c.path("no"));
        return row == null ? Call.refuse(1, "检查申请单不存在") : Call.done(row);
    }

    /** GET, no conditions (the invite screen's search): every doctor of the clinic as {info, hospital}. */
    private Object allDoctors(Call c) {
        JsonArray out = new JsonArray();
        synchronized (c.store()) {
            for (JsonObject d : c.store().table("doctors")) {
                JsonObject hospital = c.store().find("hospitals", "orgCode", Store.text(d, "orgCode"));
                JsonObject row = new JsonObject();
                row.add("info", d);
                row.add("hospital", hospital == null ? new JsonObject() : hospital);
                out.add(row);
            }
        }
        return Call.done(out);
    }

    // ---- app server: users, discussion groups ---------------------------------------------------------------

    /**
     * {userId, phone, sign}: as searchUser; sign must be the upper-case MD5 hex of userId followed by phone (as the
     * app signs it).
     */
    private Object searchUserSign(Call c) throws Exception {
        String id = c.param("userId");
        String phone = c.param("phone");
        byte[] md5 = java.security.MessageDigest.getInstance("MD5").digest(
                (String.valueOf(id) + (phone == null ? "" : phone)).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) hex.append(String.format("%02X", b));
        if (!hex.toString().equals(c.param("sign"))) return Call.fail("签名错误");
        return searchUser(c);
    }

    /** {userId, phone}: the account whose id (or phone) is given. */
    private Object searchUser(Call c) throws Exception {
        String id = c.param("userId");
        String phone = c.param("phone");
        JsonObject user = id == null || id.isEmpty() ? null : c.store().find("users", "userId", id);
        if (user == null && phone != null && !phone.isEmpty()) user = c.store().find("users", "phone", phone);
        if (user == null) return Call.fail("账号不存在");
        JsonObject out = new JsonObject();
        for (String f : new String[]{"userId", "name", "nickName", "gender", "birthday", "headIconUrl", "signature", "goodAt",
                "orgCode", "orgName", "departmentName", "email", "city", "role", "expert", "phone"}) {
            if (user.has(f)) out.add(f, user.get(f));
        }
        return Call.ok(out);
    }

    /** [CustomRecordMemberBean...]: members join their discussion group (sessionId), each once. */
    private Object addDiscussionMembers(Call c) throws Exception {
        String text = c.readBody().trim();
        if (!text.startsWith("[")) return Call.fail("成员列表为空");
        int added = 0;
        for (JsonElement e : new com.google.gson.JsonParser().parse(text).getAsJsonArray()) {
            JsonObject m = e.getAsJsonObject();
            String sessionId = Store.text(m, "sessionId");
            String userId = Store.text(m, "userId");
            if (sessionId == null || userId == null) continue;
            synchronized (c.store()) {
                boolean in = false;
                for (JsonObject row : c.store().findAll("discussionMembers", "sessionId", sessionId)) {
                    in |= userId.equals(Store.text(row, "userId"));
                }
                if (!in) {
                    c.store().insert("discussionMembers", m);
                    added++;
                }
            }
        }
        return added == 0 ? Call.fail("没有可添加的成员") : Call.ok(added);
    }

    /** {sessionId, userIds}: those members leave the discussion group. */
    private Object deleteDiscussionMembers(Call c) throws Exception {
        String sessionId = c.param("sessionId");
        List<String> ids = strings(c.json(), "userIds");
        if (sessionId == null || ids.isEmpty()) return Call.fail("参数不完整");
        int removed = 0;
        synchronized (c.store()) {
            for (JsonObject row : c.store().findAll("discussionMembers", "sessionId", sessionId)) {
                if (ids.contains(Store.text(row, "userId"))) {
                    c.store().table("discussionMembers").remove(row);
                    removed++;
                }
            }
        }
        return removed == 0 ? Call.fail("成员不在讨论组中") : Call.ok(removed);
    }

    // ---- patient labels -----------------------------------------------------------------------------------

    /** The doctor's contact patients (as the app's PatientNet): one per patient card of the doctor's rooms. */
    private static List<JsonObject> contacts(Store store, String doctorId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (store) {
            for (JsonObject bean : store.table("consultingRooms")) {
                JsonObject room = bean.has("consultingRoom") ? bean.getAsJsonObject("consultingRoom") : null;
                JsonObject card = bean.has("patientCard") && bean.get("patientCard").isJsonObject() ? bean.getAsJsonObject("patientCard") : null;
                if (room == null || card == null || !String.valueOf(doctorId).equals(Store.text(room, "doctorId"))) continue;
                JsonObject p = new JsonObject();
                p.add("id", card.get("id"));
                p.add("cardName", card.get("name"));
                p.add("cardPhone", card.get("phone"));
                p.add("cardSex", card.get("sex"));
                p.add("cardIdNumber", card.get("idNumber"));
                p.add("patientCardId", card.get("patientCardId"));
                p.add("patientCardNo", card.get("patientCardNo"));
                p.add("patientId", card.get("patientId"));
                p.add("consultingRoomNo", room.get("consultingRoomNo"));
                p.add("lastInquiryNo", room.get("lastInquiryNo"));
                p.add("lastInquiryTime", room.get("lastInquiryTime"));
                p.add("payed", room.get("payed"));
                p.addProperty("doctorId", doctorId);
                p.addProperty("collected", collected(store, doctorId, Store.text(card, "patientCardId")) != null);
                out.add(p);
            }
        }
        return out;
    }

    private static String labelDoctor(Store store, String labelId) {
        JsonObject label = store.find("labels", "id", labelId);
        return label == null ? null : Store.text(label, "doctorId");
    }

    /** {doctorId, name}: a new label (an empty or repeated name is refused). */
    private Object addLabel(Call c) throws Exception {
        String doctorId = c.param("doctorId");
        String name = c.param("name");
        if (doctorId == null || name == null || name.trim().isEmpty()) return Call.refuse(1, "标签名不能为空");
        synchronized (c.store()) {
            for (JsonObject l : c.store().findAll("labels", "doctorId", doctorId)) {
                if (name.equals(Store.text(l, "name"))) return Call.refuse(1, "标签已存在");
            }
            JsonObject label = new JsonObject();
            label.addProperty("id", c.store().newId());
            label.addProperty("doctorId", doctorId);
            label.addProperty("name", name);
            c.store().insert("labels", label);
        }
        return Call.done(true);
    }

    /** {id, name}: renames a label. */
    private Object updateLabel(Call c) throws Exception {
        String name = c.param("name");
        JsonObject label = c.store().find("labels", "id", c.param("id"));
        if (label == null) return Call.refuse(1, "标签不存在");
        if (name == null || name.trim().isEmpty()) return Call.refuse(1, "标签名不能为空");
        synchronized (c.store()) {
            label.addProperty("name", name);
        }
        return Call.done(true);
    }

    /** -> the doctor's labels [{id, name, patientNum}]. */
    private Object labels(Call c) {
        JsonArray out = new JsonArray();
        for (JsonObject l : c.store().findAll("labels", "doctorId", c.path("doctorId"))) {
            JsonObject o = new JsonObject();
            o.add("id", l.get("id"));
            o.add("name", l.get("name"));
            o.addProperty("patientNum", String.valueOf(c.store().findAll("labelPatients", "labelId", Store.text(l, "id")).size()));
            out.add(o);
        }
        return Call.done(out);
    }

    /** Deletes a label and its patients' tagging. */
    private Object deleteLabel(Call c) {
        String id = c.path("id");
        if (!c.store().delete("labels", "id", id)) return Call.refuse(1, "标签不存在");
        c.store().delete("labelPatients", "labelId", id);
        return Call.done(true);
    }

    /** {labelId, contactsPatientIds}: tags (or untags) those contact patients of the label's doctor. */
    private Object labelPatients(Call c, boolean add) throws Exception {
        String labelId = c.param("labelId");
        String doctorId = labelDoctor(c.store(), labelId);
        if (doctorId == null) return Call.refuse(1, "标签不存在");
        List<String> mine = new ArrayList<>();
        for (JsonObject p : contacts(c.store(), doctorId)) mine.add(Store.text(p, "id"));
        List<String> ids = new ArrayList<>();
        for (String id : strings(c.json(), "contactsPatientIds")) ids.add(id.endsWith(".0") ? id.substring(0, id.length() - 2) : id);
        if (ids.isEmpty()) return Call.refuse(1, "请选择患者");
        synchronized (c.store()) {
            for (String id : ids) {
                JsonObject row = null;
                for (JsonObject r : c.store().findAll("labelPatients", "labelId", labelId)) {
                    if (id.equals(Store.text(r, "contactsPatientId"))) row = r;
                }
                if (add && row == null && mine.contains(id)) {
                    row = new JsonObject();
                    row.addProperty("labelId", labelId);
                    row.addProperty("contactsPatientId", id);
                    c.store().insert("labelPatients", row);
                } else if (!add && row != null) {
                    c.store().table("labelPatients").remove(row);
                }
            }
        }
        return Call.done(null);
    }

    /** -> the contact patients tagged with the label. */
    private Object patientsOfLabel(Call c) {
        String labelId = c.path("id");
        String doctorId = labelDoctor(c.store(), labelId);
        if (doctorId == null) return Call.refuse(1, "标签不存在");
        List<String> tagged = new ArrayList<>();
        for (JsonObject r : c.store().findAll("labelPatients", "labelId", labelId)) tagged.add(Store.text(r, "contactsPatientId"));
        JsonArray out = new JsonArray();
        for (JsonObject p : contacts(c.store(), doctorId)) {
            if (tagged.contains(Store.text(p, "id"))) out.add(p);
        }
        return Call.done(out);
    }

    /** {doctorId, keyword, page: {number, size}} -> {content: the contact patients whose name or phone holds keyword}. */
    private Object searchContacts(Call c) throws Exception {
        String keyword = str(c.json(), "keyword", "");
        JsonArray content = new JsonArray();
        for (JsonObject p : contacts(c.store(), c.param("doctorId"))) {
            if (str(p, "cardName", "").contains(keyword) || str(p, "cardPhone", "").contains(keyword)) content.add(p);
        }
        JsonObject data = new JsonObject();
        data.add("content", content);
        return Call.done(data);
    }
}
