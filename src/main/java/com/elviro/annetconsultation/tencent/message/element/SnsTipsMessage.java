/*
 * Reacts to relationship-chain system notices as soon as it is constructed: the constructor treats
 * every element as an SNS system element and, by subtype, records incoming friend requests,
 * handles new friendships or removals, and posts FriendShipEvent values on the EventBus. Subtype 3
 * goes through the pending-request list, while other subtypes go through the change-info list into
 * handleChangeInfo. saveSysMsg stores a system-message row, fetchUserProfile caches profiles
 * asynchronously, and clearUserCache wipes local data for a removed user. Creating an instance
 * therefore writes to local stores and triggers a friend list sync.
 */
package com.elviro.annetconsultation.tencent.message.element;

import com.elviro.annetconsultation.bean.IMSysMsgItem;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.engine.event.FriendShipEvent;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMSNSSystemElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SnsTipsMessage extends BaseMessage2 {

    public SnsTipsMessage(TIMMessage message) {
        mMessage = message;
        if (mMessage == null) {
            return;
        }
        long elementCount = mMessage.getElementCount();
        if (elementCount == 0) {
            return;
        }

        // The friend list sync at the end of the loop body runs once per element, whatever its
        // subtype, so a message with two elements syncs twice.
        for (int i = 0; i < elementCount; i++) {
            TIMSNSSystemElem timsnsSystemElem = (TIMSNSSystemElem) mMessage.getElement(i);
            // The change list is read for every element, but only the non-3 branch uses it.
            List<TIMSNSChangeInfo> timsnsChangeInfoList = timsnsSystemElem.getChangeInfoList();
            // 一对一申请
            if (3 == timsnsSystemElem.getSubType()) {
                List<TIMFriendPendencyInfo> list = timsnsSystemElem.getFriendAddPendencyList();
                // Requests sent by the current user are skipped, so only incoming ones are stored
                // and announced, each posting its own FriendShipEvent(0).
                for (TIMFriendPendencyInfo info : list) {
                    String fromUser = info.getFromUser();
                    if (!UserSession.getUserId().equals(fromUser)) {
                        saveSysMsg(fromUser, timsnsSystemElem);
                        EventBus.getDefault().post(new FriendShipEvent(0));
                        TencentMessageHandler.notifyFriendRequest();
                    }

                }
            } else {
                // Each change info is handled with the message sender, so the self-check in
                // handleChangeInfo compares the sender rather than the changed user.
                for (TIMSNSChangeInfo info : timsnsChangeInfoList) {
                    handleChangeInfo(info, timsnsSystemElem, mMessage.getSender());

                }
            }
            TencentImHelper.syncFriendList();
        }
    }

    /**
     * Deletes the user's stored info, friend rows, contact entry and medical records; blank ids are
     * ignored.
     */
    private void clearUserCache(String userId) {
        if (CommonUtil.isBlank(userId)) {
            return;
        }
        UserInfoManager.getInstance().getUserInfoDao().deleteUser(userId);
        UserInfoManager.getInstance().getFriendCache().delFriend(userId);
        AppManager.getInstance().getContactDao().deleteContact(userId);
        AppManager.getInstance().getMedicalRecordDao().deleteByUserId(userId);
    }

    /**
     * Requests the profile for a single id and, on success, saves each returned profile through
     * the user info DAO; errors are only logged, and blank ids return before any request.
     */
    private void fetchUserProfile(String userId) {
        if (CommonUtil.isBlank(userId)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(userId);
        // 获取用户信息并保存
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onSuccess(List<TIMUserProfile> list) {
                for (TIMUserProfile info : list) {
                    // The SDK nickname is copied into both nickName and name.
                    UserBaseInfoBean item = new UserBaseInfoBean();
                    item.setNickName(info.getNickName());
                    item.setName(info.getNickName());
                    item.setHeadIconUrl(info.getFaceUrl());
                    item.setUserId(info.getIdentifier());
                    item.setSignature(info.getSelfSignature());
                    LogUtils.logMessage("用户信息" + item.toString());
                    UserInfoManager.getInstance().getUserInfoDao().saveUser(item);
                }
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
            }
        });
    }

    /**
     * Subtype 1 with a sender other than the current user notifies, saves a system-message row for
     * the changed user, fetches that user's profile and posts FriendShipEvent(1); subtype 1 sent
     * by the current user does nothing. Subtype 2 clears the changed user's local caches, and any
     * other subtype has no effect.
     */
    private void handleChangeInfo(TIMSNSChangeInfo timsnsChangeInfo, TIMSNSSystemElem timsnsSystemElem, String sendUser) {
        String updateUser = timsnsChangeInfo.getUpdateUser();
        if (1 == timsnsSystemElem.getSubType()) {
            if (!UserSession.getUserId().equals(sendUser)) {
                TencentMessageHandler.notifyFriendRequest();
                LogUtils.logMessage(String.format("%1$s与%2$s成为了好友", updateUser, UserSession.getUserId()));
                saveSysMsg(timsnsChangeInfo.getUpdateUser(), timsnsSystemElem);
                fetchUserProfile(updateUser);
                EventBus.getDefault().post(new FriendShipEvent(1));
            }
        } else if (2 == timsnsSystemElem.getSubType()) {
            LogUtils.logMessage(updateUser + "与你成为了陌生人！！！");
            clearUserCache(updateUser);
        }
    }

    /**
     * Builds an unread system-message row keyed by the given user id, with the subtype as its type
     * string (subtype 3 becomes "3") and the current time in milliseconds as request time.
     */
    private void saveSysMsg(String item, TIMSNSSystemElem timsnsSystemElem) {
        IMSysMsgItem msgItem = new IMSysMsgItem();
        msgItem.setMsgSession(item);
        msgItem.setMsgType(String.valueOf(timsnsSystemElem.getSubType()));
        msgItem.setIsRead("0");
        msgItem.setRequestTime(System.currentTimeMillis());
        AppManager.getInstance().getSysMsgDao().insert(msgItem);
    }

    @Override
    public String getTypeName() {
        return "好友关系链变更消息";
    }
}
