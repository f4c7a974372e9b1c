/*
 * Connects the Tencent IM SDK, the app's HTTP API and the local account databases for groups,
 * contacts and user profiles. After login, loginSuccessInitData starts the friend-list,
 * group-list, own-profile and org-list loads. Group IDs are split into batches of at most 50 on
 * one daemon pool, and each detail response is written to GroupDB on a second pool. Lookups for
 * unknown conversation peers query both the server and the SDK and store the results as friend
 * rows; friend type "0", "1" or "2" marks org members, friend-list contacts and looked-up peers.
 * Results from saveGroupInfo and addFriend are posted to one static Handler installed by
 * setHandler, so it must be set before those results arrive.
 */
package com.elviro.annetconsultation.tencent;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.IMBaseActivity;
import com.elviro.annetconsultation.bean.CustomRecordMemberBean;
import com.elviro.annetconsultation.bean.ExpertBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgDataInfo;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.data.CachePatientData;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.data.HospitalData;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.GroupDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.engine.HospitalEngine;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.tools.GlobalParams;
import com.elviro.annetconsultation.utils.BeanUtils;
import com.elviro.annetconsultation.utils.CacheDataUtil;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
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

import java.lang.reflect.Type;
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

import org.apache.commons.lang3.concurrent.BasicThreadFactory;

/**
 * 获取用户信息，群列表，群信息成员信息
 */
public class IMUserInfoHelper {
    /**
     * Message.what codes for the handler installed by setHandler. Within this class, saveGroupInfo
     * posts CREATE_GROUP or CREATE_CONSULTATION, and addFriend posts ADD_TO_ADRESS_BOOK.
     */
    public static final int INIT_GROUP_MEMBER = 100;
    public static final int CHANGE_GROUP_NAME = 101;
    public static final int QUIT_OR_DELETE_GROUP = 102;
    public static final int DELETE_GROUP_MEMBER = 103;
    public static final int INVITE_GROUP_MEMBERS = 104;
    public static final int CREATE_GROUP = 105;
    public static final int INIT_GROUP = 106;
    public static final int ADD_TO_ADRESS_BOOK = 107;
    public static final int CREATE_CONSULTATION = 109;
    public static final int GET_CONTACTS = 110;
    public static final int DEFAULT_MESSAGE = 404;
    /**
     * Shared receiver for result messages. Because it is static, one handler serves the whole
     * process, and the last non-null value passed to setHandler wins. It stays null until
     * setHandler runs, and until then saveGroupInfo posts nothing.
     */
    private static Handler mHandler = null;
    /**
     * Two-thread pool with daemon threads, so it never keeps the process alive. getSelfGroupList
     * uses it to split the group ID list into batches off the SDK callback thread.
     */
    private static final ScheduledExecutorService fixedThreadPool = new ScheduledThreadPoolExecutor(2,
            new BasicThreadFactory.Builder().namingPattern("getSelfGroupList-%d").daemon(true).build());
    /**
     * Second two-thread daemon pool, kept apart from the first. Every successful group detail
     * response is turned into Group rows and written to GroupDB here.
     */
    private static final ScheduledExecutorService fixedThreadPool1 = new ScheduledThreadPoolExecutor(2,
            new BasicThreadFactory.Builder().namingPattern("saveGroupDetailInfo-%d").daemon(true).build());

    /**
     * Takes the IM activity's handler as the Handler target. A null argument is logged and
     * ignored, so any earlier handler stays in place.
     */
    public static void setHandler(IMBaseActivity.IMCallHandle callHandle) {
        if (callHandle == null) {
            LogUtil.info("callHandle为空，设置失败！！！");
            return;
        }
        mHandler = callHandle;
    }


    /**
     * 获取群列表
     */
    private static void getSelfGroupList() {
        // Result of the SDK group list request. Errors are only logged, so a failed fetch leaves
        // the stored group table as it was.
        TIMValueCallBack<List<TIMGroupBaseInfo>> callBack = new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("getSelfGroupList ---- 错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> timGroupInfos) {
                // A null or empty result stops here, so no detail request is made and no pool task
                // is queued.
                if (timGroupInfos == null || timGroupInfos.size() < 1) {
                    LogUtil.info("getSelfGroupList ---- timGroupInfos == null || timGroupInfos.size() < 1");
                    return;
                }
                fixedThreadPool.execute(() -> {
                    if (timGroupInfos.isEmpty()) {
                        return;
                    }
                    List<String> groupIdList = new LinkedList<>();
                    for (TIMGroupBaseInfo info : timGroupInfos) {
                        groupIdList.add(info.getGroupId());
                    }
                    List<String> tempList = new LinkedList<>();
                    Iterator<String> iterator = groupIdList.iterator();
                    int groupSize = groupIdList.size();
                    // 分批获取群详情，每批最多 50 个
                    while (iterator.hasNext()) {
                        String next = iterator.next();
                        // Each ID is removed as it is taken, so groupIdList.size() is always the
                        // number still waiting. groupSize is reset to that count after a full
                        // batch.
                        iterator.remove();
                        tempList.add(next);
                        // groupSize is the count still waiting when the current batch began. With
                        // 120 IDs, the loop sends 50 (groupSize becomes 70), then another 50
                        // (groupSize becomes 20), then the last 20 once tempList holds exactly the
                        // 20 remaining.
                        if (groupSize > 50 && tempList.size() == 50) {
                            saveGroupDetailInfo(tempList);
                            tempList.clear();
                            groupSize = groupIdList.size();
                        } else if ((groupSize <= 50) && tempList.size() == groupSize) {
                            // At or below 50, the whole remainder goes in one request, sent when
                            // tempList holds all of it. tempList is not cleared here because the
                            // iterator is then exhausted.
                            saveGroupDetailInfo(tempList);
                        }
                    }
                });
            }
        };
        // Only starts the request; the method returns before any group data arrives.
        TIMGroupManager.getInstance().getGroupList(callBack);
    }

    /**
     * Public single-group variant. An empty ID is logged and dropped. Otherwise a one-element ID
     * list is requested, and the result is saved on the second pool.
     */
    public static void saveGroupDetailInfo(String mGroupId) {
        if (StringUtil.StringisEmpty(mGroupId)) {
            LogUtil.info("群组ID为空！");
            return;
        }
        TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("saveGroupDetailInfo ---- 错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> infoList) {
                // Database writes are moved off the SDK callback thread onto the
                // saveGroupDetailInfo pool.
                fixedThreadPool1.execute(() -> {
                    saveGroupInfos(infoList);
                });
            }
        };
        List<String> groupList = new ArrayList<>();
        groupList.add(mGroupId);
        TIMGroupManager.getInstance().getGroupInfo(groupList, callBack);
    }

    /**
     * Package-private variant that only makes the request and hands the raw detail results to the
     * caller's callback; it saves nothing itself. An empty ID returns without calling the callback
     * at all.
     */
    static void saveGroupDetailInfo(String mGroupId, TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack) {
        if (StringUtil.StringisEmpty(mGroupId)) {
            LogUtil.info("群组ID为空！");
            return;
        }
        List<String> groupList = new ArrayList<>();
        groupList.add(mGroupId);
        TIMGroupManager.getInstance().getGroupInfo(groupList, callBack);
    }

    /**
     * Batch variant used by getSelfGroupList. A null or empty list is logged and no request is
     * made.
     */
    private static void saveGroupDetailInfo(List<String> mGroupList) {
        if (mGroupList == null || mGroupList.size() < 1) {
            LogUtil.info("saveGroupDetailInfo ---- mGroupList == null || mGroupList.size() < 1");
            return;
        }
        TIMValueCallBack<List<TIMGroupDetailInfoResult>> callBack = new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info(" saveGroupDetailInfo ---- 错误码 = " + i + "描述 = " + s);

            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> infoList) {
                fixedThreadPool1.execute(() -> {
                    saveGroupInfos(infoList);
                });
            }
        };
        TIMGroupManager.getInstance().getGroupInfo(mGroupList, callBack);
    }


    /**
     * Maps each detail result to a Group, with create time and member count turned into strings,
     * then writes the whole list in one saveGroups call. If the manager or GroupDB is null, the
     * mapped list is dropped.
     */
    private static void saveGroupInfos(List<TIMGroupDetailInfoResult> infoList) {
        List<Group> groupList = new ArrayList<>();
        // Each TIMGroupDetailInfoResult is read through its TIMGroupDetailInfo supertype, which
        // the enhanced for loop accepts.
        for (TIMGroupDetailInfo info : infoList) {
            String group_id = info.getGroupId();
            // A numeric value becomes its decimal string; for example, 42 becomes "42". The member
            // count below is converted the same way.
            String createDate = info.getCreateTime() + "";
            String declare = info.getGroupIntroduction();
            String type = info.getGroupType();
            String group_name = info.getGroupName();
            String owner = info.getGroupOwner();
            String permission = info.getGroupType();
            String count = info.getMemberNum() + "";
            Group group = new Group(group_id, createDate, declare, type, group_name, owner, permission, count);
            groupList.add(group);
        }
        SQLManager manager = SQLManager.getInstance();
        if (manager == null) {
            LogUtil.info("saveGroupInfos ---- manager == null");
            return;
        }
        GroupDB groupDB = manager.getGroupDB();
        if (groupDB == null) {
            LogUtil.info("saveGroupInfos ---- groupDB == null");
            return;
        }
        groupDB.saveGroups(groupList);
    }

    /**
     * Creates a Private group with an ID chosen by the caller and the given member IDs, leaving
     * the whole result to the caller's callback. Unlike the other two creation methods, nothing is
     * stored locally or posted to the handler.
     */
    public static void createGroup(String groupId, String groupName, Set<String> members, TIMValueCallBack<String> callBack) {
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", groupName);
        param.setGroupId(groupId);
        List<TIMGroupMemberInfo> infoList = new ArrayList<>();
        for (String selectedMember : members) {
            infoList.add(new TIMGroupMemberInfo(selectedMember));
        }
        param.setMembers(infoList);
        TIMGroupManager.getInstance().createGroup(param, callBack);
    }

    /**
     * Lets the SDK assign the group ID. On success, the returned ID and the requested name go
     * through saveGroupInfo, which stores the row and posts CREATE_GROUP or CREATE_CONSULTATION.
     * Failures are only logged.
     */
    public static void createGroup(String groupName, Set<String> selectedMembers) {
        List<String> list = new ArrayList<>(selectedMembers);
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", groupName);
        List<TIMGroupMemberInfo> infoList = new ArrayList<>();
        for (String selectedMember : selectedMembers) {
            infoList.add(new TIMGroupMemberInfo(selectedMember));
        }
        param.setMembers(infoList);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("createGroup错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess(String groupId) {
                saveGroupInfo(groupId, groupName);
            }
        });
    }

    /**
     * Like the fixed-ID createGroup, but it reports through createCallBack and also stores the
     * group locally.
     */
    public static void createConsultationGroup(String groupId, String groupName, Set<String> selectedMembers, createCallBack callBack) {
        TIMGroupManager.CreateGroupParam param = new TIMGroupManager.CreateGroupParam("Private", groupName);
        param.setGroupId(groupId);
        List<TIMGroupMemberInfo> infoList = new ArrayList<>();
        for (String selectedMember : selectedMembers) {
            infoList.add(new TIMGroupMemberInfo(selectedMember));
        }
        param.setMembers(infoList);
        TIMGroupManager.getInstance().createGroup(param, new TIMValueCallBack<String>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("createGroup错误码 = " + i + "描述 = " + s);
                // Failure reaches the caller with the SDK code and description; nothing is stored.
                callBack.createGroupFail(i, s);
            }

            @Override
            public void onSuccess(String groupId) {
                LogUtil.info("群组Id = " + groupId);
                // The caller is told before saveGroupInfo runs, so its listener fires before the
                // local row is written and before the handler message is posted.
                callBack.createGroupSuccess(groupId);
                saveGroupInfo(groupId, groupName);
            }
        });
    }

    /**
     * 获取自己的头像地址
     */
    static String getSelfFaceUrl() {
        // No stored row for the current user, or an empty URL, is returned as "" rather than
        // null.
        SQLManagerAccount managerAccount = SQLManagerAccount.getInstance();
        // Reads the current user's profile row, keyed by the cached user ID.
        UserBaseInfoDB mUserBaseInfoDB = managerAccount.getUserBaseInfoDB();
        UserBaseInfoBean user = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        if (user == null) {
            return "";
        }
        String headIconUrl = user.getHeadIconUrl();
        if (StringUtil.StringisEmpty(headIconUrl)) {
            LogUtil.info("getSelfFaceUrl ---- StringUtil.StringisEmpty(headIconUrl)");
            return "";
        }
        return headIconUrl;
    }

    /**
     * 登录成功之后，初始化数据
     * 获取联系人，群列表，更新自己的信息，获取机构列表
     */
    static void loginSuccessInitData() {
        // Each call below starts its own loading step, and none waits on another. getContacts and
        // getSelfGroupList return before their SDK results arrive, and their database writes
        // happen later in callbacks.
        getContacts();
        getSelfGroupList();
        updateSelfIMInfo();
        getOrgList();
    }

    /**
     * Records the org code of every institution returned for the current user into HospitalData. A
     * null or empty list changes nothing, and failures are only logged.
     */
    private static void getOrgList() {
        ResponseCallBack callBack = new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // The success payload is cast to a NewHospitalBean list without a check, so the
                // engine must deliver that type.
                List<NewHospitalBean> hospitalList = (List<NewHospitalBean>) object;
                if (hospitalList == null || hospitalList.size() < 1) {
                    LogUtil.info("getOrgList ---- getAllDataAccountSuccess ---- hospitalList == null || hospitalList.size() < 1");
                    return;
                }
                for (NewHospitalBean bean : hospitalList) {
                    HospitalData.addHospital(bean.getOrgCode());
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info("getOrgList ---- getAllDataAccountFail ---- " + errInfo);
            }
        };
        // The request is keyed by the cached user ID.
        HospitalEngine.getInstance().getAllDataAccount(CacheUser.getUserId(), callBack);
    }

    /**
     * 根据群组ID退出群
     */
    public static void deleteGroupById(final String groupId) {
        TIMCallBack callBack = new TIMCallBack() {
            @Override
            public void onError(int errorCode, String errorDesc) {
                LogUtil.info("deleteGroupById----错误码：" + errorCode + "错误描述：" + errorDesc);

            }

            @Override
            public void onSuccess() {
                LogUtil.info(groupId + "----退出群组成功!");

            }
        };
        // Calls quitGroup. The outcome is only logged, and neither the local group row nor the
        // handler is touched.
        TIMGroupManager.getInstance().quitGroup(groupId, callBack);
    }

    /**
     * 保存用户信息
     */
    static void saveUserInfo(TIMMessage msg) {
        if (msg == null) {
            LogUtil.info("saveUserInfo ---- msg == null");
            return;
        }
        // The peer of the message's conversation is what gets looked up. A null message, a null
        // conversation or an empty peer each stop with a log line.
        TIMConversation conversation = msg.getConversation();
        if (conversation == null) {
            LogUtil.info("saveUserInfo ---- conversation == null");
            return;
        }

        String peer = conversation.getPeer();
        if (StringUtil.StringisEmpty(peer)) {
            LogUtil.info("saveUserInfo ---- StringUtil.StringisEmpty(peer)");
            return;
        }
        searchUserById(peer);
    }

    /**
     * Fetches and stores profile data for a peer not yet known. A peer is skipped if it is empty,
     * equals the current user ID, or is one of the fixed system names. It is also skipped if it is
     * already in UserBaseInfoDB, carries a group-style prefix, or is in FriendsBaseInfoDB with
     * both ID and name set. Any other peer starts two lookups.
     */
    static void searchUserById(String peer) {
        if (StringUtil.StringisEmpty(peer)) {
            return;
        }
        // The self check comes first, so this path never stores the current user as a friend row.
        if (CacheUser.getUserId().equals(peer)) {
            return;
        }
        if ("@TIM#SYSTEM".equals(peer)) {
            return;
        }
        if ("ANNETPUSH".equals(peer)) {
            return;
        }

        if ("ANNETSYSTEM".equals(peer)) {
            return;
        }
        SQLManagerAccount managerAccount = SQLManagerAccount.getInstance();
        UserBaseInfoDB userBaseInfoDB = managerAccount.getUserBaseInfoDB();
        if (userBaseInfoDB.isExistUser(peer)) {
            return;
        }
        // IDs with these prefixes are treated as group or special sessions and are never looked up
        // as users.
        if (peer.startsWith("$consultation$") || peer.startsWith("@TGS#") || peer.startsWith("$cooperation$")) {
            return;
        }
        if (peer.startsWith("$RecordDiscussion$")
                || peer.startsWith("$transconsultation$")
                || peer.startsWith("TransConsultation")
                || peer.startsWith("ANNETMONITOR")) {
            return;
        }
        SQLManagerAccount managerAccount1 = SQLManagerAccount.getInstance();
        FriendsBaseInfoBean userBean = managerAccount1.getFriendsBaseInfoDB().getUserBaseInfoByUserId(peer);
        // A friend row counts as complete only when both user ID and name are non-empty. A row
        // without a name is looked up again.
        if (userBean != null && !StringUtil.StringisEmpty(userBean.getUserId()) && !StringUtil.StringisEmpty(userBean.getName())) {
            return;
        }

        // The peer is sent as both the userId and the phone field of the server search.
        searchUser(peer, peer, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                UserBaseInfoBean user = (UserBaseInfoBean) object;
                if (user == null) {
                    LogUtil.info("searchUserById ---- user == null");
                    return;
                }
                SQLManagerAccount managerAccount = SQLManagerAccount.getInstance();
                if (managerAccount == null) {
                    LogUtil.info("searchUserById ---- managerAccount == null");
                    return;
                }
                FriendsBaseInfoDB friendBaseInfoDB = managerAccount.getFriendsBaseInfoDB();
                if (friendBaseInfoDB == null) {
                    LogUtil.info("searchUserById ---- friendsBaseInfoDB == null");
                    return;
                }
                // The server result is stored as a friend row of type "2" through user2FriendBean.
                FriendsBaseInfoBean friendsBaseInfoBean = user2FriendBean(user);
                friendBaseInfoDB.saveFriendsBaseInfo(friendsBaseInfoBean);
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(StringUtil.getResourcesStr(R.string.account_not_exist) + "----" + peer);
            }
        });
        // Runs independently of the server search, and its SDK profile result is also stored as
        // type "2". Nothing orders the two database writes relative to each other.
        getUserById(peer, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.info("judgeUserIsFriend----Sender：" + peer + "----错误码 = " + code + "描述 = " + desc);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                List<FriendsBaseInfoBean> friends = timUser2Friends(result);
                if (friends == null || friends.size() < 1) {
                    LogUtil.info("getUserById ---- friends == null || friends.size() < 1");
                    return;
                }
                SQLManagerAccount managerAccount = SQLManagerAccount.getInstance();
                if (managerAccount == null) {
                    LogUtil.info("getUserById ---- managerAccount == null");
                    return;
                }
                FriendsBaseInfoDB friendBaseInfoDB = managerAccount.getFriendsBaseInfoDB();
                if (friendBaseInfoDB == null) {
                    LogUtil.info("getUserById ---- friendsBaseInfoDB == null");
                    return;
                }
                // All returned SDK profiles are saved as one batch.
                friendBaseInfoDB.saveUserBaseInfos(friends);
            }
        });

    }

    /**
     * Carries the server user's fields onto a fresh FriendsBaseInfoBean through
     * BeanUtils.copyProperties. It then tags the bean with friend type "2", the type used for
     * peers found by lookup rather than from the friend list.
     */
    private static FriendsBaseInfoBean user2FriendBean(UserBaseInfoBean user) {
        FriendsBaseInfoBean bean = new FriendsBaseInfoBean();
        BeanUtils.copyProperties(bean, user);
        bean.setFriendType("2");
        return bean;
    }


    /**
     * Both name and nickname come from the SDK nickname, and the self signature becomes the
     * signature. Org and department fields stay unset. Each profile yields one bean of friend type
     * "2".
     */
    private static List<FriendsBaseInfoBean> timUser2Friends(List<TIMUserProfile> result) {
        List<FriendsBaseInfoBean> list = new ArrayList<>();
        for (TIMUserProfile res : result) {
            FriendsBaseInfoBean user = new FriendsBaseInfoBean();
            user.setNickName(res.getNickName());
            user.setName(res.getNickName());
            user.setHeadIconUrl(res.getFaceUrl());
            user.setUserId(res.getIdentifier());
            user.setSignature(res.getSelfSignature());
            user.setFriendType("2");
            list.add(user);
        }
        return list;
    }

    /**
     * 根据session
     * 获取会话
     */
    static TIMConversation getConversationById(String sessionId) {
        // Returns null for an empty session ID, so callers must check the result before use.
        if (StringUtil.StringisEmpty(sessionId)) {
            LogUtil.info("getConversationById----sessionId 为空");
            return null;
        }
        TIMConversation conversation;
        // Any ID containing one of the group markers, or starting with ZX or MZ, is opened as a
        // Group conversation; everything else is C2C. For example, "ZX1001" and "a$consultation$b"
        // are groups, while "u1001" is a one-to-one chat.
        if (sessionId.contains("@TGS#") || sessionId.contains("$cooperation$")
                || sessionId.contains("$consultation$") || sessionId.contains("$transconsultation$")
                || sessionId.contains("$RecordDiscussion$")
                || sessionId.startsWith("ZX")
                || sessionId.startsWith("MZ")) {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, sessionId);
        } else {
            conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sessionId);
        }
        return conversation;
    }

    /**
     * 设置群聊天成员名称
     */
    public static void updateGroupMemberName(String groupId, HashMap<String, Object> selectMap) {
        // Sets the current user's name card first, then one card per selected OrgFriendBean;
        // entries of other types and all map keys are ignored. Each card is a separate SDK request
        // whose outcome is only logged. A friend row for the current user under the cached org
        // code must exist, because its name is read without a null check.
        FriendsBaseInfoDB friendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
        FriendsBaseInfoBean orgFriendInfo = friendsBaseInfoDB.getOrgFriendInfo(CacheUser.getOrgCode(), CacheUser.getUserId());
        String selfOrgUserName = orgFriendInfo.getName();
        updateGroupNameCard(groupId, CacheUser.getUserId(), selfOrgUserName);
        for (Map.Entry<String, Object> entry : selectMap.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof OrgFriendBean) {
                OrgFriendBean bean = (OrgFriendBean) value;
                String nameCard = bean.getName();
                String userId1 = bean.getUserId();
                updateGroupNameCard(groupId, userId1, nameCard);
            }
        }
    }

    private static void updateGroupNameCard(String groupId, String userId, String nameCard) {
        // Changes only the name card of one member in one group; other member fields are left as
        // they are.
        TIMGroupManager.ModifyMemberInfoParam param = new TIMGroupManager.ModifyMemberInfoParam(groupId, userId);
        param.setNameCard(nameCard);
        TIMGroupManager.getInstance().modifyMemberInfo(param, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("updateGroupNameCard ---- 错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess() {
                LogUtil.info("设置群名片成功：" + "----群Id：" + groupId + "----userId：" + userId + "----nameCard：" + nameCard);
            }
        });
    }

    /**
     * select 转   bean
     */
    public static List<CustomRecordMemberBean> parseSelectMap2Bean(String mSessionId, HashMap<String, Object> addMembers) {
        // Accepts OrgFriendBean, UserBaseInfoBean and ExpertBean values. Each is converted with
        // the matching CustomRecordMemberBean.parseBean overload and stamped with the session ID;
        // values of any other type are dropped. Result order follows HashMap iteration, not
        // insertion order.
        List<CustomRecordMemberBean> members = new ArrayList<>();
        for (Map.Entry<String, Object> entry : addMembers.entrySet()) {
            Object value = entry.getValue();
            CustomRecordMemberBean bean = null;
            if (value instanceof OrgFriendBean) {
                OrgFriendBean value1 = (OrgFriendBean) value;
                bean = CustomRecordMemberBean.parseBean(value1);
            } else if (value instanceof UserBaseInfoBean) {
                UserBaseInfoBean value2 = (UserBaseInfoBean) value;
                bean = CustomRecordMemberBean.parseBean(value2);
            } else if (value instanceof ExpertBean) {
                ExpertBean value3 = (ExpertBean) value;
                bean = CustomRecordMemberBean.parseBean(value3);
            }
            if (bean != null) {
                bean.setSessionId(mSessionId);
                members.add(bean);
            }
        }
        return members;
    }

    /**
     * 根据 userId 查找用户
     */
    public static void searchUser(final String identifier, final String phone, final ResponseCallBack callback) {
        // POSTs the identifier and phone to users/searchUser under the latest-version base URL.
        String url = GlobalParams.getLastVersionUrl() + "/users/searchUser";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", identifier);
        mHashMap.put("phone", phone);
        VolleyHelper.getInstance().getRequestByPOST(url, (response) -> {
            Type jsonType = new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // Success needs both code "OK" and message "success". Any other combination passes the
            // server's message to failCallBack, and a transport error gives a fixed server-access
            // message instead.
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                // The TypeToken above tells JsonUtil which data type to build, so this cast
                // expects a UserBaseInfoBean.
                UserBaseInfoBean userBaseInfoBean = (UserBaseInfoBean) responseMessage.getData();
                callback.successCallBack(userBaseInfoBean);
            } else {
                callback.failCallBack(responseMessage.getMessage());
            }
        }, (error) -> {
            callback.failCallBack("访问服务器错误");
            LogUtil.info(error);
        }, mHashMap);
    }

    /**
     * 根据 机构  B号 查找用户
     */
    public static void getOrgUserById(final String orgCode, final String userId, final ResponseCallBack callBack) {
        // Same request pattern and success rule as searchUser, but against
        // users/getOrgCodeContactDetail with userId and orgCode. The raw response is logged first,
        // and the data is delivered as an OrgFriendBean.
        String url = GlobalParams.getLastVersionUrl() + "/users/getOrgCodeContactDetail";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("userId", userId);
        mHashMap.put("orgCode", orgCode);
        VolleyHelper.getInstance().getRequestByPOST(url, (response) -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<OrgFriendBean>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                OrgFriendBean orgFriendBean = (OrgFriendBean) responseMessage.getData();
                callBack.successCallBack(orgFriendBean);
            } else {
                callBack.failCallBack(responseMessage.getMessage());
            }
        }, (error) -> {
            LogUtil.info(error);
            callBack.failCallBack("访问服务器错误");
        }, mHashMap);
    }

    /**
     * 获取群成员信息
     */
    public static void getGroupMembers(String groupId, TIMValueCallBack<List<TIMGroupMemberInfo>> callBack) {
        // An empty group ID or a null callback returns after logging, so the caller gets no
        // callback in that case.
        if (StringUtil.StringisEmpty(groupId) || callBack == null) {
            LogUtil.info("StringUtil.StringisEmpty(groupId) || callBack == null");
            return;
        }
        TIMGroupManager.getInstance().getGroupMembers(groupId, callBack);
    }

    public static void getPhoneCode(final String phone, final ResponseCallBack callBack) {
        if (StringUtil.StringisEmpty(phone)) {
            LogUtil.info("getPhoneCode ---- 手机号为空！");
            return;
        }
        // The phone goes in the URL path, and no body map is sent. An empty phone returns above
        // without any callback.
        String url = GlobalParams.getLastVersionUrl() + "/users/getPhoneCode/" + phone;
        VolleyHelper.getInstance().getRequestByPOST(url, (response) -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<Object>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            // This is the negation of the success test used elsewhere: a non-OK code or a
            // non-success message fails.
            if ((!responseMessage.getCode().equals("OK")) || (!responseMessage.getMessage().equals("success"))) {
                callBack.failCallBack(responseMessage.getMessage());
                LogUtil.info(responseMessage.getMessage() + " ---- " + phone);
                return;
            }
            // On success, the whole ResponseMessage is passed on, not just its data.
            callBack.successCallBack(responseMessage);
        }, (error) -> {
            LogUtil.info(error + " ---- " + phone);
            callBack.failCallBack("获取验证码失败");
        });
    }

    /**
     * POSTs orgCode, plus dataAccount sent as jobNumber, to createUser/register. Empty inputs are
     * logged and return without a callback.
     */
    public static void getOtherAppUserId(final String orgCode, final String dataAccount, final ResponseCallBack callBack) {
        if (StringUtil.StringisEmpty(orgCode)) {
            LogUtil.info("医院机构代码不能为空！");
            return;
        }
        if (StringUtil.StringisEmpty(dataAccount)) {
            LogUtil.info("医生工号不能为空！");
            return;
        }
        String url = GlobalParams.getLastVersionUrl() + "/createUser/register";
        HashMap<String, Object> mHashMap = new HashMap<>();
        mHashMap.put("orgCode", orgCode);
        mHashMap.put("jobNumber", dataAccount);
        VolleyHelper.getInstance().getRequestByPOST(url, (response) -> {
            LogUtil.info(response.toString());
            Type jsonType = new TypeToken<ResponseMessage<String>>() {
            }.getType();
            ResponseMessage responseMessage = JsonUtil.GsonFromJson(response, jsonType);
            if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
                // On success, the data string is delivered as the user ID. A transport error
                // passes the error's own message rather than a fixed text.
                String userId = (String) responseMessage.getData();
                callBack.successCallBack(userId);
            } else {
                callBack.failCallBack(responseMessage.getMessage());
            }
        }, (error) -> {
            callBack.failCallBack(error.getMessage());
        }, mHashMap);


    }

    /**
     * 保存群组信息
     */
    protected static void saveGroupInfo(String groupId, String groupName) {
        // Stores the group through the static GroupDB.saveGroup, but only when an SQLManager
        // instance exists. If a handler is set, it then posts a message carrying groupId and
        // groupName.
        SQLManager manager = SQLManager.getInstance();
        if (manager != null) {
            GroupDB.saveGroup(groupId, groupName);
            if (mHandler != null) {
                Message message = mHandler.obtainMessage();
                // CREATE_CONSULTATION is chosen when the ID starts with $transconsultation$ or
                // $consultation$, or the name starts with $consultation$; otherwise it is
                // CREATE_GROUP. For example, ID "$consultation$7" gives CREATE_CONSULTATION, while
                // ID "@TGS#x" with name "Team" gives CREATE_GROUP. Both values must be non-null
                // when a handler is set.
                message.what = !groupId.startsWith("$transconsultation$") && !groupName.startsWith("$consultation$")
                        && !groupId.startsWith("$consultation$") ? CREATE_GROUP : CREATE_CONSULTATION;
                Bundle bundle = new Bundle();
                bundle.putString("groupId", groupId);
                bundle.putString("groupName", groupName);
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        }

    }

    /**
     * Listener for createConsultationGroup. createGroupSuccess is called from the SDK success
     * path, and createGroupFail from the error path with the SDK code and description.
     */
    public interface createCallBack {
        void createGroupSuccess(String groupId);

        void createGroupFail(int errCode, String errMsg);
    }

    /**
     * 获取所有的新的朋友信息
     */
    public static void getAllNewFriend(ResponseCallBack callBack) {
        // Requests one page of pending friend requests, up to 50 items, starting from timestamp 0
        // and using pendency type 3.
        TIMFriendPendencyRequest beginMeta = new TIMFriendPendencyRequest();
        beginMeta.setNumPerPage(50);
        beginMeta.setTimestamp(0L);
        beginMeta.setTimPendencyGetType(3);
        TIMFriendshipManager.getInstance().getPendencyList(beginMeta, new TIMValueCallBack<TIMFriendPendencyResponse>() {
            @Override
            public void onError(int arg0, String arg1) {
                LogUtil.info("错误码 = " + arg0 + "描述 = " + arg1);
                // The failure text is the code and the description joined directly; for example,
                // 123 and "busy" become "123busy".
                callBack.failCallBack(arg0 + arg1);
            }

            @Override
            public void onSuccess(TIMFriendPendencyResponse arg0) {
                List<TIMFriendPendencyItem> items = arg0.getItems();
                ArrayList<NewFriendBean> friends = new ArrayList<>();
                for (TIMFriendPendencyItem item : items) {
                    NewFriendBean bean = new NewFriendBean();
                    bean.setIdentify(item.getIdentifier());
                    bean.setContent(item.getAddWording());
                    bean.setName(item.getNickname());
                    // SDK item type maps to bean state: 1 becomes 2, 2 becomes 1 and 3 stays 3.
                    // Any other type leaves the state unset.
                    if (item.getType() == 1) {
                        bean.setState(2);
                    } else if (item.getType() == 2) {
                        bean.setState(1);
                    } else if (item.getType() == 3) {
                        bean.setState(3);
                    }
                    friends.add(bean);
                }
                // The callback receives an ArrayList of NewFriendBean, which is empty when there
                // are no items.
                callBack.successCallBack(friends);
            }
        });
    }

    /**
     * 添加好友
     *
     * @param friendUserId  好友的userID
     * @param validationMsg 验证消息
     */
    public static void addFriend(String friendUserId, String validationMsg) {
        // The validation message is used for both the remark and the add wording. Only success is
        // reported, by posting ADD_TO_ADRESS_BOOK; errors are only logged. setHandler must have
        // run before a success arrives, because the handler is used here without a null check.
        TIMFriendRequest request = new TIMFriendRequest(friendUserId);
        request.setRemark(validationMsg);
        request.setAddWording(validationMsg);
        TIMFriendshipManager.getInstance().addFriend(request, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("addFriend ---- 错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess(TIMFriendResult timFriendResult) {
                mHandler.sendEmptyMessage(ADD_TO_ADRESS_BOOK);
            }
        });
    }

    public static void getContacts() {
        // The list is filled inside the callback. Each call builds its own list, so separate calls
        // don't share results.
        final ArrayList<UserBaseInfoBean> contacts = new ArrayList<>();
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMFriend>>() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.info("getContacts ---- 错误码：" + code + "错误描述：" + desc);
            }

            @Override
            public void onSuccess(List<TIMFriend> users) {
                for (TIMFriend timFriend : users) {
                    TIMUserProfile user = timFriend.getTimUserProfile();
                    UserBaseInfoBean bean = new UserBaseInfoBean();
                    bean.setName(user.getNickName());
                    bean.setNickName(user.getNickName());
                    bean.setHeadIconUrl(user.getFaceUrl());
                    bean.setUserId(user.getIdentifier());
                    bean.setSignature(user.getSelfSignature());
                    // Org and department names come from custom profile tags stored as UTF-8
                    // bytes. A missing tag leaves its field unset.
                    Map<String, byte[]> customInfo = user.getCustomInfo();
                    if (customInfo.size() >= 1) {
                        byte[] orgNameBytes = customInfo.get("Tag_Profile_Custom_orgName");
                        byte[] depNameBytes = customInfo.get("Tag_Profile_Custom_depName");
                        if (orgNameBytes != null) {
                            String orgName = new String(orgNameBytes, StandardCharsets.UTF_8);
                            bean.setOrgName(orgName);
                        }
                        if (depNameBytes != null) {
                            String depName = new String(depNameBytes, StandardCharsets.UTF_8);
                            bean.setDepartmentName(depName);
                        }
                    }
                    // The current user is left out, so their own profile is not saved as a
                    // contact.
                    if (!CacheUser.getUserId().equals(user.getIdentifier())) {
                        contacts.add(bean);
                    }
                }
                SQLManagerAccount managerAccount = SQLManagerAccount.getInstance();
                FriendsBaseInfoDB friendsBaseInfoDB = managerAccount.getFriendsBaseInfoDB();
                UserBaseInfoDB mUserBaseInfoDB = managerAccount.getUserBaseInfoDB();
                // The same contacts go to two tables: as friend rows of type "1" and as plain user
                // rows.
                List<FriendsBaseInfoBean> friendsBaseInfoBeans = userInfos2FriendInfo(contacts);
                friendsBaseInfoDB.saveUserBaseInfos(friendsBaseInfoBeans);
                mUserBaseInfoDB.saveUserBaseInfos(contacts);
            }
        });

    }

    /**
     * Copies each user bean field by field into a friend bean of type "1", the type for entries
     * from the IM friend list.
     */
    private static List<FriendsBaseInfoBean> userInfos2FriendInfo(List<UserBaseInfoBean> userBaseInfos) {
        List<FriendsBaseInfoBean> list = new ArrayList<>();
        for (UserBaseInfoBean bean : userBaseInfos) {
            FriendsBaseInfoBean friendsBaseInfoBean = new FriendsBaseInfoBean();
            friendsBaseInfoBean.setFriendType("1");
            friendsBaseInfoBean.setBirthday(bean.getBirthday());
            friendsBaseInfoBean.setCity(bean.getCity());
            friendsBaseInfoBean.setDepartmentName(bean.getDepartmentName());
            friendsBaseInfoBean.setEmail(bean.getEmail());
            friendsBaseInfoBean.setExpert(bean.getExpert());
            friendsBaseInfoBean.setGender(bean.getGender());
            friendsBaseInfoBean.setGoodAt(bean.getGoodAt());
            friendsBaseInfoBean.setHeadIconUrl(bean.getHeadIconUrl());
            friendsBaseInfoBean.setName(bean.getName());
            friendsBaseInfoBean.setNickName(bean.getNickName());
            friendsBaseInfoBean.setOpenId(bean.getOpenId());
            friendsBaseInfoBean.setOrgCode(bean.getOrgCode());
            friendsBaseInfoBean.setOrgName(bean.getOrgName());
            friendsBaseInfoBean.setPhone(bean.getPhone());
            friendsBaseInfoBean.setRole(bean.getRole());
            friendsBaseInfoBean.setSignature(bean.getSignature());
            friendsBaseInfoBean.setUserId(bean.getUserId());
            list.add(friendsBaseInfoBean);
        }
        return list;
    }


    /**
     * 更新自己的信息
     */
    public static void updateSelfIMInfo() {
        SQLManagerAccount manager = SQLManagerAccount.getInstance();
        UserBaseInfoDB mUserBaseInfoDB = manager.getUserBaseInfoDB();
        // Reads the current user's stored profile. If there is no row, nothing is computed or
        // sent.
        UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        if (mUserBaseInfoBean == null) {
            return;
        }
        updateSortName(mUserBaseInfoBean);
        String sortName = mUserBaseInfoBean.getSortName();
        mUserBaseInfoBean.setName(sortName);
        // The computed sort name replaces the stored name locally before the SDK update is sent.
        // The local row changes even if that update later fails.
        mUserBaseInfoDB.saveUserBaseInfo(mUserBaseInfoBean);
        HashMap<String, Object> profileMap = new HashMap<>();
        // The nick is always the sort name, and the image is sent only when a head icon URL
        // exists. The add-friend setting is always set to require confirmation.
        profileMap.put("Tag_Profile_IM_Nick", sortName);
        if (!StringUtil.StringisEmpty(mUserBaseInfoBean.getHeadIconUrl())) {
            profileMap.put("Tag_Profile_IM_Image", mUserBaseInfoBean.getHeadIconUrl());
        }
        profileMap.put("Tag_Profile_IM_AllowType", "AllowType_Type_NeedConfirm");
        TIMFriendshipManager.getInstance().modifySelfProfile(profileMap, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("updateSelfIMInfo ---- 错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess() {
            }
        });


    }

    /**
     * Chooses the display name: the trimmed name if it is non-empty and differs from the user ID,
     * else the phone if non-empty, else the user ID. For example, name "u7", ID "u7" and phone
     * "555" give "555", while name "Team" and ID "u7" give "Team". Name, phone and ID must be
     * non-null, because each is trimmed first.
     */
    public static void updateSortName(UserBaseInfoBean user) {
        String userName = user.getName().trim();
        String phone = user.getPhone().trim();
        String userId = user.getUserId().trim();
        if (StringUtil.StringisEmpty(userName)) {
            if (StringUtil.StringisEmpty(phone)) {
                user.setSortName(userId);
            } else {
                user.setSortName(phone);
            }
        } else {
            if (userName.equals(userId)) {
                if (StringUtil.StringisEmpty(phone)) {
                    user.setSortName(userId);
                } else {
                    user.setSortName(phone);
                }
            } else {
                user.setSortName(userName);
            }
        }
    }

    /**
     * Wraps one ID in a list for the SDK profile request, so the callback receives a list rather
     * than a single profile.
     */
    public static void getUserById(String userId, TIMValueCallBack<List<TIMUserProfile>> callBack) {
        List<String> users = new ArrayList<>();
        users.add(userId);
        TIMFriendshipManager.getInstance().getUsersProfile(users, true, callBack);
    }

    public static void clearLoginInfo() {
        try {
            // A failure deleting either file is printed, and the rest of the clearing still runs.
            FileTools.deleteFile(FileAccessor.getPatientDataPathName().toString());
            FileTools.deleteFile(FileAccessor.getConsultationPatientDataPathName().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After the files, this clears both account tables, then the patient and user caches, and
        // last the wxsyDoctorData cache entry.
        SQLManagerAccount.getInstance().getUserBaseInfoDB().delete();
        SQLManagerAccount.getInstance().getFriendsBaseInfoDB().delete();
        CachePatientData.clearData();
        CacheUser.clear();
        CacheDataUtil.deleteCacheData("wxsyDoctorData");
    }

    /**
     * Builds friend rows of type "0" from org members. The name doubles as the nickname, goodAt
     * becomes the signature and deptName the department. Every row gets the orgName argument
     * rather than a value per member.
     */
    public static List<FriendsBaseInfoBean> orgUser2Friends(List<OrgFriendBean> userBaseInfos, String orgName) {
        List<FriendsBaseInfoBean> list = new ArrayList<>();
        for (OrgFriendBean bean : userBaseInfos) {
            FriendsBaseInfoBean friendBean = new FriendsBaseInfoBean();
            friendBean.setUserId(bean.getUserId());
            friendBean.setHeadIconUrl(bean.getHeadIconUrl());
            friendBean.setName(bean.getName());
            friendBean.setNickName(bean.getName());
            friendBean.setSignature(bean.getGoodAt());
            friendBean.setOrgCode(bean.getOrgCode());
            friendBean.setDepartmentName(bean.getDeptName());
            friendBean.setOrgName(orgName);
            friendBean.setFriendType("0");
            list.add(friendBean);
        }
        return list;
    }

    /**
     * Parses the request's data as a JSON list of OrgDataInfo. Each entry's orgInfo is itself a
     * JSON string that holds a SelectedHospital.
     */
    private static List<SelectedHospital> getHospitalList(RequestNetDataBean request) {
        List<SelectedHospital> mHospitals = new ArrayList<>();
        String data = request.getData();
        if (!StringUtil.StringisEmpty(data)) {
            List<OrgDataInfo> mDataInfo = null;
            try {
                mDataInfo = new Gson().fromJson(data, new TypeToken<List<OrgDataInfo>>() {
                }.getType());
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            // Empty data or malformed outer JSON gives an empty list, never null.
            if (mDataInfo == null) {
                return mHospitals;
            }
            for (int i = 0; i < mDataInfo.size(); i++) {
                OrgDataInfo dataInfo = mDataInfo.get(i);
                String info = dataInfo.getOrgInfo();
                SelectedHospital hospital = null;
                try {
                    hospital = new Gson().fromJson(info, new TypeToken<SelectedHospital>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                // An entry whose inner JSON is malformed or empty is skipped, and the other
                // entries are kept.
                if (hospital == null) {
                    continue;
                }
                // The entry's data account and token are copied onto the parsed hospital, since
                // the inner JSON is read separately from them.
                hospital.setDataAccount(dataInfo.getDataAccount());
                hospital.setDataToken(dataInfo.getDataToken());
                mHospitals.add(hospital);
            }
        }
        return mHospitals;
    }
}
