// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// Groups: with the IM service (IMServer) they are the service's, and what it answered is kept here for the group
// names and member cards the messages read; without it, in memory: the groups the signed-in user created or was
// invited to, with their members.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class TIMGroupManager {
    static class Group {
        String id;
        String type;
        String name;
        String owner;
        String introduction = "";
        String faceUrl = "";
        final long createTime = System.currentTimeMillis() / 1000;
        final Map<String, TIMGroupMemberInfo> members = new LinkedHashMap<>();
    }

    public static class CreateGroupParam {
        final String type;
        final String name;
        String groupId;
        String introduction = "";
        String faceUrl = "";
        List<TIMGroupMemberInfo> members = new ArrayList<>();

        public CreateGroupParam(String type, String name) {
            this.type = type;
            this.name = name;
        }

        public CreateGroupParam setGroupId(String groupId) { this.groupId = groupId; return this; }
        public CreateGroupParam setIntroduction(String introduction) { this.introduction = introduction; return this; }
        public CreateGroupParam setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; return this; }
        public CreateGroupParam setMembers(List<TIMGroupMemberInfo> members) { this.members = members; return this; }
    }

    public static class ModifyGroupInfoParam {
        final String groupId;
        String groupName;
        String introduction;
        String faceUrl;

        public ModifyGroupInfoParam(String groupId) {
            this.groupId = groupId;
        }

        public ModifyGroupInfoParam setGroupName(String groupName) { this.groupName = groupName; return this; }
        public ModifyGroupInfoParam setIntroduction(String introduction) { this.introduction = introduction; return this; }
        public ModifyGroupInfoParam setFaceUrl(String faceUrl) { this.faceUrl = faceUrl; return this; }
    }

    public static class ModifyMemberInfoParam {
        final String groupId;
        final String identifier;
        String nameCard;

        public ModifyMemberInfoParam(String groupId, String identifier) {
            this.groupId = groupId;
            this.identifier = identifier;
        }

        public ModifyMemberInfoParam setNameCard(String nameCard) { this.nameCard = nameCard; return this; }
    }

    public static class DeleteMemberParam {
        final String groupId;
        final List<String> members;

        public DeleteMemberParam(String groupId, List<String> members) {
            this.groupId = groupId;
            this.members = members;
        }
    }

    private static final TIMGroupManager instance = new TIMGroupManager();
    private final Map<String, Group> groups = new LinkedHashMap<>();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    synchronized Group group(String id) {
        return groups.get(id);
    }

    private static String me() {
        return TIMManager.getInstance().getLoginUser();
    }

    private static JsonArray ids(List<String> identifiers) {
        JsonArray a = new JsonArray();
        for (String id : identifiers) {
            a.add(new JsonPrimitive(id));
        }
        return a;
    }

    private static String text(JsonObject o, String f) {
        JsonElement e = o.get(f);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** The service's group (detail), kept here; members are filled by getGroupMembers. */
    private Group keep(JsonObject o) {
        synchronized (this) {
            String id = text(o, "id");
            Group g = groups.get(id);
            if (g == null) {
                g = new Group();
                g.id = id;
                groups.put(id, g);
            }
            g.name = text(o, "name");
            if (o.has("type")) g.type = text(o, "type");
            if (o.has("owner")) g.owner = text(o, "owner");
            if (o.has("introduction")) g.introduction = text(o, "introduction");
            if (o.has("faceUrl")) g.faceUrl = text(o, "faceUrl");
            return g;
        }
    }

    private static TIMGroupMemberInfo member(JsonObject o) {
        TIMGroupMemberInfo m = new TIMGroupMemberInfo(text(o, "user"));
        m.nameCard = text(o, "nameCard");
        m.role = o.get("role").getAsInt();
        m.joinTime = o.get("joinTime").getAsLong();
        return m;
    }

    private static List<TIMGroupMemberResult> results(JsonObject answer) {
        List<TIMGroupMemberResult> out = new ArrayList<>();
        for (JsonElement e : answer.getAsJsonArray("results")) {
            JsonObject r = e.getAsJsonObject();
            out.add(new TIMGroupMemberResult(text(r, "user"), r.get("result").getAsLong()));
        }
        return out;
    }

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", param.groupId == null ? "" : param.groupId);
            body.addProperty("type", param.type);
            body.addProperty("name", param.name);
            body.addProperty("introduction", param.introduction);
            body.addProperty("faceUrl", param.faceUrl);
            List<String> users = new ArrayList<>();
            for (TIMGroupMemberInfo m : param.members) {
                users.add(m.getUser());
            }
            body.add("members", ids(users));
            IMServer.async(() -> {
                String id = IMServer.call("group/create", body).get("id").getAsString();
                JsonObject kept = new JsonObject();
                kept.addProperty("id", id);
                kept.addProperty("name", param.name);
                kept.addProperty("type", param.type);
                kept.addProperty("owner", me());
                keep(kept);
                return id;
            }, cb);
            return;
        }
        Group g = new Group();
        g.id = param.groupId != null ? param.groupId : "@TGS#" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        g.type = param.type;
        g.name = param.name;
        g.owner = me();
        g.introduction = param.introduction;
        g.faceUrl = param.faceUrl;
        TIMGroupMemberInfo owner = new TIMGroupMemberInfo(me());
        owner.role = 400;
        g.members.put(me(), owner);
        for (TIMGroupMemberInfo m : param.members) {
            g.members.put(m.getUser(), m);
        }
        synchronized (this) {
            if (groups.containsKey(g.id)) {
                TIMManager.post(() -> cb.onError(10021, "group id is used"));
                return;
            }
            groups.put(g.id, g);
        }
        TIMManager.post(() -> cb.onSuccess(g.id));
    }

    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        if (IMServer.on()) {
            IMServer.async(() -> {
                List<TIMGroupBaseInfo> list = new ArrayList<>();
                for (JsonElement e : IMServer.call("group/list", IMServer.body()).getAsJsonArray("groups")) {
                    Group g = keep(e.getAsJsonObject());
                    list.add(new TIMGroupBaseInfo(g.id, g.name, g.type, g.faceUrl));
                }
                return list;
            }, cb);
            return;
        }
        List<TIMGroupBaseInfo> list = new ArrayList<>();
        synchronized (this) {
            for (Group g : groups.values()) {
                if (g.members.containsKey(me())) {
                    list.add(new TIMGroupBaseInfo(g.id, g.name, g.type, g.faceUrl));
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    public void getGroupInfo(List<String> groupIds, TIMValueCallBack<List<TIMGroupDetailInfoResult>> cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.add("ids", ids(groupIds));
            IMServer.async(() -> {
                List<TIMGroupDetailInfoResult> list = new ArrayList<>();
                for (JsonElement e : IMServer.call("group/info", body).getAsJsonArray("groups")) {
                    JsonObject o = e.getAsJsonObject();
                    int code = o.get("resultCode").getAsInt();
                    if (code != 0) {
                        list.add(new TIMGroupDetailInfoResult(text(o, "id"), "", "", "", "", "", 0, 0, code));
                        continue;
                    }
                    Group g = keep(o);
                    list.add(new TIMGroupDetailInfoResult(g.id, g.name, g.type, g.owner, g.introduction, g.faceUrl,
                            o.get("memberNum").getAsLong(), o.get("createTime").getAsLong(), 0));
                }
                return list;
            }, cb);
            return;
        }
        List<TIMGroupDetailInfoResult> list = new ArrayList<>();
        synchronized (this) {
            for (String id : groupIds) {
                Group g = groups.get(id);
                list.add(g == null
                        ? new TIMGroupDetailInfoResult(id, "", "", "", "", "", 0, 0, 10010)
                        : new TIMGroupDetailInfoResult(g.id, g.name, g.type, g.owner, g.introduction, g.faceUrl,
                        g.members.size(), g.createTime, 0));
            }
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        if (IMServer.on()) {
            getGroupMembersInfo(groupId, new ArrayList<>(), cb);
            return;
        }
        Group g = group(groupId);
        if (g == null) {
            TIMManager.post(() -> cb.onError(10010, "group not found"));
            return;
        }
        List<TIMGroupMemberInfo> list;
        synchronized (this) {
            list = new ArrayList<>(g.members.values());
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    public void getGroupMembersInfo(String groupId, List<String> identifiers, TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", groupId);
            body.add("ids", ids(identifiers));
            IMServer.async(() -> {
                List<TIMGroupMemberInfo> list = new ArrayList<>();
                for (JsonElement e : IMServer.call("group/members", body).getAsJsonArray("members")) {
                    list.add(member(e.getAsJsonObject()));
                }
                synchronized (this) {
                    Group g = groups.get(groupId);
                    if (g != null) {
                        if (identifiers.isEmpty()) {
                            g.members.clear();
                        }
                        for (TIMGroupMemberInfo m : list) {
                            g.members.put(m.getUser(), m);
                        }
                    }
                }
                return list;
            }, cb);
            return;
        }
        Group g = group(groupId);
        if (g == null) {
            TIMManager.post(() -> cb.onError(10010, "group not found"));
            return;
        }
        List<TIMGroupMemberInfo> list = new ArrayList<>();
        synchronized (this) {
            for (String id : identifiers) {
                TIMGroupMemberInfo m = g.members.get(id);
                if (m != null) {
                    list.add(m);
                }
            }
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    public void inviteGroupMember(String groupId, List<String> identifiers, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        changeMembers(groupId, identifiers, true, cb);
    }

    public void deleteGroupMember(DeleteMemberParam param, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        changeMembers(param.groupId, param.members, false, cb);
    }

    private void changeMembers(String groupId, List<String> identifiers, boolean add, TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", groupId);
            body.add("ids", ids(identifiers));
            IMServer.async(() -> results(IMServer.call(add ? "group/invite" : "group/kick", body)), cb);
            return;
        }
        Group g = group(groupId);
        if (g == null) {
            TIMManager.post(() -> cb.onError(10010, "group not found"));
            return;
        }
        // Without the service no role is checked, so any signed-in user may invite or remove
        // anyone in this stub, whereas the SDK's service lets only the owner or admins remove
        // other members.
        List<TIMGroupMemberResult> results = new ArrayList<>();
        synchronized (this) {
            for (String id : identifiers) {
                boolean done = add ? g.members.put(id, new TIMGroupMemberInfo(id)) == null : g.members.remove(id) != null;
                results.add(new TIMGroupMemberResult(id, done ? 1 : 0));
            }
        }
        TIMManager.post(() -> cb.onSuccess(results));
    }

    public void quitGroup(String groupId, TIMCallBack cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", groupId);
            IMServer.async(() -> IMServer.call("group/quit", body), cb);
            return;
        }
        Group g = group(groupId);
        if (g == null) {
            TIMManager.post(() -> cb.onError(10010, "group not found"));
            return;
        }
        synchronized (this) {
            g.members.remove(me());
        }
        TIMManager.post(cb::onSuccess);
    }

    public void modifyGroupInfo(ModifyGroupInfoParam param, TIMCallBack cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", param.groupId);
            if (param.groupName != null) body.addProperty("name", param.groupName);
            if (param.introduction != null) body.addProperty("introduction", param.introduction);
            if (param.faceUrl != null) body.addProperty("faceUrl", param.faceUrl);
            IMServer.async(() -> {
                JsonObject answer = IMServer.call("group/modify", body);
                synchronized (this) {
                    Group g = groups.get(param.groupId);
                    if (g != null && param.groupName != null) g.name = param.groupName;
                }
                return answer;
            }, cb);
            return;
        }
        Group g = group(param.groupId);
        if (g == null) {
            TIMManager.post(() -> cb.onError(10010, "group not found"));
            return;
        }
        synchronized (this) {
            if (param.groupName != null) g.name = param.groupName;
            if (param.introduction != null) g.introduction = param.introduction;
            if (param.faceUrl != null) g.faceUrl = param.faceUrl;
        }
        TIMManager.post(cb::onSuccess);
    }

    public void modifyMemberInfo(ModifyMemberInfoParam param, TIMCallBack cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("id", param.groupId);
            body.addProperty("user", param.identifier);
            body.addProperty("nameCard", param.nameCard == null ? "" : param.nameCard);
            IMServer.async(() -> IMServer.call("group/modifyMember", body), cb);
            return;
        }
        // Without the service no role is checked, so any signed-in user may change any member's
        // name card in this stub, whereas the SDK's service allows it only to that member or to
        // the group's owner and admins.
        Group g = group(param.groupId);
        TIMGroupMemberInfo m = g == null ? null : g.members.get(param.identifier);
        if (m == null) {
            TIMManager.post(() -> cb.onError(10007, "not a member"));
            return;
        }
        if (param.nameCard != null) {
            m.nameCard = param.nameCard;
        }
        TIMManager.post(cb::onSuccess);
    }
}
