// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// Profiles and friends: with the IM service (IMServer) they are the service's, the profiles known here a cache of
// what it answered; without it, in memory: the signed-in user's friends, the requests it has sent, the profiles.
package com.tencent.imsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();
    private final Map<String, TIMUserProfile> profiles = new HashMap<>();
    private final Map<String, TIMFriend> friends = new LinkedHashMap<>();
    private final Map<String, TIMFriendPendencyItem> pendencies = new LinkedHashMap<>();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    synchronized TIMUserProfile profile(String identifier) {
        TIMUserProfile p = profiles.get(identifier);
        if (p == null) {
            p = new TIMUserProfile(identifier);
            profiles.put(identifier, p);
        }
        return p;
    }

    /** The service's profile, kept here. */
    private TIMUserProfile profile(JsonObject o) {
        TIMUserProfile p = profile(o.get("identifier").getAsString());
        synchronized (this) {
            IMCodec.profile(o, p);
        }
        return p;
    }

    public TIMUserProfile queryUserProfile(String identifier) {
        return identifier == null ? null : profile(identifier);
    }

    private static JsonArray ids(List<String> identifiers) {
        JsonArray a = new JsonArray();
        for (String id : identifiers) {
            a.add(new JsonPrimitive(id));
        }
        return a;
    }

    /**
     * forceUpdate is never read in this stub, so the answer always comes from the service or from
     * the in-memory profiles, whereas in the SDK it chooses between the local cache and a fresh
     * fetch from the server.
     */
    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.add("ids", ids(identifiers));
            IMServer.async(() -> {
                List<TIMUserProfile> list = new ArrayList<>();
                for (JsonElement e : IMServer.call("profile/get", body).getAsJsonArray("profiles")) {
                    list.add(profile(e.getAsJsonObject()));
                }
                return list;
            }, cb);
            return;
        }
        List<TIMUserProfile> list = new ArrayList<>();
        for (String id : identifiers) {
            list.add(profile(id));
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    /** Keys as the SDK names them: Tag_Profile_IM_Nick, Tag_Profile_IM_Image, Tag_Profile_IM_SelfSignature,
     * Tag_Profile_IM_Gender, Tag_Profile_IM_BirthDay, Tag_Profile_IM_Location; others go to the custom info. */
    public void modifySelfProfile(HashMap<String, Object> values, TIMCallBack cb) {
        TIMUserProfile p = profile(TIMManager.getInstance().getLoginUser());
        JsonObject sent = new JsonObject();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "Tag_Profile_IM_Nick": p.nickName = String.valueOf(v); sent.addProperty(e.getKey(), p.nickName); break;
                case "Tag_Profile_IM_Image": p.faceUrl = String.valueOf(v); sent.addProperty(e.getKey(), p.faceUrl); break;
                case "Tag_Profile_IM_SelfSignature": p.selfSignature = String.valueOf(v); sent.addProperty(e.getKey(), p.selfSignature); break;
                case "Tag_Profile_IM_Gender": p.gender = ((Number) v).intValue(); sent.addProperty(e.getKey(), p.gender); break;
                case "Tag_Profile_IM_BirthDay": p.birthday = ((Number) v).longValue(); sent.addProperty(e.getKey(), p.birthday); break;
                case "Tag_Profile_IM_Location": p.location = String.valueOf(v); sent.addProperty(e.getKey(), p.location); break;
                case "Tag_Profile_IM_AllowType": sent.addProperty(e.getKey(), String.valueOf(v)); break;
                default:
                    byte[] b = v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes();
                    p.customInfo.put(e.getKey(), b);
                    sent.addProperty(e.getKey(), Base64.getEncoder().encodeToString(b));
            }
        }
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.add("values", sent);
            IMServer.async(() -> IMServer.call("profile/modify", body), cb);
            return;
        }
        TIMManager.post(cb::onSuccess);
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> cb) {
        if (IMServer.on()) {
            IMServer.async(() -> {
                List<TIMFriend> list = new ArrayList<>();
                for (JsonElement e : IMServer.call("friend/list", IMServer.body()).getAsJsonArray("friends")) {
                    list.add(new TIMFriend(profile(e.getAsJsonObject())));
                }
                return list;
            }, cb);
            return;
        }
        List<TIMFriend> list;
        synchronized (this) {
            list = new ArrayList<>(friends.values());
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    /** A request the other user answers; without the IM service it is kept as sent, there being nobody to answer. */
    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> cb) {
        String id = request.getIdentifier();
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("to", id);
            body.addProperty("wording", request.getAddWording());
            IMServer.async(() -> new TIMFriendResult(id, IMServer.call("friend/add", body).get("resultCode").getAsInt()), cb);
            return;
        }
        synchronized (this) {
            if (!friends.containsKey(id)) {
                pendencies.put(id, new TIMFriendPendencyItem(id, request.getAddWording(), profile(id).getNickName(),
                        System.currentTimeMillis() / 1000, 2));
            }
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendResult(id, 0)));
    }

    /** Agreeing to a pending request makes both friends. */
    public void doResponse(TIMFriendResponse response, TIMValueCallBack<TIMFriendResult> cb) {
        String id = response.getIdentifier();
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.addProperty("from", id);
            body.addProperty("type", response.getResponseType());
            IMServer.async(() -> new TIMFriendResult(id, IMServer.call("friend/response", body).get("resultCode").getAsInt()), cb);
            return;
        }
        synchronized (this) {
            pendencies.remove(id);
            if (response.getResponseType() != TIMFriendResponse.TIM_FRIEND_RESPONSE_REJECT) {
                friends.put(id, new TIMFriend(profile(id)));
            }
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendResult(id, 0)));
    }

    /**
     * deleteType is never read in this stub, while in the SDK it selects one-way or two-way
     * deletion; here a removal only ever drops the id from the signed-in user's own friends map.
     */
    public void deleteFriends(List<String> identifiers, int deleteType, TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (IMServer.on()) {
            JsonObject body = IMServer.body();
            body.add("ids", ids(identifiers));
            IMServer.async(() -> {
                List<TIMFriendResult> results = new ArrayList<>();
                for (JsonElement e : IMServer.call("friend/delete", body).getAsJsonArray("results")) {
                    JsonObject r = e.getAsJsonObject();
                    results.add(new TIMFriendResult(r.get("identifier").getAsString(), r.get("resultCode").getAsInt()));
                }
                return results;
            }, cb);
            return;
        }
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (this) {
            for (String id : identifiers) {
                results.add(new TIMFriendResult(id, friends.remove(id) != null ? 0 : 31704));
            }
        }
        TIMManager.post(() -> cb.onSuccess(results));
    }

    /**
     * The request is not read in this stub, so neither paging nor filtering by pendency type
     * applies, unlike the SDK; every kept item comes back in one answer.
     */
    public void getPendencyList(TIMFriendPendencyRequest request, TIMValueCallBack<TIMFriendPendencyResponse> cb) {
        if (IMServer.on()) {
            IMServer.async(() -> {
                List<TIMFriendPendencyItem> items = new ArrayList<>();
                for (JsonElement e : IMServer.call("friend/pendency", IMServer.body()).getAsJsonArray("items")) {
                    JsonObject o = e.getAsJsonObject();
                    items.add(new TIMFriendPendencyItem(o.get("identifier").getAsString(), o.get("addWording").getAsString(),
                            o.get("nickname").getAsString(), o.get("addTime").getAsLong(), o.get("type").getAsInt()));
                }
                return new TIMFriendPendencyResponse(items);
            }, cb);
            return;
        }
        List<TIMFriendPendencyItem> items;
        synchronized (this) {
            items = new ArrayList<>(pendencies.values());
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendPendencyResponse(items)));
    }
}
