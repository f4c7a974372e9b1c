// Stand-in for the Tencent IM SDK (com.tencent.imsdk 5.1.62 is served, but its TIMManager calls native code that
// does not load here): the API the app calls, working in memory in this process (see TIMManager).
// Profiles and friends in memory: the signed-in user's friends, the requests it has sent and the profiles known.
package com.tencent.imsdk;

import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResponse;
import com.tencent.imsdk.friendship.TIMFriendResult;

import java.util.ArrayList;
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

    public TIMUserProfile queryUserProfile(String identifier) {
        return identifier == null ? null : profile(identifier);
    }

    public void getUsersProfile(List<String> identifiers, boolean forceUpdate, TIMValueCallBack<List<TIMUserProfile>> cb) {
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
        for (Map.Entry<String, Object> e : values.entrySet()) {
            Object v = e.getValue();
            switch (e.getKey()) {
                case "Tag_Profile_IM_Nick": p.nickName = String.valueOf(v); break;
                case "Tag_Profile_IM_Image": p.faceUrl = String.valueOf(v); break;
                case "Tag_Profile_IM_SelfSignature": p.selfSignature = String.valueOf(v); break;
                case "Tag_Profile_IM_Gender": p.gender = ((Number) v).intValue(); break;
                case "Tag_Profile_IM_BirthDay": p.birthday = ((Number) v).longValue(); break;
                case "Tag_Profile_IM_Location": p.location = String.valueOf(v); break;
                default: p.customInfo.put(e.getKey(), v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes());
            }
        }
        TIMManager.post(cb::onSuccess);
    }

    public void getFriendList(TIMValueCallBack<List<TIMFriend>> cb) {
        List<TIMFriend> list;
        synchronized (this) {
            list = new ArrayList<>(friends.values());
        }
        TIMManager.post(() -> cb.onSuccess(list));
    }

    /** The request is kept as pending until answered (there is no other user here to answer it). */
    public void addFriend(TIMFriendRequest request, TIMValueCallBack<TIMFriendResult> cb) {
        String id = request.getIdentifier();
        synchronized (this) {
            if (!friends.containsKey(id)) {
                pendencies.put(id, new TIMFriendPendencyItem(id, request.getAddWording(), profile(id).getNickName()));
            }
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendResult(id, 0)));
    }

    /** Agreeing to a pending request makes both friends. */
    public void doResponse(TIMFriendResponse response, TIMValueCallBack<TIMFriendResult> cb) {
        String id = response.getIdentifier();
        synchronized (this) {
            pendencies.remove(id);
            if (response.getResponseType() != TIMFriendResponse.TIM_FRIEND_RESPONSE_REJECT) {
                friends.put(id, new TIMFriend(profile(id)));
            }
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendResult(id, 0)));
    }

    public void deleteFriends(List<String> identifiers, int deleteType, TIMValueCallBack<List<TIMFriendResult>> cb) {
        List<TIMFriendResult> results = new ArrayList<>();
        synchronized (this) {
            for (String id : identifiers) {
                results.add(new TIMFriendResult(id, friends.remove(id) != null ? 0 : 31704));
            }
        }
        TIMManager.post(() -> cb.onSuccess(results));
    }

    public void getPendencyList(TIMFriendPendencyRequest request, TIMValueCallBack<TIMFriendPendencyResponse> cb) {
        List<TIMFriendPendencyItem> items;
        synchronized (this) {
            items = new ArrayList<>(pendencies.values());
        }
        TIMManager.post(() -> cb.onSuccess(new TIMFriendPendencyResponse(items)));
    }
}
