/*
 * Handles a friend relationship notification entirely in its constructor, reading each element as
 * an SNS system element and dispatching on its sub type. Sub type 3 walks the pending add
 * requests. Sub type 1 records the changed user and fetches their profile. Sub type 2 deletes that
 * user's stored profile, messages and recent entry. Results go to local databases, EventBus posts
 * and IMChattingHelper.ShockAndRing, and IMUserInfoHelper.getContacts is called after every
 * element.
 */
package com.elviro.annetconsultation.tencent.im.messageType;

import com.elviro.annetconsultation.bean.IMSysMsgItem;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.engine.event.FriendShipEvent;
import com.elviro.annetconsultation.tencent.IMChattingHelper;
import com.elviro.annetconsultation.tencent.IMUserInfoHelper;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMSNSSystemElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.friendship.TIMFriendPendencyInfo;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 类名：SNSTipMessage.java
 * 类描述：好友关系链通知
 * 类备注：
 */

public class SNSTipMessage extends MessageIMItem {

    public SNSTipMessage(TIMMessage message) {
        mMessage = message;
        if (null == mMessage) {
            return;
        }
        long elementCount = mMessage.getElementCount();
        if (0 == elementCount) {
            return;
        }
        for (int i = 0; i < elementCount; i++) {
            TIMElem elem = mMessage.getElement(i);
            // Every element is cast without a type check, so the message must hold only SNS system
            // elements.
            TIMSNSSystemElem timSnsSystemElem = (TIMSNSSystemElem) elem;
            List<TIMSNSChangeInfo> list = timSnsSystemElem.getChangeInfoList();
            //设置好友，这个消息比较特殊，特殊处理
            if (3 == timSnsSystemElem.getSubType()) {
                List<TIMFriendPendencyInfo> pendencyList = timSnsSystemElem.getFriendAddPendencyList();
                // Requests whose sender equals CacheUser.getUserId() are skipped. Every other
                // requester gets a stored system record, a FriendShipEvent(0) post and a
                // ShockAndRing call.
                for (TIMFriendPendencyInfo info : pendencyList) {
                    String identifier = info.getFromUser();
                    if (!CacheUser.getUserId().equals(identifier)) {
                        saveFriendShipMessage(identifier, timSnsSystemElem);
                        EventBus.getDefault().post(new FriendShipEvent(0));
                        IMChattingHelper.ShockAndRing();
                    }
                }
            } else {
                // Other sub types pass the message sender rather than the change's user, and
                // parseFriendShipInfo uses that sender for its self check.
                for (TIMSNSChangeInfo info : list) {
                    parseFriendShipInfo(info, timSnsSystemElem, mMessage.getSender());

                }
            }
            // Runs once per element, so a message with two elements triggers two calls.
            IMUserInfoHelper.getContacts();
        }
    }

    /**
     * @方法名：parseFriendShipInfo
     * @功能描述：解析好友关系链消息
     */
    private void parseFriendShipInfo(TIMSNSChangeInfo info, TIMSNSSystemElem snsSystemElem, String identifier) {
        String updateUser = info.getUpdateUser();
        //增加好友消息
        if (1 == snsSystemElem.getSubType()) {
            // The self check compares against the message sender; the stored record and the
            // profile fetch use the change's updateUser instead.
            if (!CacheUser.getUserId().equals(identifier)) {
                //收到消息更新好友列表、存储好友列表
                IMChattingHelper.ShockAndRing();
                LogUtil.info(String.format("%1$s与%2$s成为了好友", updateUser, CacheUser.getUserId()));
                saveFriendShipMessage(info.getUpdateUser(), snsSystemElem);
                getFriendsByUserId(updateUser);
                EventBus.getDefault().post(new FriendShipEvent(1));
            }
        } else if (2 == snsSystemElem.getSubType()) {
            //删除好友消息
            LogUtil.info(updateUser + "与你成为了陌生人！！！");
            // Deletion runs whoever the sender is, and sub types other than 1 and 2 are ignored.
            deleteFriendInfo(updateUser);
        }
    }

    /**
     * @方法名：saveFriendShipMessage
     * @功能描述：保存加好友通知消息
     */
    private void saveFriendShipMessage(String identifier, TIMSNSSystemElem snsSystemElem) {
        // The saved record keys on the given user and stores the sub type as text. It starts with
        // isRead "0" and is stamped with the device time in milliseconds, not the message
        // timestamp.
        IMSysMsgItem msgItem = new IMSysMsgItem();
        //需要处理请求的用户Id
        msgItem.setMsgSession(identifier);
        //事件类型
        msgItem.setMsgType(String.valueOf(snsSystemElem.getSubType()));
        //请求处理状态，默认是未读状态
        msgItem.setIsRead("0");
        //接受请求的时间
        msgItem.setRequestTime(System.currentTimeMillis());
        SQLManager.getInstance().getIMSysMsgDB().saveSysMsg(msgItem);
    }

    /**
     * @方法名：deleteFriendInfo
     * @功能描述：关系链解除，删除好友各种信息
     */
    private void deleteFriendInfo(String identifer) {
        // An empty id returns before any delete, so no table is touched.
        if (StringUtil.StringisEmpty(identifer)) {
            return;
        }
        // Removes the user from SQLManagerAccount's base-info table first, then the messages and
        // recent entry held by SQLManager.
        SQLManagerAccount.getInstance().getUserBaseInfoDB().deleteUserById(identifer);
        //删除消息、最近联系人
        SQLManager.getInstance().getMessageDB().delMessage(identifer);
        SQLManager.getInstance().getRecentDB().delRecent(identifer);
    }

    /**
     * @方法名：getFriendsByUserId
     * @功能描述：获取新添加的好友的信息
     */
    private void getFriendsByUserId(String identifier) {
        if (StringUtil.StringisEmpty(identifier)) {
            return;
        }
        List<String> list = new ArrayList<>();
        list.add(identifier);
        // The profile request is asynchronous. On success each returned profile is saved, with its
        // nickname used for both nickName and name; on failure only the error code and text are
        // logged.
        TIMFriendshipManager.getInstance().getUsersProfile(list, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int i, String s) {
                LogUtil.info("错误码 = " + i + "描述 = " + s);
            }
            @Override
            public void onSuccess(List<TIMUserProfile> timUserProfiles) {
                for (TIMUserProfile profile : timUserProfiles) {
                    UserBaseInfoBean userBaseInfoBean = new UserBaseInfoBean();
                    userBaseInfoBean.setNickName(profile.getNickName());
                    userBaseInfoBean.setName(profile.getNickName());
                    userBaseInfoBean.setHeadIconUrl(profile.getFaceUrl());
                    userBaseInfoBean.setUserId(profile.getIdentifier());
                    userBaseInfoBean.setSignature(profile.getSelfSignature());
                    LogUtil.info("用户信息" + userBaseInfoBean.toString());
                    SQLManagerAccount.getInstance().getUserBaseInfoDB().saveUserBaseInfo(userBaseInfoBean);
                }
            }
        });
    }


    @Override
    public String getSummary() {
        return "好友关系链变更消息";
    }

    @Override
    public void save() {

    }

}
