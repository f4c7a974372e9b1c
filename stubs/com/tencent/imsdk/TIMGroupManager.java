// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// Groups in memory: the groups the signed-in user created or was invited to, with their members.
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.ext.group.TIMGroupMemberResult;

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

    public void createGroup(CreateGroupParam param, TIMValueCallBack<String> cb) {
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
        Group g = group(groupId);
        if (g == null) {
            TIMManager.post(() -> cb.onError(10010, "group not found"));
            return;
        }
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
