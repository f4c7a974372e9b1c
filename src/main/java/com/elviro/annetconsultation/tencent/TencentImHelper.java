/*
 * Bridges the app's own server, the Tencent IM SDK and the local caches for contacts, groups and
 * the signed-in user's profile. Most methods start an asynchronous IM or HTTP request and finish
 * the work in its callback, where results become FriendsBaseInfoBean, UserBaseInfoBean or Group
 * objects and are stored in FriendCache, UserInfoManager2 or the AppManager DataStore. Group
 * details are saved on two small daemon executors rather than in the SDK callback. A static
 * Handler, set through setCallHandle, is shared by group creation and friend adding to signal the
 * UI. syncAll runs the four refreshes together at once.
 */
package com.elviro.annetconsultation.tencent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.activity.IMBaseActivity;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.request.ConsultationBinder;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.DataStore;
import com.elviro.annetconsultation.track.FriendCache;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.TextUtils2;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.utils.BeanUtils;
import com.elviro.annetconsultation.util2.CacheUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMGroupManager;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupBaseInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfo;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.friendship.TIMFriend;
import com.tencent.imsdk.friendship.TIMFriendPendencyItem;
import com.tencent.imsdk.friendship.TIMFriendPendencyRequest;
import com.tencent.imsdk.friendship.TIMFriendPendencyResponse;
import com.tencent.imsdk.friendship.TIMFriendRequest;
import com.tencent.imsdk.friendship.TIMFriendResult;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

/**
 * Stateless static helper; all shared state is the two executors and the handler field, all
 * static.
 */
public class TencentImHelper {

    /**
     * Runs the batching of group IDs after the group list arrives, so the SDK callback returns
     * quickly.
     */
    private static final ScheduledExecutorService groupListExecutor;

    /**
     * Runs saveGroupInfos for fetched group details, so database writes stay off the SDK callback
     * thread.
     */
    private static final ScheduledExecutorService saveGroupExecutor;

    static {
        // Threads are named with a counter suffix so they can be told apart in thread dumps.
        BasicThreadFactory.Builder groupListBuilder = new BasicThreadFactory.Builder();
        groupListBuilder.namingPattern("getSelfGroupList-%d");
        // Daemon threads do not keep the process alive while work is pending.
        groupListBuilder.daemon(true);
        BasicThreadFactory groupListThreadFactory = groupListBuilder.build();
        // Two core threads; ScheduledThreadPoolExecutor keeps its pool at that core size and
        // queues any extra tasks.
        groupListExecutor = new ScheduledThreadPoolExecutor(2, groupListThreadFactory);

        BasicThreadFactory.Builder selfGroupBuilder = new BasicThreadFactory.Builder();
        selfGroupBuilder.namingPattern("saveGroupDetailInfo-%d");
        selfGroupBuilder.daemon(true);
        BasicThreadFactory selfGroupThreadFactory = selfGroupBuilder.build();
        // Built the same way as groupListExecutor, with its own naming pattern and two daemon
        // threads.
        saveGroupExecutor = new ScheduledThreadPoolExecutor(2, selfGroupThreadFactory);
    }

    /**
     * 同步好友、群组、个人资料及医疗机构列表
     */
    static void syncAll() {
        // Each call only starts an asynchronous request, so all four run concurrently and this
        // method returns before any of them completes; no completion order is guaranteed.
        syncFriendList();
        syncGroupList();
        updateSelfIMInfo();
        syncOrgList();
    }

    /**
     * Maps organisation contacts to cached friend entries; every result gets the given orgName and
     * friend type "0", and an empty input yields an empty list.
     */
    public static List<FriendsBaseInfoBean> toFriendsBaseInfoList(List<OrgFriendBean> friendList, String orgName) {
        List<FriendsBaseInfoBean> friendsBaseInfos = new ArrayList<>();

        for (OrgFriendBean o : friendList) {
            FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
            friend.setUserId(o.getUserId());
            friend.setHeadIconUrl(o.getHeadIconUrl());
            friend.setName(o.getName());
            // The name doubles as the nickname, since the contact carries only one name.
            friend.setNickName(o.getName());
            // The contact's "good at" text is stored in the signature field of the friend entry.
            friend.setSignature(o.getGoodAt());
            friend.setOrgCode(o.getOrgCode());
            friend.setDepartmentName(o.getDeptName());
            friend.setOrgName(orgName);
            friend.setFriendType("0");
            friendsBaseInfos.add(friend);
        }
        return friendsBaseInfos;
    }

    /**
     * Turns a map of selected people into record members for one session; values may be any of
     * three bean types, and any other type, including null, is skipped without error.
     */
    public static List<CustomRecordMemberBean> toCustomRecordMembers(String groupId, HashMap<String, Object/*OrgFriendBean/UserBaseInfoBean/ExpertBean*/> friends) {
        List<CustomRecordMemberBean> recordMemberBeans = new ArrayList<>();
        // Iteration follows HashMap order, so the output order is not the order people were added.
        for (Map.Entry<String, Object/*OrgFriendBean/UserBaseInfoBean/ExpertBean*/> e : friends.entrySet()) {
            CustomRecordMemberBean recordMemberBean = null;
            Object value = e.getValue();
            if (value instanceof OrgFriendBean) {
                recordMemberBean = CustomRecordMemberBean.parseBean(((OrgFriendBean) value));
            } else if (value instanceof UserBaseInfoBean) {
                recordMemberBean = CustomRecordMemberBean.parseBean(((UserBaseInfoBean) value));
            } else if (value instanceof ExpertBean) {
                recordMemberBean = CustomRecordMemberBean.parseBean(((ExpertBean) value));
            }
            // Only converted values get the session ID and are added, so the result may be shorter
            // than the map.
            if (recordMemberBean != null) {
                recordMemberBean.setSessionId(groupId);
                recordMemberBeans.add(recordMemberBean);
            }
        }
        return recordMemberBeans;
    }

    //    ---------------------群组---------------------

    /**
     * 从网络获取指定群组基础资料。
     */
    public static void saveGroupDetailInfo(final String groupId) {
        // A blank ID stops here with a log line, so no request is made and nothing is saved.
        if (CommonUtil.isBlank(groupId)) {
            LogUtils.logMessage("群组ID为空！");
            return;
        }
        TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupInfos) {

                // The detail list is handed to saveGroupExecutor, so the database write happens
                // off the SDK callback thread.
                saveGroupExecutor.execute(() -> saveGroupInfos(timGroupInfos));
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage("saveGroupDetailInfo ---- 错误码 = " + code + "描述 = " + desc);
            }
        };

        // The SDK API takes a list, so the single ID is wrapped in a one-element list.
        List<String> mGroupList = new ArrayList<>();
        mGroupList.add(groupId);
        TIMGroupManager.getInstance().getGroupInfo(mGroupList, callBack);
    }

    /**
     * Same request as saveGroupDetailInfo, but the caller's callback gets the raw results and
     * nothing is written to the data store here.
     */
    static void fetchGroupInfo(final String groupId, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack) {
        if (CommonUtil.isBlank(groupId)) {
            LogUtils.logMessage("群组ID为空！");
            return;
        }
        List<String> mGroupList = new ArrayList<>();
        mGroupList.add(groupId);
        TIMGroupManager.getInstance().getGroupInfo(mGroupList, callBack);
    }

    /**
     * 从网络获取群组资料列表
     */
    private static void fetchGroupDetails(List<String> groupIdList) {
        // Null or empty batches are skipped, so the SDK is never called with no IDs.
        if (groupIdList == null || groupIdList.size() < 1) {
            LogUtils.logMessage("saveGroupDetailInfo ---- mGroupList == null || mGroupList.size() < 1");
            return;
        }
        TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupInfos) {

                // Each batch's results are saved on saveGroupExecutor; with several batches, saves
                // may overlap because the pool has two threads.
                saveGroupExecutor.execute(() -> saveGroupInfos(timGroupInfos));

            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage(" saveGroupDetailInfo ---- 错误码 = " + code + "描述 = " + desc);
            }
        };

        TIMGroupManager.getInstance().getGroupInfo(groupIdList, callBack);
    }

    /**
     * 新增群后的回调
     *
     * @param groupId   群ID
     * @param groupName 群名
     */
    protected static void notifyGroupAdded(final String groupId, String groupName) {
        // The Group is built up front but only used when the ID is not yet stored.
        Group group = new Group(groupId, groupName);
        //1.将群新增至数据库
        AppManager manager = AppManager.getInstance();
        if (manager == null) {
            return;
        }
        // The group is saved before the handler is notified, so a receiver of the message can read
        // it from the data store. If AppManager is missing, neither step runs.
        // A group already stored keeps its other columns (owner, type, count); only its name is
        // updated.
        DataStore store = manager.getDataStore();
        if (store.getGroup(groupId) != null) {
            store.updateGroupName(groupId, groupName);
        } else {
            store.saveGroup(group);
        }

        //2.通过Handler告知有更新
        if (handler != null) {
            Message newMsg = handler.obtainMessage();
            // The message code is chosen from prefixes: an ID starting with "$transconsultation$"
            // or "$consultation$", or a name starting with "$consultation$", gives
            // NEW_CONSULTATION_GROUP; for example "$consultation$42" gives 109, while "@TGS#abc"
            // named "Team" gives 105.
            if (groupId.startsWith("$transconsultation$") || groupName.startsWith("$consultation$") || groupId.startsWith("$consultation$")) {
                newMsg.what = NEW_CONSULTATION_GROUP;
            } else {
                newMsg.what = NEW_MESSAGE_FROM_TENCENT_IM;
            }
            Bundle bundle = new Bundle();
            bundle.putString("groupId", groupId);
            bundle.putString("groupName", groupName);
            newMsg.setData(bundle);
            // The Bundle carries the group ID and name so the receiver can look the group up in
            // the data store written above.
            handler.sendMessage(newMsg);
        }
    }

    /**
     * 保存群基础资料
     *
     * @param timGroupInfos 群基础资料列表
     */
    private static void saveGroupInfos(List<TIMGroupDetailInfoResult> timGroupInfos) {
        // Converts every SDK result to a Group and saves them all in one call; an empty list still
        // reaches saveGroups with no groups.
        List<Group> groups = new ArrayList<>();
        for (TIMGroupDetailInfo timGroupInfo : timGroupInfos) {
            String mGroupName = timGroupInfo.getGroupName();
            String mGroupId = timGroupInfo.getGroupId();
            // Numeric fields such as create time and member count are turned into strings by
            // concatenation with an empty string.
            String mCreateTime = timGroupInfo.getCreateTime() + "";
            String mGroupIntroduction = timGroupInfo.getGroupIntroduction();
            String mGroupType = timGroupInfo.getGroupType();
            String mGroupOwner = timGroupInfo.getGroupOwner();
            // The group type is read twice and passed in two constructor positions, so both Group
            // fields get the same value.
            String mGroupType2 = timGroupInfo.getGroupType();
            String mMemberNum = timGroupInfo.getMemberNum() + "";
            Group group = new Group(mGroupId, mCreateTime, mGroupIntroduction, mGroupType, mGroupName, mGroupOwner, mGroupType2, mMemberNum);
            groups.add(group);
        }
        // The Group objects are built before this check, so a missing AppManager or DataStore only
        // discards them after logging.
        AppManager manager = AppManager.getInstance();
        if (manager == null) {
            LogUtils.logMessage("saveGroupInfos ---- manager == null");
            return;
        }

        DataStore groupDB = manager.getDataStore();
        if (groupDB == null) {
            LogUtils.logMessage("saveGroupInfos ---- groupDB == null");
            return;
        }
        groupDB.saveGroups(groups);
    }

    /**
     * 创建群组的结果回调
     */
    public interface GroupCallback {
        /**
         * Called with the ID the SDK returns on success, which may differ from the requested ID if
         * none was given.
         */
        void onSuccess2(String groupIdNew);

        void onFailure(int errorCode, String errorMessage);
    }

    /**
     * 从本地缓存中获取用户信息，不存在就去网络上获取并缓存
     *
     * @param message message对象
     */
    static void saveSenderInfo(TIMMessage message) {
        // Each missing step (message, conversation, peer) logs and returns, so only a message with
        // a non-blank peer reaches ensureFriendInfo.
        if (message == null) {
            LogUtils.logMessage("saveUserInfo ---- msg == null");
            return;
        }
        TIMConversation conversation = message.getConversation();
        if (conversation == null) {
            LogUtils.logMessage("saveUserInfo ---- conversation == null");
            return;
        }
        String peer = conversation.getPeer();
        if (CommonUtil.isBlank(peer)) {
            LogUtils.logMessage("saveUserInfo ---- StringUtil.StringisEmpty(peer)");
            return;
        }
        // For a group conversation the peer is a group ID, which ensureFriendInfo filters out by
        // prefix.
        ensureFriendInfo(peer);
    }

    /**
     * Looks up one user on the app server by user ID and phone; success requires code "OK" and
     * message "success", and only then is the data passed on.
     */
    public static void searchUserBySign(String userId, String phoneMobile, ResponseCallBack callBack) {
        String url = ServerUrls.getAppUrl() + "/users/searchUserSign";
        HashMap<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("phone", phoneMobile);
        // The sign parameter is computed from the UTF-8 bytes of userId followed by phoneMobile,
        // run through two TextUtils2 helpers.
        params.put("sign", TextUtils2.toUpperHash(TextUtils2.bytesToString((userId + phoneMobile).getBytes(StandardCharsets.UTF_8))));
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            ResponseMessage<UserBaseInfoBean> message = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
            }.getType());
            // Any other code or message, including a failed lookup, goes to failCallBack with the
            // server's message text.
            if (message.getCode().equals("OK") && "success".equals((message.getMessage()))) {
                callBack.successCallBack(message.getData());
            } else {
                callBack.failCallBack(message.getMessage());
            }
        }, errorResponse -> {
            // Network or HTTP errors reach the caller as a fixed message; the error itself is only
            // logged.
            callBack.failCallBack("访问服务器错误");
            LogUtils.handleVolleyError(errorResponse);
        }, params);
    }

    /**
     * 保存会话Id对应的用户资料到本地
     *
     * @param userId 用户ID
     */
    static void ensureFriendInfo(final String userId) {
        // Fetches and caches a sender's profile unless the ID is blank, the current user, a system
        // or push account, in the exclude list, or a group-style ID.
        if (CommonUtil.isBlank(userId)) {
            return;
        }

        // The user's own profile is kept by UserInfoManager2, not by the friend cache, so it is
        // skipped here.
        if (UserSession.getUserId().equals(userId)) {
            return;
        }
        if ("@TIM#SYSTEM".equals(userId)) {
            return;
        }
        if ("ANNETPUSH".equals(userId)) {
            return;
        }
        if ("ANNETSYSTEM".equals(userId)) {
            return;
        }
        // IDs the user info manager lists as excluded are never looked up.
        if (UserInfoManager.getInstance().getUserInfoManager2().isInExcludeList(userId)) {
            return;
        }

        // These prefixes mark group and consultation sessions, not people, so they are never
        // fetched as user profiles.
        if (userId.startsWith("$consultation$")
        || userId.startsWith("@TGS#")
        || userId.startsWith("$cooperation$")
        || userId.startsWith("$RecordDiscussion$")
        || userId.startsWith("$transconsultation$")
        || userId.startsWith("TransConsultation")
        || userId.startsWith("ANNETMONITOR"))
            return;
        // A cached entry counts as usable only if it has both a user ID and a name; otherwise both
        // lookups below start.
        FriendsBaseInfoBean friend = UserInfoManager.getInstance().getFriendCache().getFriendInfo(userId);
        if (friend == null || CommonUtil.isBlank(friend.getUserId()) || CommonUtil.isBlank(friend.getName())) {
            //调接口查询
            searchUserBySign(userId, userId, new ResponseCallBack() {
                @Override
                public void failCallBack(String errorMsg) {
                    LogUtils.logMessage("" + CommonUtil.getStringRes(R.string.account_not_exist) + "----" + userId);
                }

                @Override
                public void successCallBack(Object object) {
                    // The server result is cast directly because searchUserBySign passes the
                    // response data as an Object.
                    UserBaseInfoBean user = ((UserBaseInfoBean) object);

                    if (user == null) {
                        LogUtils.logMessage("searchUserById ---- user == null");
                        return;
                    }

                    UserInfoManager managerAccount = UserInfoManager.getInstance();
                    if (managerAccount == null) {
                        LogUtils.logMessage("searchUserById ---- managerAccount == null");
                        return;
                    }

                    FriendCache friendsBaseInfoDB = managerAccount.getFriendCache();
                    if (friendsBaseInfoDB == null) {
                        LogUtils.logMessage("searchUserById ---- friendsBaseInfoDB == null");
                        return;
                    }

                    // Stored with friend type "2" through toFriendBean; the IM profile lookup
                    // below may store the same user again, in whichever order the two replies come
                    // back.
                    FriendsBaseInfoBean friend = toFriendBean(user);
                    friendsBaseInfoDB.saveFriend(friend);
                }
            });
            //调腾讯IM获取用户资料
            getUserProfile(userId, new TIMValueCallBack<List<TIMUserProfile>>() {
                @Override
                public void onSuccess(List<TIMUserProfile> result) {

                    // Profiles are converted to friend type "2" entries holding only nickname,
                    // face URL, ID and signature.
                    List<FriendsBaseInfoBean> friends = toFriendsFromProfiles(result);
                    if (friends == null || friends.size() < 1) {
                        LogUtils.logMessage("getUserById ---- friends == null || friends.size() < 1");
                        return;
                    }

                    UserInfoManager managerAccount = UserInfoManager.getInstance();
                    if (managerAccount == null) {
                        LogUtils.logMessage("getUserById ---- managerAccount == null");
                        return;
                    }

                    FriendCache friendsBaseInfoDB = managerAccount.getFriendCache();
                    if (friendsBaseInfoDB == null) {
                        LogUtils.logMessage("getUserById ---- friendsBaseInfoDB == null");
                        return;
                    }

                    // Saved as a batch; for a single ID this is at most one entry.
                    friendsBaseInfoDB.saveFriends(friends);
                }

                @Override
                public void onError(int code, String desc) {
                    LogUtils.logMessage("judgeUserIsFriend----Sender：" + userId + "----错误码 = " + code + "描述 = " + desc);
                }
            });

        }
    }


    /**
     * Message what codes sent on the shared handler; receivers compare against these values.
     */
    private static final int NEW_MESSAGE_FROM_TENCENT_IM = 105;
    private static final int NEW_CONSULTATION_GROUP = 109;
    private static final int ADD_FRIEND_SUCCESS = 107;

    /**
     * Shared across all callers; it stays null until setCallHandle succeeds, and a later call
     * replaces it.
     */
    private static Handler handler;

    /**
     * A null argument is rejected with a log line, so the previous handler stays in place.
     */
    public static void setCallHandle(IMBaseActivity.MessageHandler callHandle) {
        if (callHandle == null) {
            LogUtils.logMessage("callHandle为空，设置失败！！！");
            return;
        }
        handler = callHandle;
    }


//    ---------------------腾讯IM---------------------

    /**
     * 向指定服务器请求单个用户资料
     *
     * @param identify 用户ID
     * @param callBack 结果回调
     */
    public static void getUserProfile(String identify, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        // Wraps one ID in a list; the true flag asks the SDK to fetch the profile from the server
        // rather than only its local cache.
        List<String> userIdList = new ArrayList<>();
        userIdList.add(identify);
        TIMFriendshipManager.getInstance().getUsersProfile(userIdList, true, callBack);
    }

    /**
     * Maps users from the IM friend list to friend entries of type "1", copying each field one by
     * one.
     */
    private static List<FriendsBaseInfoBean> toFriendBeans(List<UserBaseInfoBean> tempList) {
        List<FriendsBaseInfoBean> friends = new ArrayList<>();
        for (UserBaseInfoBean userBaseInfoBean : tempList) {
            FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
            friend.setFriendType("1");
            friend.setBirthday(userBaseInfoBean.getBirthday());
            friend.setCity(userBaseInfoBean.getCity());
            friend.setDepartmentName(userBaseInfoBean.getDepartmentName());
            friend.setEmail(userBaseInfoBean.getEmail());
            friend.setExpert(userBaseInfoBean.getExpert());
            friend.setGender(userBaseInfoBean.getGender());
            friend.setGoodAt(userBaseInfoBean.getGoodAt());
            friend.setHeadIconUrl(userBaseInfoBean.getHeadIconUrl());
            friend.setName(userBaseInfoBean.getName());
            friend.setNickName(userBaseInfoBean.getNickName());
            friend.setOpenId(userBaseInfoBean.getOpenId());
            friend.setOrgCode(userBaseInfoBean.getOrgCode());
            friend.setOrgName(userBaseInfoBean.getOrgName());
            friend.setPhone(userBaseInfoBean.getPhone());
            friend.setRole(userBaseInfoBean.getRole());
            friend.setSignature(userBaseInfoBean.getSignature());
            friend.setUserId(userBaseInfoBean.getUserId());
            friends.add(friend);
        }
        return friends;
    }

    /**
     * Maps IM profiles to friend type "2"; the nickname also fills the name field, since profiles
     * have no separate name.
     */
    private static List<FriendsBaseInfoBean> toFriendsFromProfiles(List<TIMUserProfile> profiles) {
        List<FriendsBaseInfoBean> friends = new ArrayList<>();
        for (TIMUserProfile p : profiles) {
            FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
            friend.setNickName(p.getNickName());
            friend.setName(p.getNickName());
            friend.setHeadIconUrl(p.getFaceUrl());
            friend.setUserId(p.getIdentifier());
            friend.setSignature(p.getSelfSignature());
            friend.setFriendType("2");
            friends.add(friend);
        }
        return friends;
    }

    /**
     * Copies matching properties from the server user into a new friend bean through BeanUtils,
     * then sets type "2".
     */
    private static FriendsBaseInfoBean toFriendBean(UserBaseInfoBean user) {
        FriendsBaseInfoBean friend = new FriendsBaseInfoBean();
        BeanUtils.copyProperties(friend, user);
        friend.setFriendType("2");
        return friend;
    }

    /**
     * Sets the group name card of the current user first, then of each OrgFriendBean in the map;
     * other value types get no name card here.
     */
    public static void updateGroupNameCards(String groupId, HashMap<String, Object> friendsMap) {
        // The user's own name comes from the friend cache entry keyed by account ID and user ID.
        FriendsBaseInfoBean friendInfoByIds1 = UserInfoManager.getInstance().getFriendCache().getFriendInfoByIds(UserSession.getAccountId(), UserSession.getUserId());
        String userName1 = friendInfoByIds1.getName();
        updateGroupNameCard(groupId, UserSession.getUserId(), userName1);
        for (Map.Entry<String, Object> e : friendsMap.entrySet()) {
            Object value = e.getValue();
            String userName = null;
            if (value instanceof OrgFriendBean) {
                OrgFriendBean orgFriendBean = (OrgFriendBean) value;
                userName = orgFriendBean.getName();
                updateGroupNameCard(groupId, orgFriendBean.getUserId(), userName);
            }
        }
    }

    /**
     * 更改群名片
     */
    private static void updateGroupNameCard(String groupId, String userId, String nameCard) {
        // Each call is an independent SDK request; failures are only logged, so one failed member
        // does not stop the others.
        TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, userId);
        param.setNameCard(nameCard);
        TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage("updateGroupNameCard ---- 错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess() {
                LogUtils.logMessage("设置群名片成功：----群Id：" + groupId + "----userId：" + userId + "----nameCard：" + nameCard);
            }
        });
    }

    /**
     * 更新自己的腾讯IM资料
     */
    public static void updateSelfIMInfo() {
        // Builds the display name from the locally stored user and pushes nick, avatar and
        // add-friend policy to the IM profile.
        UserInfoManager2 userInfoManager2 = UserInfoManager.getInstance().getUserInfoManager2();
        UserBaseInfoBean friend = userInfoManager2.getUser(UserSession.getUserId());
        if (friend == null) {
            return;
        }

        // The display name rule lives in computeSortName; its result overwrites the stored name
        // below.
        computeSortName(friend);

        String newUserName = friend.getSortName();

        friend.setName(newUserName);
        // The local save happens before the IM request, so it stands even if the profile update
        // fails.
        userInfoManager2.saveUser(friend);

        HashMap<String, Object> userNamePair = new HashMap<>();
        userNamePair.put("Tag_Profile_IM_Nick", newUserName);
        // The avatar is sent only when set, so a blank URL leaves the IM avatar unchanged.
        if (!CommonUtil.isBlank(friend.getHeadIconUrl())) {
            userNamePair.put("Tag_Profile_IM_Image", friend.getHeadIconUrl());
        }
        // Others must have their friend requests confirmed before being added.
        userNamePair.put("Tag_Profile_IM_AllowType", "AllowType_Type_NeedConfirm");
        TIMFriendshipManager.getInstance().modifySelfProfile(userNamePair, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage("updateSelfIMInfo ---- 错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess() {
            }
        });

    }

    /**
     * Picks a display name: the trimmed name unless blank or equal to the user ID, else the phone,
     * else the user ID.
     */
    public static void computeSortName(UserBaseInfoBean user) {
        String sortName;
        String name = user.getName().trim();
        String phone = user.getPhone().trim();
        String userId = user.getUserId().trim();
        // Example: name "", phone "p1", userId "u1" gives "p1"; with a blank phone too it gives
        // "u1".
        if (CommonUtil.isBlank(name)) {
            if (CommonUtil.isBlank(phone)) {
                sortName = userId;
            } else {
                sortName = phone;
            }
        } else {
            // A name equal to the user ID is treated like no name; name "u1" with phone "p1" and
            // userId "u1" gives "p1", while name "Li" gives "Li".
            if (name.equals(userId)) {
                if (CommonUtil.isBlank(phone)) {
                    sortName = userId;
                } else {
                    sortName = phone;
                }
            } else {
                sortName = name;
            }
        }
        user.setSortName(sortName);
    }

    /**
     * 添加好友
     *
     * @param userId 好友Id
     * @param remark 添加信息
     */
    public static void addFriend2(String userId, String remark) {
        // The remark is used both as the friend's remark and as the add wording shown to the other
        // user.
        TIMFriendRequest request = new TIMFriendRequest(userId);
        request.setRemark(remark);
        request.setAddWording(remark);
        TIMFriendshipManager.getInstance().addFriend(request, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onSuccess(TIMFriendResult result) {
                // Uses the handler set through setCallHandle, so that must be called before a
                // request can succeed.
                handler.sendEmptyMessage(ADD_FRIEND_SUCCESS);
            }

            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage("addFriend ---- 错误码 = " + code + "描述 = " + desc);
            }
        });
    }

    /**
     * 清除本地数据
     */
    public static void clearLocalData() {
        // File deletion errors are caught and printed, so the caches and session below are still
        // cleared.
        try {
            FileUtils.deleteRecursively(AppPaths.getDataDir().toString());
            FileUtils.deleteRecursively(AppPaths.getCacheDir().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // In-memory user and friend caches are cleared after the files, then hospital data,
        // session and the named cache.
        UserInfoManager.getInstance().getUserInfoManager2().clear();
        UserInfoManager.getInstance().getFriendCache().clear();

        HospitalCache.clear();
        UserSession.clear();

        CacheUtil.clearCache("wxsyDoctorData");
    }

    /**
     * Creates a private group with the given ID and members; on success the callback runs first,
     * then the group is stored and announced through notifyGroupAdded.
     */
    public static void createGroupWithCallback(String groupId, String groupName, Set<String> userList, GroupCallback callback) {//创建私有群
        // "Private" is the SDK group type string passed as is.
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", groupName);
        param.setGroupId(groupId);

        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (String u : userList) {
            members.add(new TIMGroupMemberInfo(u));
        }
        param.setMembers(members);

        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {//创建群组
            @Override
            public void onError(int code, String desc) {//创建失败错误码。
                LogUtils.logMessage("createGroup错误码 = " + code + "描述 = " + desc);
                // Failure goes to the caller only; nothing is stored locally.
                callback.onFailure(code, desc);
            }

            @Override
            public void onSuccess(String s) {//创建成功 返回群组ID。
                LogUtils.logMessage("群组Id = " + s);
                // The ID from the SDK, not the requested one, is passed on and stored.
                callback.onSuccess2(s);

                notifyGroupAdded(s, groupName);

            }
        });
    }

    /**
     * 新建普通群
     *
     * @param groupId   群ID
     * @param groupName 群名
     * @param userList  群成员
     */
    public static void createGroup2(String groupId, String groupName, Set<String> userList, TIMValueCallBack<String> callBack) {//创建私有群
        // Same setup as createGroupWithCallback, but the caller's callback receives the SDK result
        // directly, so nothing is stored or announced here.
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", groupName);
        param.setGroupId(groupId);

        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (String u : userList) {
            members.add(new TIMGroupMemberInfo(u));
        }
        param.setMembers(members);

        TIMGroupManager.getInstance().createGroup(param, callBack);
    }

    /**
     * Creates a private group without a chosen ID, so the SDK assigns one; the group is stored and
     * announced only on success.
     */
    public static void createGroupAndNotify(String groupName, Set<String> userList) {//创建私有群

        //创建腾讯IM群
        List<String> userIds = new ArrayList<>(userList);
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", groupName);

        //设置群组的成员
        List<TIMGroupMemberInfo> members = new ArrayList<>();
        for (String u : userList) {
            members.add(new TIMGroupMemberInfo(u));
        }
        param.setMembers(members);

        //创建群组
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {

            @Override
            public void onSuccess(String s) {//创建成功 返回群组ID。
                // The SDK-assigned ID is used to save the group and pick the handler message.
                notifyGroupAdded(s, groupName);
            }

            // 创建失败错误码。
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.logMessage("createGroup错误码 = " + errorCode + "描述 = " + errorMessage);
            }
        });//创建群组
    }

    /**
     * 退出群组
     *
     * @param groupId 群的groupId
     */
    public static void quitGroupById(final String groupId) {
        //根据id退出腾讯IM群组
        TIMCallBack timCallBack = new TIMCallBack() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.logMessage("deleteGroupById----错误码：" + errorCode + "错误描述：" + errorMessage);
            }

            @Override
            public void onSuccess() {
                LogUtils.logMessage(groupId + "----退出群组成功!");
            }
        };
        // Failure and success are only logged; no local group record is removed here.
        TIMGroupManager.getInstance().quitGroup(groupId, timCallBack);
    }

    /**
     * 获取新的朋友列表集合
     *
     * @param responseCallBack 请求返回时的回调
     */
    public static void getNewFriendList(final ResponseCallBack responseCallBack) {

        // Requests one page of pending friend requests, starting from timestamp 0 with up to 50
        // items; later pages are not requested.
        TIMFriendPendencyRequest request = new TIMFriendPendencyRequest();
        //每页获取个数
        request.setNumPerPage(50);
        //拉取请求的起始位置
        request.setTimestamp(0);
        //拉取的请求类型
        request.setTimPendencyGetType(3);

        // The error code and message are joined with no separator before being passed to
        // failCallBack.
        TIMFriendshipManager.getInstance().getPendencyList(request, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtils.logMessage("错误码 = " + errorCode + "描述 = " + errorMessage);
                responseCallBack.failCallBack(errorCode + errorMessage);
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse timFriendPendencyResponse) {
                // Each pending item becomes a NewFriendBean with the requester's ID, add wording
                // and nickname.
                List<TIMFriendPendencyItem> mNewFriendItem = timFriendPendencyResponse.getItems();
                List<NewFriendBean> mNewFriendBean = new ArrayList<>();
                for (TIMFriendPendencyItem item : mNewFriendItem) {
                    NewFriendBean newFriendBean = new NewFriendBean();
                    newFriendBean.setIdentify(item.getIdentifier());
                    newFriendBean.setContent(item.getAddWording());
                    newFriendBean.setName(item.getNickname());
                    // SDK item types 1 and 2 map to states 2 and 1, type 3 stays 3; any other type
                    // leaves the bean's default state.
                    if (item.getType() == 1) {
                        newFriendBean.setState(2);
                    } else if (item.getType() == 2) {
                        newFriendBean.setState(1);
                    } else if (item.getType() == 3) {
                        newFriendBean.setState(3);
                    }

                    mNewFriendBean.add(newFriendBean);

                }
                // The full list, possibly empty, is passed as one Object to successCallBack.
                responseCallBack.successCallBack(mNewFriendBean);
            }
        });
    }

    /**
     * 刷新好友列表
     */
    public static void syncFriendList() {
        // A new list per call, filled in the callback, so concurrent refreshes do not share
        // entries.
        List<UserBaseInfoBean> friendList = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {

            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage("getContacts ---- 错误码：" + code + "错误描述：" + desc);
            }

            @Override
            public void onSuccess(List<TIMFriend> timFriends) {
                for (TIMFriend friend : timFriends) {
                    TIMUserProfile timUserProfile = friend.getTimUserProfile();
                    UserBaseInfoBean userAll = new UserBaseInfoBean();
                    userAll.setName(timUserProfile.getNickName());
                    userAll.setNickName(timUserProfile.getNickName());
                    userAll.setHeadIconUrl(timUserProfile.getFaceUrl());
                    userAll.setUserId(timUserProfile.getIdentifier());
                    userAll.setSignature(timUserProfile.getSelfSignature());

                    Map<String, byte[]> customInfo = timUserProfile.getCustomInfo();
                    // Organisation and department names are read from custom profile fields and
                    // decoded as UTF-8; a missing field leaves that value unset.
                    if (customInfo.size() >= 1) {
                        byte[] orgNameBytes = customInfo.get("Tag_Profile_Custom_orgName");
                        byte[] depNameBytes = customInfo.get("Tag_Profile_Custom_depName");
                        if (orgNameBytes != null) {
                            userAll.setOrgName(new String(orgNameBytes, StandardCharsets.UTF_8));
                        }
                        if (depNameBytes != null) {
                            userAll.setDepartmentName(new String(depNameBytes, StandardCharsets.UTF_8));
                        }
                    }
                    // The signed-in user can appear in the friend list and is skipped, so only
                    // others are cached.
                    if (!UserSession.getUserId().equals(timUserProfile.getIdentifier())) {
                        friendList.add(userAll);
                    }
                }

                //保存好友资料到本地缓存
                UserInfoManager manager = UserInfoManager.getInstance();
                // Friends go into both stores: the friend cache as type "1" entries and
                // UserInfoManager2 as full user beans.
                FriendCache friendsBaseInfoDB = manager.getFriendCache();
                UserInfoManager2 userInfoManager2 = manager.getUserInfoManager2();
                friendsBaseInfoDB.saveFriends(toFriendBeans(friendList));
                userInfoManager2.saveUsers(friendList);
            }
        });

    }

    /**
     * 根据会话Id获取会话
     *
     * @param sessionId sessionId
     * @return 获取到的会话
     */
    static TIMConversation getConversationById(String sessionId) {
        // A blank ID returns null, so callers must handle a missing conversation.
        if (CommonUtil.isBlank(sessionId)) {
            LogUtils.logMessage("getConversationById----sessionId 为空");
            return null;
        }
        TIMConversation conversation;
        // The ID's form decides the conversation type: group markers anywhere in it, or a "ZX" or
        // "MZ" prefix, give a group chat; for example "ZX1001" opens a group and "u1" opens a
        // one-to-one chat.
        if (sessionId.contains("@TGS#")
                || sessionId.contains("$cooperation$")
                || sessionId.contains("$consultation$")
                || sessionId.contains("$transconsultation$")
                || sessionId.contains("$RecordDiscussion$")
                || sessionId.startsWith("ZX")
                || sessionId.startsWith("MZ")
        ) { //如果是群聊
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, sessionId);
        } else { //如果是单聊
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sessionId);
        }

        return conversation;
    }

    /**
     * 向指定服务器请求群组成员列表
     *
     * @param groupId  群ID
     * @param callBack 结果回调
     */
    public static void getGroupMembers2(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        // A blank group ID or a null callback returns after logging, so the caller is never called
        // back in that case.
        if (CommonUtil.isBlank(groupId) || callBack == null) {
            LogUtils.logMessage("StringUtil.StringisEmpty(groupId) || callBack == null");
            return;
        }
        TIMGroupManager.getInstance().getGroupMembers(groupId, callBack);
    }

    /**
     * 刷新医疗机构列表
     */
    private static void syncOrgList() {
        // On success every returned organisation code is passed to ConsultationBinder.bindOrg; an
        // empty list only logs.
        ResponseCallBack callBack = new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMsg) {
                LogUtils.logMessage("getOrgList ---- getAllDataAccountFail ---- " + errorMsg);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void successCallBack(Object object) {
                // The result is cast without checking, since getAllDataAccount is relied on to
                // pass a list of hospital beans.
                List<NewHospitalBean> hospitalList = ((List<NewHospitalBean>) object);
                if (hospitalList == null || hospitalList.size() < 1) {
                    LogUtils.logMessage("getOrgList ---- getAllDataAccountSuccess ---- hospitalList == null || hospitalList.size() < 1");
                } else {
                    for (NewHospitalBean hospitalInfo : hospitalList) {
                        ConsultationBinder.bindOrg(hospitalInfo.getOrgCode());
                    }
                }
            }
        };
        // The lookup is keyed by the current session's user ID.
        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), callBack);
    }

    /**
     * 获取医院通讯录
     */
    public static void getOrgContactDetail(String orgCode, String userId, ResponseCallBack callBack) {
        // Fetches one hospital contact by organisation code and user ID; the same "OK" and
        // "success" test decides the callback.
        String url = ServerUrls.getAppUrl() + "/users/getOrgCodeContactDetail";
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("orgCode", orgCode);
        // Network errors are only logged here; callBack is not called for them.
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            LogUtils.logMessage(response.toString());
            ResponseMessage<OrgFriendBean> message = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<OrgFriendBean>>() {
            }.getType());
            if (message.getCode().equals("OK") && "success".equals((message.getMessage()))) {
                callBack.successCallBack(message.getData());
            } else {
                callBack.failCallBack(message.getMessage());
            }
        }, LogUtils::handleVolleyError, params);
    }

    /**
     * 调用远程服务器接口注册用户
     *
     * @param orgCode    orgCode
     * @param jobNum     jobNum
     * @param msgHandler msgHandler
     */
    public static void registerUser(String orgCode, String jobNum, ResponseCallBack msgHandler) {
        // Blank organisation code or job number return after logging, without calling msgHandler.
        if (CommonUtil.isBlank(orgCode)) {
            LogUtils.logMessage("医院机构代码不能为空！");
            return;
        }

        if (CommonUtil.isBlank(jobNum)) {
            LogUtils.logMessage("医生工号不能为空！");
            return;
        }

        String url = ServerUrls.getAppUrl() + "/createUser/register";
        Map<String, String> params = new HashMap<>();
        params.put("orgCode", orgCode);
        params.put("jobNumber", jobNum);
        // On success the response data is handed on as a String.
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            LogUtils.logMessage(response.toString());
            ResponseMessage<String> message = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<String>>() {
            }.getType());
            if (message.getCode().equals("OK") && "success".equals((message.getMessage()))) {

                msgHandler.successCallBack(message.getData());
            } else {
                msgHandler.failCallBack(message.getMessage());
            }
        }, error -> {
            // Network errors pass the error's own message to failCallBack.
            msgHandler.failCallBack(error.getMessage());
        }, params);
    }

    /**
     * 调用远程服务器接口获取手机验证码
     *
     * @param phoneNumber 手机号
     * @param callBack    响应回调
     */
    public static void getPhoneCode(String phoneNumber, ResponseCallBack callBack) {
        // A blank number returns without calling back; otherwise the number becomes the last path
        // segment of a GET request.
        if (CommonUtil.isBlank(phoneNumber)) {
            LogUtils.logMessage("getPhoneCode ---- 手机号为空！");
            return;
        }
        String url = ServerUrls.getAppUrl() + "/users/getPhoneCode/" + phoneNumber;

        VolleyRequestManager.getInstance().getJson(url, response -> {
            LogUtils.logMessage(response.toString());
            ResponseMessage<Object> message = JsonUtils.fromJson(response, new TypeToken<ResponseMessage<Object>>() {
            }.getType());
            // On success the whole ResponseMessage, not only its data, is passed to
            // successCallBack.
            if (message.getCode().equals("OK") && (message.getMessage()).equals("success")) {
                callBack.successCallBack(message);
            } else {
                callBack.failCallBack(message.getMessage());
                LogUtils.logMessage(message.getMessage() + " ---- " + phoneNumber);
            }
        }, error -> {
            LogUtils.logMessage(error + " ---- " + phoneNumber);
            callBack.failCallBack("获取验证码失败");
        });
    }

    /**
     * Returns the stored avatar URL of the current user, or an empty string when the user is not
     * stored or the URL is blank.
     */
    static String getSelfFaceUrl() {
        UserInfoManager2 userInfoManager2 = UserInfoManager.getInstance().getUserInfoManager2();
        UserBaseInfoBean userBaseInfoBean = userInfoManager2.getUser(UserSession.getUserId());
        if (userBaseInfoBean == null) {
            return "";
        }
        String faceUrl = userBaseInfoBean.getHeadIconUrl();

        if (CommonUtil.isBlank(faceUrl)) {
            LogUtils.logMessage("getSelfFaceUrl ---- StringUtil.StringisEmpty(headIconUrl)");
            faceUrl = "";
        }
        return faceUrl;
    }

    /**
     * 刷新群列表
     */
    private static void syncGroupList() {
        // Fetches the list of joined groups, then requests their details in batches of at most 50
        // IDs.
        TIMValueCallBack<List<TIMGroupBaseInfo>> callBack = new TIMValueCallBack<List<TIMGroupBaseInfo>>() {

            @Override
            public void onError(int code, String desc) {
                LogUtils.logMessage("getSelfGroupList ---- 错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupInfos) {
                // A null or empty list only logs, so no batching task is submitted.
                if (timGroupInfos == null || timGroupInfos.size() < 1) {
                    LogUtils.logMessage("getSelfGroupList ---- timGroupInfos == null || timGroupInfos.size() < 1");
                } else {
                    // Batching runs on groupListExecutor so the SDK callback returns at once.
                    groupListExecutor.execute(() -> {
                        List<TIMGroupBaseInfo> groupBaseInfos = timGroupInfos;
                        if (groupBaseInfos.isEmpty()) {
                            return;
                        }

                        // IDs are copied to a LinkedList so they can be removed one by one while
                        // iterating.
                        List<String> groupIdList = new LinkedList<>();
                        for (TIMGroupBaseInfo groupInfo : groupBaseInfos) {
                            groupIdList.add(groupInfo.getGroupId());
                        }
                        // 按每批50个分批请求群资料
                        List<String> tempList = new LinkedList<>();
                        // total counts IDs not yet handed to a batch and decides how big the
                        // current batch must get before it is sent.
                        int total = groupIdList.size();
                        Iterator<String> iterator = groupIdList.iterator();
                        while (iterator.hasNext()) {
                            String groupId = iterator.next();
                            // Each ID is removed as it is taken, so groupIdList.size() always
                            // gives the IDs still waiting.
                            iterator.remove();
                            tempList.add(groupId);
                            // With more than 50 waiting, a full batch of 50 is sent and total is
                            // reset to what remains; example: 120 IDs send 50, total becomes 70,
                            // then 50 more, total becomes 20.
                            if (total > 50 && tempList.size() == 50) {
                                fetchGroupDetails(tempList);
                                tempList.clear();
                                total = groupIdList.size();
                            } else if (total <= 50 && tempList.size() == total) {
                                fetchGroupDetails(tempList);
                            }
                        }
                    });
                }
            }
        };
        // The group list request is what starts the whole chain: list, batching, detail fetch,
        // then saveGroupInfos.
        TIMGroupManager.getInstance().getGroupList(callBack);
    }
}
