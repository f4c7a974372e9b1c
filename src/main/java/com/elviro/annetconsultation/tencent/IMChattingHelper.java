/*
 * Receives IM SDK message batches, sorts each message by conversation and element type, turns it
 * into a MessageItem saved in the local message database, and posts a MessageItemEvent so screens
 * refresh. Conversations whose peer starts with "ZS1_" skip this path and go to
 * ConsultingRoomMsgManage and ReceiveMessageCallBackManager instead. Custom payloads can also open
 * call windows, consultation invitation screens and alert dialogs, and messages from the push
 * account are parsed as XML into the push and authorization tables. Outgoing sends go through
 * sendTimMessage, which reports send status through the static OnMessageReportCallback. The single
 * instance shares the notification flag, the ring throttle and the last batch id across all these
 * paths.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.AlertSoundPlayer;
import com.elviro.annetconsultation.R;
import com.elviro.annetconsultation.activity.ConsultationInvitationActivity;
import com.elviro.annetconsultation.activity.netservicesettings.NetServiceSettingsActivity;
import com.elviro.annetconsultation.activity.networkfault.NetworkFaultActivity;
import com.elviro.annetconsultation.av.activity.CallInVedioLodingWindows;
import com.elviro.annetconsultation.bean.AnnetPushBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.FriendsBaseInfoBean;
import com.elviro.annetconsultation.bean.Group;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.bean.PushBaseBean;
import com.elviro.annetconsultation.bean.RecentItem;
import com.elviro.annetconsultation.bean.SystemMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.chat.AvRoomParams;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorServeTimeSetting;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.FriendsBaseInfoDB;
import com.elviro.annetconsultation.db.GroupDB;
import com.elviro.annetconsultation.db.IMPCAuthorizeMsgDB;
import com.elviro.annetconsultation.db.IMPushMsgDB;
import com.elviro.annetconsultation.db.IMSysMsgDB;
import com.elviro.annetconsultation.db.MessageDB;
import com.elviro.annetconsultation.db.RecentDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.engine.ChatViewEngine;
import com.elviro.annetconsultation.engine.ConsultationEngine;
import com.elviro.annetconsultation.engine.ReferralEngine;
import com.elviro.annetconsultation.engine.event.CaptureScreenMessageEvent;
import com.elviro.annetconsultation.engine.event.MessageItemEvent;
import com.elviro.annetconsultation.engine.event.OfflineMsgEvent;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tencent.consultation.ConsultingMessage;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage.MessageType;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage.VideoChatMessageType;
import com.elviro.annetconsultation.tencent.consultation.ReceiveMessageCallBackManager;
import com.elviro.annetconsultation.tencent.im.IMMsgHelper;
import com.elviro.annetconsultation.tencent.im.MessageFactory;
import com.elviro.annetconsultation.tencent.im.messageType.CustomMessage;
import com.elviro.annetconsultation.tencent.im.messageType.FileMessage;
import com.elviro.annetconsultation.tencent.im.messageType.ImageMessage;
import com.elviro.annetconsultation.tencent.im.messageType.MessageIMItem;
import com.elviro.annetconsultation.tencent.im.messageType.TextMessage;
import com.elviro.annetconsultation.tencent.im.messageType.VideoMessage;
import com.elviro.annetconsultation.tencent.im.messageType.VoiceMessage;
import com.elviro.annetconsultation.tencent.media.FileUtil;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.annetconsultation.tools.SharedPreferencesTools;
import com.elviro.annetconsultation.tools.ViewTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;
import com.elviro.annetconsultation.utils.ToastUtil;
import com.elviro.annetconsultation.utils.XmlUtil;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMGroupTipsElem;
import com.tencent.imsdk.TIMImage;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMImageType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;
import com.tencent.imsdk.ext.group.TIMGroupDetailInfoResult;
import com.tencent.imsdk.friendship.FriendshipNativeManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Among the listener callbacks only onNewMessages does any work; both refresh callbacks are empty.
 */
public class IMChattingHelper implements TIMMessageListener, TIMRefreshListener {

    /**
     * Created lazily by getInstance and set back to null by clear, so the next getInstance builds
     * a fresh helper and registers it with EventBus again.
     */
    private static IMChattingHelper sInstance;
    /**
     * Wall-clock millis of the last ring or vibration; ShockAndRing stays silent until more than
     * 5000 ms have passed since this value, and only an alert that actually fires moves it.
     */
    private static long shockTime = 0L;
    /**
     * Reset to true at the start of each online batch in onNewMessages; getPushMsg sets it false
     * for duplicate, DELETE, UPDATE or non-ADD pushes so that parseMsgList and showNotification
     * skip the alert for the rest of that batch.
     */
    private static boolean notification = true;
    /**
     * Four worker threads used only for offline batches from onMessageEvent, so parsing and saving
     * run off the main thread; online batches are parsed on whatever thread calls onNewMessages.
     */
    private static final ExecutorService saveMsgThread = Executors.newFixedThreadPool(4);
    /**
     * Static, so one listener serves every instance; the send paths only write the send status to
     * the database when this is non-null.
     */
    private static OnMessageReportCallback mOnMessageReportCallback;
    private MessageDB mMsgDB;
    private RecentDB mRecentDB;
    private GroupDB mGroupDB;
    private IMSysMsgDB mSysMsgDB;
    private UserBaseInfoDB mUserBaseInfoDB;
    private FriendsBaseInfoDB mFriendsBaseInfoDB;
    private final Context mContext;
    /**
     * Message id of the effective message of the previous online batch; it starts as a fixed
     * placeholder string, so the first batch is saved unless its effective id happens to equal
     * that text.
     */
    private String lastMsgId = "msgId";
    /**
     * Millis when the last consultation call invitation triggered a lookup; further invitations
     * arriving within 3000 ms of it are dropped.
     */
    private long mFirstConsultationTime = 0;

    /**
     * Uses the application object as context, which is why every startActivity call in this class
     * adds FLAG_ACTIVITY_NEW_TASK, as Android requires when starting an activity from a
     * non-activity context.
     */
    private IMChattingHelper() {
        mContext = CCPApplication.getInstance();
        initData();
    }

    /**
     * Creates the instance and registers it with EventBus only when none exists; clear undoes both
     * steps, so a later call repeats them on a new object.
     */
    public static IMChattingHelper getInstance() {
        if (sInstance == null) {
            sInstance = new IMChattingHelper();
            registerEventBus();
        }
        return sInstance;
    }

    /**
     * Fetches each database handle only when its field is null, so it is cheap to call repeatedly;
     * onNewMessages and the offline worker call it before parsing because clear sets the message,
     * recent and group handles to null.
     */
    private void initData() {
        SQLManager db = SQLManager.getInstance();
        SQLManagerAccount ac_manager = SQLManagerAccount.getInstance();
        if (mMsgDB == null) {
            mMsgDB = db.getMessageDB();
        }
        if (mRecentDB == null) {
            mRecentDB = db.getRecentDB();
        }
        if (mGroupDB == null) {
            mGroupDB = db.getGroupDB();
        }
        if (mSysMsgDB == null) {
            mSysMsgDB = db.getIMSysMsgDB();
        }
        if (mUserBaseInfoDB == null) {
            mUserBaseInfoDB = ac_manager.getUserBaseInfoDB();
        }
        if (mFriendsBaseInfoDB == null) {
            mFriendsBaseInfoDB = ac_manager.getFriendsBaseInfoDB();
        }
    }

    /**
     * 通知界面更新消息
     *
     * @param item 消息
     */
    private void updateUI(MessageItem item) {
        // Null items are ignored; the event is posted on the caller's thread and each subscriber's
        // own thread mode decides where it is handled.
        if (item != null) {
            EventBus.getDefault().post(new MessageItemEvent(item));
        }
    }

    /**
     * 应用在后台时发送通知
     *
     * @param timMsg 收到的消息
     */
    private void showNotification(TIMMessage timMsg) {
        // A system notification is built only while the app is in the background, and never for
        // messages the current user sent or that MessageFactory cannot wrap.
        if (!Foreground.getInstance().isAppOnForeground()) {
            MessageIMItem imMessage = MessageFactory.getMessage(timMsg);
            if (imMessage == null) {
                return;
            }
            if (imMessage.isSelf()) {
                return;
            }
            String senderId = timMsg.getSender();
            String sender = "";
            String msgContent = "";
            String sessionId = "";

            TIMConversation timConversation = timMsg.getConversation();
            // For one-to-one chats the title is the sender's stored name; without a stored record
            // the title stays empty and the final check suppresses the notification.
            if (TIMConversationType.C2C == timConversation.getType()) {
                //接收消息
                UserBaseInfoBean userBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
                String friendName = userBaseInfoBean == null ? null : userBaseInfoBean.getName();
                if (!StringUtil.StringisEmpty(friendName)) {
                    sender = friendName;
                }
            } else if (TIMConversationType.Group == timConversation.getType()) {
                //发送者资料
                TIMUserProfile my = FriendshipNativeManager.nativeQueryUserProfile(timMsg.getSender());
                // For groups the title is the group name, the session id is the group id, and the
                // body is prefixed with the sender's nickname and a full-width colon, giving for
                // example the nickname, then the colon, then the summary.
                sessionId = timConversation.getPeer();
                String groupName = mGroupDB.getGroupName(sessionId);
                if (!StringUtil.StringisEmpty(groupName)) {
                    sender = groupName;
                }
                if (my != null && !StringUtil.StringisEmpty(my.getNickName())) {
                    msgContent = my.getNickName() + "\uff1a";
                }
            }

            // Standard chat element types use the summary text that the message wrapper provides.
            if (imMessage instanceof TextMessage
                    || imMessage instanceof ImageMessage
                    || imMessage instanceof VoiceMessage
                    || imMessage instanceof VideoMessage
                    || imMessage instanceof FileMessage) {
                String summary = imMessage.getSummary();
                msgContent = msgContent + summary;
            } else if (imMessage instanceof CustomMessage) {
                // Messages from the push account get a fixed title and body, but only while
                // notification is still true; onNewMessages parses push messages before
                // saveImMessage runs, so getPushMsg may already have cleared it for a duplicate.
                if (StringUtil.getResourcesStr(R.string.annet_push_id).equals(senderId)) {
                    if (notification) {
                        sender = "推送消息";
                        msgContent = "您有一条新的推送消息";
                    }
                } else {
                    // These codes come from judgeMsgType and equal the type code each parser
                    // stores in its MessageItem, for example 4 for ShareRecord and 8 for the web
                    // message; code 9, the call signals, empties the body, and an unrecognised
                    // payload keeps a body only if its data contains "TransConsultation".
                    int msgType = judgeMsgType(timMsg);
                    if (7 == msgType) {
                        msgContent = msgContent + "会诊通知消息";
                    } else if (4 == msgType) {
                        msgContent = msgContent + "病历消息";
                    } else if (8 == msgType) {
                        msgContent = msgContent + "网页消息";
                    } else if (6 == msgType) {
                        msgContent = msgContent + "病历消息";
                    } else if (9 == msgType) {
                        msgContent = "";
                    } else {
                        String descMsg = ((CustomMessage) imMessage).getFirstElemDesc();
                        String dataMsg = ((CustomMessage) imMessage).getFirstElemData();

                        if (dataMsg.contains("TransConsultation")) {
                            msgContent = msgContent + descMsg;
                        } else {
                            msgContent = "";
                        }
                    }
                }
            }
            // Both title and body must be non-empty to notify; one-to-one messages pass an empty
            // session id while group messages pass the group id.
            if (!StringUtil.StringisEmpty(sender) && !StringUtil.StringisEmpty(msgContent)) {
                ViewTools.showMsgNotification(CCPApplication.getInstance(), sessionId, sender, msgContent, 0);
            }
        }
    }

    /**
     * 震动和铃声
     */
    public static void ShockAndRing() {
        // The do-not-disturb window is checked before the throttle and the user's sound and
        // vibration options.
        if (!isShockAndRingNetHospital()) {
            return;
        }
        long time = System.currentTimeMillis();
        // Throttle example: calls at 0 ms and at 6000 ms both alert because 6000 - 0 > 5000, while
        // a call at 3000 ms is only logged and does not move shockTime.
        if (time - shockTime > 5000) {
            shockTime = System.currentTimeMillis();
            // Sound and vibration are separate user options stored in the chatMsgOption
            // preferences, and both default to on when never set.
            SharedPreferences sharedPre = SharedPreferencesTools.getSharedPre(CCPApplication.getInstance(), "chatMsgOption");
            if (sharedPre.getBoolean("sound", true)) {
                AlertSoundPlayer.getInstance().playOffice();
            }
            if (sharedPre.getBoolean("shake", true)) {
                Vibrator vibrator = CCPApplication.getInstance().getVibrator();
                // The pattern waits 100 ms and then vibrates for 400 ms; a repeat index of -1
                // plays it once.
                long[] pattern = {100, 400};
                vibrator.vibrate(pattern, -1);
            }
        } else {
            LogUtil.info("5秒钟之内有响铃，不重复响铃parseMsgList");
        }
    }

    /**
     * 解析和保存消息
     *
     * @param tmpMsgs   TIM消息
     * @param isOffline 是否是离线消息
     */
    private void saveImMessage(List<TIMMessage> tmpMsgs, boolean isOffline) {
        // Messages whose peer starts with "ZS1_" are collected and handed to the consulting-room
        // manager after the loop, so they skip notification, duplicate checks and the parsers
        // here.
        List<TIMMessage> zixingMessage = new ArrayList<>();//专属人员的诊室消息，单独处理
        for (TIMMessage msg : tmpMsgs) {
            if (msg.getConversation().getPeer().startsWith("ZS1_")) {
                zixingMessage.add(msg);
            } else {
                // The notification step runs before the element-count and duplicate checks below,
                // so it is not affected by them.
                showNotification(msg);
                if (msg.getElementCount() == 0) {
                    continue;
                }
                //消息已保存过则跳过
                String msgId = msg.getMsgId();
                // Messages whose SDK message id is already in the message table are skipped, so a
                // redelivered message is not parsed a second time once it has been saved.
                boolean result = mMsgDB.isExistMessage(msgId);
                if (result) {
                    continue;
                }
                // Starts a profile lookup for the sender before parsing, since several parsers
                // read the sender from the local user tables.
                IMUserInfoHelper.searchUserById(msg.getSender());
                TIMElem elem = msg.getElement(0);
                TIMElemType type = elem.getType();
                if (type == TIMElemType.Custom) {
                    TIMCustomElem customElem = (TIMCustomElem) elem;
                    try {
                        // The custom element's bytes are decoded as UTF-8; if they parse as a
                        // NetCustomMsg with a non-empty type, that type picks the handler,
                        // otherwise the raw text itself is matched. A JSON payload whose type is
                        // MedicalRecord goes to parseMedicalRecord with the bean, while the raw
                        // text ANNET_WECHAT_CLOUDIMAGE matches directly with customBean left null.
                        String descMsg = new String(customElem.getData(), StandardCharsets.UTF_8);
                        NetCustomMsg customBean = null;
                        try {
                            customBean = JsonUtil.json2Bean(descMsg, NetCustomMsg.class);
                            if (customBean != null) {
                                String type1 = customBean.getType();
                                if (!StringUtil.StringisEmpty(type1)) {
                                    descMsg = type1;
                                }
                            }
                        } catch (Exception e) {
                            //不是json格式，按原始数据处理
                        }
                        // Handlers that take the bean return early when it is null, so for
                        // raw-text payloads only parseWebInfoMsg, parseConsultationScreenshot,
                        // parseSystemNoticeMsg and the default parseConsultationPush do any work.
                        switch (descMsg) {
                            case "ConsulatationCustomMsg":
                                parseConsultationMsg(msg, customBean);
                                break;
                            case "ANNET_WECHAT_CLOUDIMAGE":
                                parseWebInfoMsg(msg);
                                break;
                            case "MedicalRecord":
                                parseMedicalRecord(msg, customBean);
                                break;
                            case "ShareRecord":
                                parseShareRecordMsg(msg, customBean);
                                break;
                            case "CustomRecord":
                                parseCustomRecordMsg(msg, customBean);
                                break;
                            case "ConsultationScreenshot":
                                parseConsultationScreenshot(msg);
                                break;
                            case "ConsultationSignedMessage":
                                parseConsultationSignedMessage(msg, customBean);
                                break;
                            case "MDTConsultationNotification":
                                parseMDTConsultationNotification(msg, customBean);
                                break;
                            case "ConsultationVideoOrAudio":
                            case "TencentVideoOrAudio":
                            case "RefuseTencentVideoOrAudio":
                            case "HangUpTencentVideoOrAudio":
                                parseAVMsg(msg, customBean);
                                break;
                            case "MedicalConsult":
                                parseMedicalConsultMsg(msg, customBean);
                                break;
                            case "ConsultationDateClock":
                                parseAppointmentTimeMsg(msg, customBean);
                                break;
                            case "SystemNotification":
                                parseSystemNoticeMsg(msg);
                                break;
                            // Unmatched types are treated as consultation or referral notices that
                            // open invitation screens, so they are handled only for online batches
                            // and skipped for offline ones.
                            default:
                                if (!isOffline) {
                                    parseConsultationPush(msg, customBean);
                                }
                                break;
                        }
                    } catch (Exception e) {
                        // A parse failure is logged and affects only this message; the loop
                        // continues with the next one.
                        LogUtil.info("解析消息出错" + e);
                    }
                } else {
                    parseChatMsg(msg);
                }
            }
        }
        //最后播放铃声
        if (!isOffline) {
            // Whether to ring is decided once per batch, from its first message, and only for
            // online delivery.
            parseMsgList(tmpMsgs);
        }

        // Consulting-room messages are parsed together, each one's voice file is queued for
        // download, and then listeners receive the whole parsed list at once.
        if (zixingMessage.size() > 0) {
            List<ConsultingMessage> consultingMessages = ConsultingRoomMsgManage.parseMessage(zixingMessage);
            for (ConsultingMessage msg : consultingMessages) {
                ConsultingRoomMsgManage.autoDownLoadVoice(msg);
            }
            ReceiveMessageCallBackManager.getInstance().onNewMessages(consultingMessages);
        }
    }

    /**
     * Reads the SystemMessage JSON from the second element's data; nothing is saved when the
     * wrapper or the JSON cannot be built.
     */
    private void parseSystemNoticeMsg(TIMMessage msg) {
        CustomMessage customMessage = (CustomMessage) MessageFactory.getMessage(msg);
        if (customMessage == null) {
            return;
        }
        String recordMsg = customMessage.getSecondElemData();
        SystemMessage systemMessage = JsonUtil.json2Bean(recordMsg, SystemMessage.class);
        if (systemMessage == null) {
            return;
        }
        // The historical time shown for the notice is the local receipt time, while the saved
        // item's date uses the server timestamp.
        systemMessage.setHistoricalTime(TimeUtil.getChatTime(System.currentTimeMillis()));
        //无扩展信息时弹窗提示
        noticeSystemMessage(systemMessage);
        // The dialog is raised before saving. Server timestamps are in seconds and MessageItem
        // dates in millis, so a timestamp of 1500 s is stored as 1500000 ms; every parser uses
        // this conversion.
        long timeStamp = msg.timestamp() * 1000;
        String sessionId = msg.getConversation().getPeer();
        String msgName = StringUtil.getResourcesStr(R.string.system_notice_msg_type);
        String msgContent = "SystemNotification";
        MessageItem item = new MessageItem(13, timeStamp, msgName,
                msgContent, true, 1, sessionId, 0);
        item.setMsgId(msg.getMsgId());
        item.setMsgName(msgName);
        item.setIdentify(sessionId);
        item.setIsSuccessSend(2);
        item.setRecordMessage(recordMsg);
        mMsgDB.saveMsg(item);
        updateUI(item);
    }

    /**
     * Opens NetworkFaultActivity with the notice only when it has no extension; notices with an
     * extension are only logged, and a failure to start the activity is logged and swallowed.
     */
    private void noticeSystemMessage(SystemMessage systemMessage) {
        if (systemMessage == null) {
            return;
        }
        LogUtil.info(systemMessage.toString());
        String extension = systemMessage.getExtension();
        if (StringUtil.StringisEmpty(extension)) {
            try {
                Intent intent = new Intent(mContext, NetworkFaultActivity.class);
                intent.putExtra("systemMessage", systemMessage);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtil.info(ex);
            }
        } else {
            LogUtil.info("有扩展信息，不做弹窗处理：" + extension);
        }
    }

    /**
     * Shares its two-path shape with parseMedicalConsultMsg, parseCustomRecordMsg and
     * parseShareRecordMsg: one-to-one messages are saved at once from local user info, while group
     * messages are saved only inside the success callback of a group-detail request.
     */
    private void parseAppointmentTimeMsg(TIMMessage msg, NetCustomMsg customBean) {
        if (customBean == null) {
            return;
        }
        TIMConversationType timConversationType = msg.getConversation().getType();
        String recordMsg = customBean.getContent();
        long timeStamp = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String sessionId = msg.getConversation().getPeer();
            String senderId = msg.getSender();

            //查询发送人的基本信息 此处有可能无法查询到好友信息
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            // Without a local record for the sender the message is dropped and never saved.
            if (mUserBaseInfoBean == null) {
                LogUtil.info("mUserBaseInfoBean == null");
                return;
            }
            String msgName = mUserBaseInfoBean.getName();
            String msgContent = mUserBaseInfoBean.getHeadIconUrl();
            //保存发送人信息
            IMUserInfoHelper.saveUserInfo(msg);
            // Only this parser and parseMedicalConsultMsg store the sender's profile on the
            // one-to-one path; the record parsers skip that step.
            String msgNote = StringUtil.getResourcesStr(R.string.appointment_time_msg_type);
            MessageItem item = new MessageItem(12, timeStamp, msgNote,
                    msgContent, true, 1, sessionId, 0);
            item.setMsgId(msg.getMsgId());
            item.setMsgName(msgName);
            item.setIdentify(senderId);
            item.setIsSuccessSend(2);
            item.setRecordMessage(recordMsg);
            mMsgDB.saveMsg(item);
            updateUI(item);
        } else if (TIMConversationType.Group == timConversationType) {
            // Nothing is saved until the group-detail request succeeds; on error the message is
            // only logged, and because saveImMessage checked for duplicates before this point a
            // later redelivery would be parsed again.
            IMUserInfoHelper.saveGroupDetailInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code列表请参见错误码表
                    LogUtil.info("错误码 = " + errCode + "描述 = " + errMsg);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> polltest) {
                    // Group details are written before the item is built; chatType comes from
                    // StringUtil.getConversationById on the session id instead of getChatType, so
                    // it does not depend on the cached group name.
                    mGroupDB.saveTimGroups(new ArrayList<>(polltest));
                    long timeStamp = msg.timestamp() * 1000;
                    String sessionId = msg.getConversation().getPeer();
                    Group group = mGroupDB.getGroup(sessionId);
                    String senderId = msg.getSender();
                    String msgName = "";
                    String msgContent = "";
                    int chatType = StringUtil.getConversationById(sessionId);
                    TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    if (user != null) {
                        msgName = user.getNickName();
                        msgContent = user.getFaceUrl();
                    }
                    // Record-discussion groups replace the nickname with the sender's group name
                    // card when one is set.
                    msgName = setGroupNameCard(chatType, msgName, msg);
                    String msgNote = StringUtil.getResourcesStr(R.string.appointment_time_msg_type);
                    MessageItem item = new MessageItem(12, timeStamp, msgNote,
                            msgContent, true, 1, sessionId, chatType);
                    item.setMsgId(msg.getMsgId());
                    item.setGroup_id(sessionId);
                    item.setMsgName(msgName);
                    item.setIdentify(senderId);
                    item.setIsSuccessSend(2);
                    item.setRecordMessage(recordMsg);
                    mMsgDB.saveMsg(item);
                    updateUI(item);
                }
            });
        }
    }

    /**
     * Stores MedicalConsult payloads as item code 11, the same code judgeMsgType returns for that
     * type, keeping the payload content as the record message.
     */
    private void parseMedicalConsultMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        if (netCustomMsg == null) {
            return;
        }
        TIMConversationType timConversationType = msg.getConversation().getType();
        String recordMsg = netCustomMsg.getContent();
        long timeStamp = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String sessionId = msg.getConversation().getPeer();
            String senderId = msg.getSender();

            //查询发送人的基本信息 此处有可能无法查询到好友信息
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            if (mUserBaseInfoBean == null) {
                LogUtil.info("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String msgName = mUserBaseInfoBean.getName();
            String msgContent = mUserBaseInfoBean.getHeadIconUrl();
            //保存发送人信息
            IMUserInfoHelper.saveUserInfo(msg);
            String msgNote = StringUtil.getResourcesStr(R.string.medical_consult_msg_type);
            MessageItem item = new MessageItem(11, timeStamp, msgNote,
                    msgContent, true, 1, sessionId, 0);
            item.setMsgId(msg.getMsgId());
            item.setMsgName(msgName);
            item.setIdentify(senderId);
            item.setIsSuccessSend(2);
            item.setRecordMessage(recordMsg);
            mMsgDB.saveMsg(item);
            updateUI(item);
        } else if (TIMConversationType.Group == timConversationType) {
            IMUserInfoHelper.saveGroupDetailInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code列表请参见错误码表
                    LogUtil.info("错误码 = " + errCode + "描述 = " + errMsg);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> polltest) {
                    mGroupDB.saveTimGroups(new ArrayList<>(polltest));
                    long timeStamp = msg.timestamp() * 1000;
                    String sessionId = msg.getConversation().getPeer();
                    Group group = mGroupDB.getGroup(sessionId);
                    String senderId = msg.getSender();
                    String msgName = "";
                    String msgContent = "";
                    int chatType = StringUtil.getConversationById(sessionId);
                    TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    if (user != null) {
                        msgName = user.getNickName();
                        msgContent = user.getFaceUrl();
                    }
                    msgName = setGroupNameCard(chatType, msgName, msg);
                    String msgNote = StringUtil.getResourcesStr(R.string.medical_consult_msg_type);
                    MessageItem item = new MessageItem(11, timeStamp, msgNote,
                            msgContent, true, 1, sessionId, chatType);
                    item.setMsgId(msg.getMsgId());
                    item.setGroup_id(sessionId);
                    item.setMsgName(msgName);
                    item.setIdentify(senderId);
                    item.setIsSuccessSend(2);
                    item.setRecordMessage(recordMsg);
                    mMsgDB.saveMsg(item);
                    updateUI(item);
                }
            });
        }
    }

    //判断是否要播放铃声
    private void parseMsgList(List<TIMMessage> list) {
        // Only the first message of the batch decides whether to alert; group-creation invitations
        // and TencentVideoOrAudio call signals stay silent even if later messages in the batch are
        // ordinary chat.
        if (list != null && list.size() >= 1) {
            TIMMessage message = list.get(0);
            MessageIMItem item = MessageFactory.getMessage(message);
            if (item instanceof TextMessage || item instanceof ImageMessage || item instanceof VoiceMessage || item instanceof VideoMessage || item instanceof FileMessage || item instanceof CustomMessage) {
                if (item instanceof CustomMessage) {
                    String type = ((CustomMessage) item).getFirstElemData();
                    if (type != null && "FirstCreateGroupMsg".equals(type)) {
                        LogUtil.info("被邀请进入普通群，不做响铃操作");
                        return;
                    }

                    if (type != null && "TencentVideoOrAudio".equals(type)) {
                        LogUtil.info("音视频消息，不做响铃操作");
                        return;
                    }
                }
                // notification may have been cleared earlier in this batch by getPushMsg, which
                // silences the ring for the whole batch.
                if (notification) {
                    ShockAndRing();
                }
            }
        } else {
            LogUtil.info("parseMsgList ---- list == null || list.size() < 1");
        }
    }

    /**
     * 解析病历消息
     */
    private void parseCustomRecordMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saves CustomRecord payloads as item code 6, the code parseMedicalRecord also uses, but
        // keeps the raw content as the record message without splitting out id, title or fee.
        if (netCustomMsg == null) {
            return;
        }
        TIMConversationType timConversationType = msg.getConversation().getType();
        String recordMsg = netCustomMsg.getContent();
        long timeStamp = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String sessionId = msg.getConversation().getPeer();
            String senderId = msg.getSender();

            //查询发送人的基本信息 此处有可能无法查询到好友信息
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            if (mUserBaseInfoBean == null) {
                LogUtil.info("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String msgName = mUserBaseInfoBean.getName();
            String msgContent = mUserBaseInfoBean.getHeadIconUrl();
            String msgNote = StringUtil.getResourcesStr(R.string.emr_msg_type);
            MessageItem item = new MessageItem(6, timeStamp, msgNote,
                    msgContent, true, 1, sessionId, 0);
            item.setMsgId(msg.getMsgId());
            item.setMsgName(msgName);
            item.setIdentify(senderId);
            item.setIsSuccessSend(2);
            item.setRecordMessage(recordMsg);
            mMsgDB.saveMsg(item);
            updateUI(item);
        } else if (TIMConversationType.Group == timConversationType) {
            IMUserInfoHelper.saveGroupDetailInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code列表请参见错误码表
                    LogUtil.info("错误码 = " + errCode + "描述 = " + errMsg);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> polltest) {
                    mGroupDB.saveTimGroups(new ArrayList<>(polltest));
                    long timeStamp = msg.timestamp() * 1000;
                    String sessionId = msg.getConversation().getPeer();
                    Group group = mGroupDB.getGroup(sessionId);
                    String senderId = msg.getSender();
                    String msgName = "";
                    String msgContent = "";
                    int chatType = StringUtil.getConversationById(sessionId);
                    TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    if (user != null) {
                        msgName = user.getNickName();
                        msgContent = user.getFaceUrl();
                    }
                    msgName = setGroupNameCard(chatType, msgName, msg);
                    String msgNote = StringUtil.getResourcesStr(R.string.emr_msg_type);
                    MessageItem item = new MessageItem(6, timeStamp, msgNote,
                            msgContent, true, 1, sessionId, chatType);
                    item.setMsgId(msg.getMsgId());
                    item.setGroup_id(sessionId);
                    item.setMsgName(msgName);
                    item.setIdentify(senderId);
                    item.setIsSuccessSend(2);
                    item.setRecordMessage(recordMsg);
                    mMsgDB.saveMsg(item);
                    updateUI(item);
                }
            });
        }
    }

    //        网页消息
    private void parseWebInfoMsg(TIMMessage msg) {
        // Takes the page data from the second element. The friend record is looked up by the
        // conversation peer, so it resolves only for one-to-one chats, and the saved item is
        // always marked as chat type 0.
        IMUserInfoHelper.saveUserInfo(msg);
        TIMElem elem;
        elem = msg.getElement(1);
        TIMCustomElem customElem = (TIMCustomElem) elem;
        String descMsg = "";
        try {
            descMsg = new String(customElem.getData(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //接收消息
        String sessionId = msg.getConversation().getPeer();
        // A missing friend record drops the message without saving it.
        FriendsBaseInfoBean friendsBaseInfoBean = mFriendsBaseInfoDB.getUserBaseInfoByUserId(sessionId);
        if (friendsBaseInfoBean == null) {
            return;
        }
        String msgName = friendsBaseInfoBean.getName();
        String msgContent = friendsBaseInfoBean.getHeadIconUrl();
        long timeStamp = msg.timestamp() * 1000;
        //将消息保存到消息数据库
        MessageItem item = new MessageItem();
        item.setSessionId(msg.getConversation().getPeer());
        item.setIdentify(msg.getConversation().getPeer());
        item.setMsgType(8);
        item.setDate(timeStamp);
        item.setChatType(0);
        item.setIsSuccessSend(2);
        item.setIsNew(1);
        item.setMessage(descMsg);
        item.setMsgName(msgName);
        item.setHeadIconUrl(msgContent);
        item.setMsgId(msg.getMsgId());

        mMsgDB.saveMsg(item);
        //更新界面
        updateUI(item);
    }


    /**
     * Stores ShareRecord payloads as item code 4, matching judgeMsgType, with the content as the
     * shared record text.
     */
    private void parseShareRecordMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        if (netCustomMsg == null) {
            return;
        }
        //接收消息
        TIMConversationType timConversationType = msg.getConversation().getType();
        String shareRecord = netCustomMsg.getContent();
        long timeStamp = msg.timestamp() * 1000;

        if (TIMConversationType.C2C == timConversationType) {
            String sessionId = msg.getConversation().getPeer();
            String senderId = msg.getSender();

            //查询发送人的基本信息 此处有可能无法查询到好友信息
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            if (mUserBaseInfoBean == null) {
                LogUtil.info("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String msgName = mUserBaseInfoBean.getName();
            String msgContent = mUserBaseInfoBean.getHeadIconUrl();
            String msgNote = StringUtil.getResourcesStr(R.string.share_record_msg_type);
            MessageItem item = new MessageItem(4, timeStamp, msgNote,
                    msgContent, true, 1, sessionId, 0);
            item.setMsgId(msg.getMsgId());
            item.setMsgName(msgName);
            item.setIdentify(senderId);
            item.setIsSuccessSend(2);
            item.setRecordMessage(shareRecord);
            mMsgDB.saveMsg(item);
            updateUI(item);
        } else if (TIMConversationType.Group == timConversationType) {
            IMUserInfoHelper.saveGroupDetailInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onError(int errCode, String errMsg) {
                    //错误码code和错误描述desc，可用于定位请求失败原因
                    //错误码code列表请参见错误码表
                    LogUtil.info("错误码 = " + errCode + "描述 = " + errMsg);
                }

                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> polltest) {
                    mGroupDB.saveTimGroups(new ArrayList<>(polltest));
                    long timeStamp = msg.timestamp() * 1000;
                    String sessionId = msg.getConversation().getPeer();
                    Group group = mGroupDB.getGroup(sessionId);
                    String senderId = msg.getSender();
                    String msgName = "";
                    String msgContent = "";
                    int chatType = StringUtil.getConversationById(sessionId);
                    TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    if (user != null) {
                        msgName = user.getNickName();
                        msgContent = user.getFaceUrl();
                    }
                    msgName = setGroupNameCard(chatType, msgName, msg);
                    String msgNote = StringUtil.getResourcesStr(R.string.share_record_msg_type);
                    MessageItem item = new MessageItem(4, timeStamp, msgNote,
                            msgContent, true, 1, sessionId, chatType);
                    item.setMsgId(msg.getMsgId());
                    item.setGroup_id(sessionId);
                    item.setMsgName(msgName);
                    item.setIdentify(senderId);
                    item.setIsSuccessSend(2);
                    item.setRecordMessage(shareRecord);
                    mMsgDB.saveMsg(item);
                    updateUI(item);
                }
            });
        }
    }

    /**
     * 解析会诊消息
     */
    private void parseConsultationMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saved as a consultation item (chat type 2, code 7) with the content converted by
        // StringUtil.data2json; unlike the other parsers it needs no user or group lookup, so it
        // never drops the message for missing profile data.
        if (netCustomMsg == null) {
            return;
        }
        String sessionId = msg.getConversation().getPeer();
        String recordMsg = netCustomMsg.getContent();
        long timeStamp = msg.timestamp() * 1000;
        String message = StringUtil.data2json(recordMsg);
        MessageItem item = new MessageItem();
        item.setSessionId(sessionId);
        item.setGroup_id(sessionId);
        item.setMsgType(7);
        item.setDate(timeStamp);
        item.setIdentify(msg.getSender());
        item.setChatType(2);
        item.setMessage(message);
        item.setComMeg(true);
        item.setIsNew(1);
        item.setMsgId(msg.getMsgId());
        mMsgDB.saveMsg(item);
        updateUI(item);
    }

    //判断消息类型
    private int judgeMsgType(TIMMessage msg) {
        // Repeats the type resolution of saveImMessage and maps each known type to the item code
        // its parser stores, so showNotification can pick a label; unknown types and non-custom
        // first elements give -1. For example RefuseTencentVideoOrAudio yields 9, the code
        // saveAvMsg uses.
        int msgType = -1;
        TIMElem elem = msg.getElement(0);
        TIMElemType type = elem.getType();
        if (type == TIMElemType.Custom) {
            TIMCustomElem customElem = (TIMCustomElem) elem;
            try {
                String descMsg = new String(customElem.getData(), StandardCharsets.UTF_8);
                try {
                    NetCustomMsg customBean = JsonUtil.json2Bean(descMsg, NetCustomMsg.class);
                    if (customBean != null) {
                        String type1 = customBean.getType();
                        if (!StringUtil.StringisEmpty(type1)) {
                            descMsg = type1;
                        }
                    }
                } catch (Exception e) {
                    //不是json格式，按原始数据处理
                }
                switch (descMsg) {
                    case "ConsulatationCustomMsg":
                        msgType = 7;
                        break;
                    case "HangUpTencentVideoOrAudio":
                        msgType = 9;
                        break;
                    case "RefuseTencentVideoOrAudio":
                        msgType = 9;
                        break;
                    case "ANNET_WECHAT_CLOUDIMAGE":
                        msgType = 8;
                        break;
                    case "TencentVideoOrAudio":
                        msgType = 9;
                        break;
                    case "ConsultationVideoOrAudio":
                        msgType = 9;
                        break;
                    case "ShareRecord":
                        msgType = 4;
                        break;
                    case "CustomRecord":
                        msgType = 6;
                        break;
                    case "MDTConsultationNotification":
                        msgType = 19;
                        break;
                    case "ConsultationScreenshot":
                        msgType = 10;
                        break;
                    case "ConsultationSignedMessage":
                        msgType = 16;
                        break;
                    case "MedicalConsult":
                        msgType = 11;
                        break;
                    case "ConsultationDateClock":
                        msgType = 12;
                        break;
                    case "SystemNotification":
                        msgType = 13;
                        break;
                    default:
                        msgType = -1;
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msgType;
    }

    /**
     * The content must be exactly four hyphen-separated fields: record id, redirect parameter,
     * title and fee, so "R1-p2-Title-30" splits into four parts. A title that itself contains a
     * hyphen gives more than four parts and the message is dropped; content2 supplies the
     * description.
     */
    private void parseMedicalRecord(TIMMessage msg, NetCustomMsg netCustomMsg) {
        if ((msg == null) || (netCustomMsg == null)) {
            return;
        }
        String desc1 = netCustomMsg.getType();
        String desc2 = netCustomMsg.getContent();
        String desc3 = netCustomMsg.getContent2();

        if (!StringUtil.StringisEmpty(desc2)) {
            LogUtil.info("病例数据" + desc1 + desc2 + desc3);
            String[] drdList = desc2.split("-");
            LogUtil.info(Arrays.toString(drdList));
            if (drdList.length != 4) {
                LogUtil.info("病历消息错误");
                return;
            }
            //病历id
            String recordId = drdList[0];
            //病历跳转参数
            String recordRedirectParam = drdList[1];
            //病历标题
            String recordTitle = drdList[2];
            //病历费用
            String recordFee = drdList[3];
            //病历描述
            String recordDesc = desc3;
            //聊天类型：0单聊，1群聊，2会诊
            int chatType = 0;
            // A group whose cached name contains $consultation$ becomes chat type 2; an uncached
            // group starts a detail fetch and is treated as an ordinary group (1) for this
            // message.
            if (TIMConversationType.Group == msg.getConversation().getType()) {
                chatType = 1;
                String sessionId = msg.getConversation().getPeer();
                Group group = mGroupDB.getGroup(sessionId);
                if (group == null) {
                    IMUserInfoHelper.saveGroupDetailInfo(sessionId);
                } else {
                    String groupName = group.getGroup_name();
                    if (!StringUtil.StringisEmpty(groupName) && groupName.contains("$consultation$")) {
                        chatType = 2;
                    }
                }
            }
            String sessionId = msg.getConversation().getPeer();
            String senderId = msg.getSender();
            String msgName = "";
            String msgContent = "";
            // One-to-one messages need a stored sender record or are dropped; group messages fall
            // back to an empty name and avatar when no profile is cached.
            if (chatType == 0) {
                //查询发送人的基本信息
                UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
                if (mUserBaseInfoBean == null) {
                    return;
                }
                msgName = mUserBaseInfoBean.getName();
                msgContent = mUserBaseInfoBean.getHeadIconUrl();
            } else {
                String groupName = mGroupDB.getGroupName(sessionId);
                TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                if (user != null) {
                    msgName = user.getNickName();
                    msgContent = user.getFaceUrl();
                }
            }

            long timeStamp = msg.timestamp() * 1000;
            String msgId = msg.getMsgId();
            String msgStr = "[病历消息]";
            MessageItem item = new MessageItem(6, timeStamp, msgStr, msgContent, true, 1, sessionId, chatType);
            item.setIdentify(senderId);
            item.setMsgId(msgId);
            item.setGroup_id(sessionId);
            item.setMsgName(msgName);
            item.setIsSuccessSend(2);
            item.setRecordId(recordId);
            item.setRecordRedirectId(recordRedirectParam);
            item.setRecordTitle(recordTitle);
            item.setRecordFee(recordFee);
            item.setRecordMessage(recordDesc);

            mMsgDB.saveMsg(item);
            //更新UI
            updateUI(item);
        }

    }

    /**
     * 解析音视频消息
     */
    private void parseAVMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        if (netCustomMsg == null) {
            return;
        }
        //判断消息是否过期
        boolean expired = false;
        // Call signals 60 s old or more are ignored. The current millis string is cut to its first
        // 10 digits, which equals seconds for 13-digit millis, so a message stamped 100 s against
        // a current 170 s differs by 70 and is expired.
        Long MsgTime = msg.timestamp();
        String time = "" + System.currentTimeMillis();
        Long nowTime = Long.parseLong(time.substring(0, 10));//以秒为单位的时间戳
        long timeDifference = nowTime - MsgTime;
        LogUtil.info("消息的时间差为：" + timeDifference);
        if (timeDifference >= 60) {
            expired = true;
        }
        if (expired) {
            LogUtil.info("有过期音视频的消息");
            return;
        }

        String desc1 = netCustomMsg.getType();
        String desc2 = netCustomMsg.getContent();
        String desc3 = netCustomMsg.getContent2();
        LogUtil.info("邀请 或 拒绝邀请 消息类型：" + desc1);
        LogUtil.info("语音 或 音视频 消息类型和房间号:" + desc2);
        String roomNum = "";
        String callType = "";
        String consultationId = "";
        String sameScreenRoomNo = "";
        String sameScreenRoomPwd = "";
        String srcUser = msg.getSender();
        boolean sendBusy = false;
        if (!StringUtil.StringisEmpty(desc2) && !StringUtil.StringisEmpty(desc1)) {
            // Content is dot-separated: five parts are
            // callType.roomNum.consultationId.sameScreenRoomNo.sameScreenRoomPwd, two parts are
            // callType.roomNum, and any other count leaves every field empty. A room value of
            // busy, as in "1.busy", marks a busy reply.
            String[] strings = desc2.split("\\.");

            if (strings.length == 5) {
                callType = strings[0];
                roomNum = strings[1];
                consultationId = strings[2];
                sameScreenRoomNo = strings[3];
                sameScreenRoomPwd = strings[4];
            } else {
                if (strings.length == 2) {
                    callType = strings[0];
                    roomNum = strings[1];

                    if ("busy".equals(roomNum)) {
                        sendBusy = true;
                    }
                }
            }
        }

        // Busy replies while a call is in progress tell the user who is busy and, when
        // ConsultationState is 1 or 4, close the call activity.
        boolean isAVing = CCPApplication.getInstance().isAVConsultationing();
        if (isAVing && sendBusy) {
            FriendsBaseInfoDB friendsBaseInfoDB = SQLManagerAccount.getInstance().getFriendsBaseInfoDB();
            FriendsBaseInfoBean userBaseInfoBean = friendsBaseInfoDB.getUserBaseInfoByUserId(srcUser);
            String nick = userBaseInfoBean == null ? null : userBaseInfoBean.getNickName();
            String name = userBaseInfoBean == null ? null : userBaseInfoBean.getName();
            // The displayed name falls back from nickname to name to the raw sender id.
            if (StringUtil.StringisEmpty(nick)) {
                if (StringUtil.StringisEmpty(name)) {
                    nick = msg.getSender();
                } else {
                    nick = name;
                }
            }
            ToastUtil.showMessage(nick + "正在忙,暂时不能进行会话");
            // The state values 1 and 4 are the same pair checked on hang-up below.
            int avType = ConsultationState.getInstance().getState();
            if (avType == 1 || avType == 4) {
                CCPApplication.getInstance().removeAVActivity();
            }
            return;
        }

        // A busy reply while no call is in progress needs no action.
        if (sendBusy) {
            return;
        }

        // While in a call, a hang-up closes the call activity when the state is 1 or 4, and any
        // other call signal is answered with a busy message to its sender; either way nothing is
        // saved.
        if (isAVing) {
            if ("HangUpTencentVideoOrAudio".equals(desc1)) {
                int avType = ConsultationState.getInstance().getState();
                if (avType == 1 || avType == 4) {
                    ToastUtil.showMessage("对方挂断音视频");
                    CCPApplication.getInstance().removeAVActivity();
                }
            } else {
                SendMsgEngine.sendBusyMsg(msg.getSender());
            }
            return;
        }
        // Consultation calls need a consultation id, room and call type; the call type from the
        // payload is then replaced by "2" before the lookup.
        if ("ConsultationVideoOrAudio".equals(desc1)) {
            if (StringUtil.StringisEmpty(consultationId) || StringUtil.StringisEmpty(roomNum) || StringUtil.StringisEmpty(callType)) {
                return;
            }
            callType = "2";
            getConsultationById(consultationId, roomNum, callType, sameScreenRoomNo, sameScreenRoomPwd, srcUser);
            saveAvMsg(msg, netCustomMsg);
        } else if ("TencentVideoOrAudio".equals(desc1)) {
            String sessionId = msg.getConversation().getPeer();
            TIMConversation conversation = msg.getConversation();
            TIMConversationType conversationType = conversation.getType();
            // One-to-one calls use call type "0" and are not saved as a message here; group calls
            // use "1" and continue only when content2 holds a dot-separated user list including
            // the current user and the session id is non-empty.
            if (TIMConversationType.C2C.equals(conversationType)) {
                callType = "0";
            } else if (TIMConversationType.Group.equals(conversationType)) {
                //传递userId，判断是否包含当前用户，包含执行响铃处理，否则不作处理
                if (StringUtil.StringisEmpty(desc3)) {
                    return;
                }
                // For example content2 "u1.u2.u3" rings only for users u1, u2 and u3; everyone
                // else in the group ignores the invitation.
                String currentId = CacheUser.getUserId();
                String[] strArray = desc3.split("\\.");
                Set<String> strings = new HashSet<>(Arrays.asList(strArray));
                if (!strings.contains(currentId)) {
                    LogUtil.info("用户userId，不包含自己，退出！");
                    return;
                } else {
                    LogUtil.info("isChooseMe，用户节点包含自己！");
                }
                if (StringUtil.StringisEmpty(sessionId)) {
                    LogUtil.info("会话sessionId为空，直接退出！");
                    return;
                }
                callType = "1";
                //执行消息入库操作
                saveAvMsg(msg, netCustomMsg);
            }
            // Both one-to-one calls and group calls that passed the checks open the incoming-call
            // window directly, without a consultation lookup.
            AvRoomParams avRoomParams = AvRoomParams.builder().roomNum(roomNum).sessionId(sessionId).callType(callType).senderId(srcUser).build();
            requestCallPermissions(avRoomParams);
        } else if ("RefuseTencentVideoOrAudio".equals(desc1)) {
            // A refusal only broadcasts the AV finish action; no message is saved.
            mContext.sendBroadcast(new Intent("com.tencent.avsdk.AV_ACTIVITY_FINISH"));
        }
    }

    /**
     * Starts CallInVedioLodingWindows with every AvRoomParams field as an extra, including the
     * room-call flag and the consulting-room bean; NEW_TASK with MULTIPLE_TASK allows the start
     * from the application context.
     */
    private void requestCallPermissions(final AvRoomParams avRoomParams) {
        Intent intent = new Intent();
        CCPApplication applicationCtx = CCPApplication.getInstance();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("roomNum", avRoomParams.getRoomNum());
        intent.putExtra("sessionId", avRoomParams.getSessionId());
        intent.putExtra("callType", avRoomParams.getCallType());
        intent.putExtra("consultation", avRoomParams.getConsultation());
        intent.putExtra("senderId", avRoomParams.getSenderId());
        intent.setClass(applicationCtx, CallInVedioLodingWindows.class);
        LogUtil.info("启动音视频邀请页面，入参为：" + avRoomParams.toString());

        intent.putExtra("isRoomCall", avRoomParams.isRoomCall());
        intent.putExtra("consultingRoomBean", avRoomParams.getConsultingRoomBean());

        applicationCtx.startActivity(intent);
    }

    /**
     * Always goes through the group-detail request, so the call message is saved only when that
     * request succeeds, for one-to-one peers too.
     */
    private void saveAvMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {

        IMUserInfoHelper.saveGroupDetailInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onError(int errCode, String errMsg) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code列表请参见错误码表
                LogUtil.info("错误码 = " + errCode + "描述 = " + errMsg);
            }

            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> polltest) {
                mGroupDB.saveTimGroups(new ArrayList<>(polltest));
                long timeStamp = msg.timestamp() * 1000;
                String sessionId = msg.getConversation().getPeer();
                Group group = mGroupDB.getGroup(sessionId);
                String senderId = msg.getSender();
                String msgName = "";
                String msgContent = "";
                int chatType = StringUtil.getConversationById(sessionId);
                TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                if (user != null) {
                    msgName = user.getNickName();
                    msgContent = user.getFaceUrl();
                }
                msgName = setGroupNameCard(chatType, msgName, msg);
                MessageItem item = new MessageItem(9, timeStamp, StringUtil.getAvMsgTip(),
                        msgContent, true, 1, sessionId, chatType);
                item.setMsgId(msg.getMsgId());
                item.setGroup_id(sessionId);
                item.setMsgName(msgName);
                item.setIdentify(senderId);
                item.setIsSuccessSend(2);
                // The creation time is the local receipt time in millis, and the content is split
                // again with the same five- or two-part rule as parseAVMsg to fill the room,
                // consultation and same-screen fields.
                String avCreateTime = System.currentTimeMillis() + "";//消息创建时间
                String desc1 = netCustomMsg.getType();
                String desc2 = netCustomMsg.getContent();
                String roomNum = "";
                String consultationId = "";
                String sameScreenRoomNo = "";
                String sameScreenRoomPwd = "";
                if (!"".equals(desc2) && (desc2 != null) && !"".equals(desc1) && (desc1 != null)) {
                    String[] strings = desc2.split("\\.");
                    if (strings.length == 5) {
                        roomNum = strings[1];
                        consultationId = strings[2];
                        sameScreenRoomNo = strings[3];
                        sameScreenRoomPwd = strings[4];
                    } else {
                        if (strings.length == 2) {
                            roomNum = strings[1];
                        }
                    }
                }
                item.getAvMsg().setAvCreateTime(avCreateTime)
                        .setAvMsgIsValid(true)
                        .setAvRoomId(roomNum)
                        .setConsultationId(consultationId)
                        .setSameScreenRoomNo(sameScreenRoomNo)
                        .setSameScreenRoomPassWord(sameScreenRoomPwd);

                mMsgDB.saveMsg(item);
                updateUI(item);
            }
        });


    }

    /**
     * The type comes from the bean or, for non-JSON payloads, from the raw data. Dot-split, two
     * parts are type.consultationId, so "Consultation_Invitation.123" opens the invitation for
     * consultation 123, and three parts are type.referralId.name.
     */
    private void parseConsultationPush(TIMMessage msg, NetCustomMsg netCustomMsg) {
        TIMElem elem;
        elem = msg.getElement(0);
        TIMCustomElem customElem = (TIMCustomElem) elem;
        String desc = null;
        try {
            if (netCustomMsg != null) {
                desc = netCustomMsg.getType();
            } else {
                desc = new String(customElem.getData(), StandardCharsets.UTF_8);
            }
            if (StringUtil.StringisEmpty(desc)) {
                return;
            }
            // Every notice reaching this point refreshes the group details of its peer, whatever
            // its type.
            String sessionId = msg.getConversation().getPeer();
            //更新群组信息
            IMUserInfoHelper.saveGroupDetailInfo(sessionId);
            if ("SelectGroupMemberActivity".equals(desc)) {
                LogUtil.info("创建普通群组时的消息提醒！");
            } else if ("RecordDiscussion".equals(desc)) {
                LogUtil.info("创建病历讨论群组时的消息提醒！");
            } else {
                LogUtil.info("创建会诊群组时的消息提醒！");
            }

            // The log lines above only classify the notice; the dispatch below depends solely on
            // how many dot-separated parts it has.
            String[] DescMsg = desc.split("\\.");
            if (DescMsg.length == 2) {
                String descMsg1 = DescMsg[0];//类型
                String descMsg2 = DescMsg[1];//会诊Id
                ConsultationInform(descMsg1, descMsg2);
            } else if (DescMsg.length == 3) {
                String descMsg1 = DescMsg[0];//类型
                String consultationName = DescMsg[2];//用户名称
                String descMsg2 = DescMsg[1];//转诊Id
                // The element description is used when present; only when it is empty is a text
                // built from a string resource and the name, and for types other than the three
                // referral ones it stays empty, so the method returns.
                String descMsg = customElem.getDesc();
                if (StringUtil.StringisEmpty(descMsg)) {
                    if ("TransConsultation_Invitation".equals(descMsg1)) {
                        descMsg = String.format(StringUtil.getResourcesStr(R.string.recive_from_trans_consultation), consultationName);
                    }
                    if ("TransConsultation_Accept".equals(descMsg1)) {
                        descMsg = consultationName + StringUtil.getResourcesStr(R.string.recived_your_request);
                    }
                    if ("TransConsultation_Reject".equals(descMsg1)) {
                        descMsg = consultationName + StringUtil.getResourcesStr(R.string.refuse_your_request);
                    }
                }
                if (StringUtil.StringisEmpty(descMsg) || StringUtil.StringisEmpty(descMsg2) || StringUtil.StringisEmpty(descMsg1)) {
                    return;
                }
                TransConsultationInform(descMsg1, descMsg, descMsg2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 转诊消息提醒
     *
     * @param desc1 消息类型
     * @param desc2 提示文字
     * @param desc3 转诊Id
     */
    private void TransConsultationInform(String desc1, String desc2, String desc3) {
        // Only the invitation, accept and reject referral types fetch the referral and show it.
        if ("TransConsultation_Invitation".equals(desc1)
                || "TransConsultation_Accept".equals(desc1)
                || "TransConsultation_Reject".equals(desc1)) {
            getTransConsultationById(desc3, desc2);
        }
    }


    /**
     * 解析聊天消息
     *
     * @param msg 消息
     */
    private void parseChatMsg(TIMMessage msg) {
        // Dispatches on the first element only; element types other than text, sound, image and
        // video produce no saved item.
        TIMElem elem = msg.getElement(0);
        TIMElemType type = elem.getType();
        int chatType = getChatType(msg);
        if (type == TIMElemType.Text) {
            getTxyTextMsg(msg, chatType);
        } else if (type == TIMElemType.Sound) {
            getTxySoundMsg(msg, chatType);
        } else if (type == TIMElemType.Image) {
            getTxyImageMsg(msg, chatType, 0);
        } else if (type == TIMElemType.Video) {
            getTxyVideoMsg(msg, chatType);
        }
    }

    /**
     * 聊天类型：0单聊，1群聊，2会诊，3转诊，4病历讨论
     */
    private int getChatType(TIMMessage msg) {
        // Markers are tested in the order consultation, referral, record discussion, so the first
        // match wins. The cached group name must be non-empty for any marker to apply, the
        // record-discussion marker is read only from the session id, and an uncached group starts
        // a detail fetch and returns 1.
        int chatType = 0;
        if (TIMConversationType.Group == msg.getConversation().getType()) {
            chatType = 1;
            String sessionId = msg.getConversation().getPeer();
            Group group = mGroupDB.getGroup(sessionId);
            if (group == null) {
                IMUserInfoHelper.saveGroupDetailInfo(sessionId);
            } else {
                String groupName = group.getGroup_name();
                if (!StringUtil.StringisEmpty(groupName)) {
                    // For example a group named "Cardio" whose session id contains
                    // $transconsultation$ is type 3, while the same session with an empty cached
                    // name stays 1.
                    if (groupName.contains("$consultation$") || sessionId.contains("$consultation$")) {
                        //会诊
                        chatType = 2;
                    } else if (groupName.contains("$transconsultation$") || sessionId.contains("$transconsultation$")) {
                        //转诊
                        chatType = 3;
                    } else if (sessionId.contains("$RecordDiscussion$")) {
                        //病历讨论
                        chatType = 4;
                    } else {
                        chatType = 1;
                    }
                }
            }
        }
        return chatType;
    }

    private void parseConsultationScreenshot(TIMMessage timMessage) {
        // Screenshot messages carry the image as the second element; calling getTxyImageMsg with
        // index 1 also posts a CaptureScreenMessageEvent with the original image URL.
        if (timMessage.getElementCount() < 2) return;
        int chatType = getChatType(timMessage);
        TIMElem elem1 = timMessage.getElement(1);
        TIMElemType elem1Type = elem1.getType();
        if (elem1Type == TIMElemType.Image) {
            getTxyImageMsg(timMessage, chatType, 1);
        }
    }


    /**
     * Saves the bean content as the text of an item with code 16; the sender lookup follows the
     * same rules as getTxyTextMsg, including dropping one-to-one messages without a stored sender.
     */
    private void parseConsultationSignedMessage(TIMMessage timMessage, NetCustomMsg netCustomMsg) {
        if (netCustomMsg == null) {
            return;
        }
        int chatType = getChatType(timMessage);
        String sessionId = timMessage.getConversation().getPeer();
        String senderId = timMessage.getSender();
        String msgName = "";
        String msgContent = "";
        if (chatType == 0) {
            //查询发送人的基本信息
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            if (mUserBaseInfoBean == null) {
                return;
            }
            msgName = mUserBaseInfoBean.getName();
            msgContent = mUserBaseInfoBean.getHeadIconUrl();
        } else {
            TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(timMessage.getSender());
            if (user != null) {
                msgName = user.getNickName();
                msgContent = user.getFaceUrl();
            }
            msgName = setGroupNameCard(chatType, msgName, timMessage);
        }

        long timeStamp = timMessage.timestamp() * 1000;
        String msgId = timMessage.getMsgId();
        MessageItem item = new MessageItem(16, timeStamp, netCustomMsg.getContent(), msgContent, true, 1, sessionId, chatType);
        item.setIdentify(senderId);
        item.setMsgId(msgId);
        item.setGroup_id(sessionId);
        item.setMsgName(msgName);
        item.setIsSuccessSend(2);
        mMsgDB.saveMsg(item);
        updateUI(item);
    }

    /**
     * Same steps as parseConsultationSignedMessage, but the saved item uses code 19.
     */
    private void parseMDTConsultationNotification(TIMMessage timMessage, NetCustomMsg netCustomMsg) {
        if (netCustomMsg == null) {
            return;
        }
        int chatType = getChatType(timMessage);
        String sessionId = timMessage.getConversation().getPeer();
        String senderId = timMessage.getSender();
        String msgName = "";
        String msgContent = "";
        if (chatType == 0) {
            //查询发送人的基本信息
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            if (mUserBaseInfoBean == null) {
                return;
            }
            msgName = mUserBaseInfoBean.getName();
            msgContent = mUserBaseInfoBean.getHeadIconUrl();
        } else {
            TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(timMessage.getSender());
            if (user != null) {
                msgName = user.getNickName();
                msgContent = user.getFaceUrl();
            }
            msgName = setGroupNameCard(chatType, msgName, timMessage);
        }

        long timeStamp = timMessage.timestamp() * 1000;
        String msgId = timMessage.getMsgId();
        MessageItem item = new MessageItem(19, timeStamp, netCustomMsg.getContent(), msgContent, true, 1, sessionId, chatType);
        item.setIdentify(senderId);
        item.setMsgId(msgId);
        item.setGroup_id(sessionId);
        item.setMsgName(msgName);
        item.setIsSuccessSend(2);
        mMsgDB.saveMsg(item);
        updateUI(item);
    }

    /**
     * 会诊消息提醒
     *
     * @param desc1 消息标识
     * @param desc2 会诊Id
     */
    private void ConsultationInform(String desc1, String desc2) {
        // Only Consultation_Invitation opens a screen; other two-part notice types are ignored.
        if (StringUtil.StringisEmpty(desc1) || StringUtil.StringisEmpty(desc2)) {
            return;
        }

        if ("Consultation_Invitation".equals(desc1)) {
            getConsultationById(desc2);
        }
    }

    /**
     * Fetches the referral, marks the result with CONSULTATION_TYPE 1 and opens
     * ConsultationInvitationActivity with session type 2 and the prepared text as descMsg; a
     * failed fetch is only logged.
     */
    private void getTransConsultationById(String consultationId, final String desc) {
        ReferralEngine.getInstance().getReferralInfo(consultationId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                Consultation consultation = (Consultation) object;
                consultation.setCONSULTATION_TYPE(1);
                Intent intent_mdt = new Intent(mContext, ConsultationInvitationActivity.class);
                intent_mdt.putExtra("sessionType", 2);
                intent_mdt.putExtra("descMsg", desc);
                Bundle bundle = new Bundle();
                bundle.putSerializable("consultation", consultation);
                intent_mdt.putExtras(bundle);
                intent_mdt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent_mdt);
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info("转诊获取失败，错误码：" + errInfo);
            }
        });
    }

    /**
     * @param consultationId 会诊Id
     */
    private void getConsultationById(String consultationId) {
        // Invitations whose consultation was created by the current user are not shown, so the
        // creator is not invited to their own consultation.
        ConsultationEngine.getInstance().getConsultationInfo(consultationId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                Consultation consultation = (Consultation) object;
                if (CacheUser.getUserId().equals(((Consultation) object).getUserId())) {
                    return;
                }

                Intent intent = new Intent(mContext, ConsultationInvitationActivity.class);
                intent.putExtra("sessionType", 2);
                Bundle bundle = new Bundle();
                bundle.putSerializable("consultation", consultation);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info("getConsultationById ---- failCallBack" + errInfo);
            }
        });
    }

    /**
     * @param consultationId 会诊Id
     */
    private void getConsultationById(final String consultationId, final String roomNum, final String callType,
                                     final String sameScreenRoomNo, final String sameScreenRoompwd, final String srcUser) {
        // The guard compares with the time of the previous lookup, so the second of two
        // invitations 1 s apart is dropped; the stored time is updated after the request is
        // issued, whether it later succeeds or fails.
        long second_time = System.currentTimeMillis();
        if ((second_time - mFirstConsultationTime) < 3000) {
            return;
        }

        ConsultationEngine.getInstance().getConsultationInfo(consultationId, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                Consultation consultation = (Consultation) object;
                //同屏交互
                consultation.setSameScreenRoomNo(sameScreenRoomNo);
                consultation.setSameScreenRoompwd(sameScreenRoompwd);
                // The same-screen room and password from the message are copied onto the fetched
                // consultation before the call window opens with it.
                AvRoomParams avRoomParams = AvRoomParams.builder().roomNum(roomNum).sessionId(consultation.getSessionId()).callType(callType).consultation(consultation).senderId(srcUser).build();
                requestCallPermissions(avRoomParams);
            }

            @Override
            public void failCallBack(String errInfo) {
                ToastUtil.showMessage(errInfo);
            }
        });

        // Set here rather than in the callback, so the 3000 ms window starts when the request is
        // issued.
        mFirstConsultationTime = second_time;
        LogUtil.info("收到的邀请类型：" + callType + "要进入的房间号是：" + roomNum);
    }

    /**
     * Replaces the single static listener; passing null stops reports and also stops the send
     * paths from updating the stored status.
     */
    public static void setOnMessageReportCallback(OnMessageReportCallback callback) {
        IMChattingHelper.mOnMessageReportCallback = callback;
    }

    /**
     * Removes the user record, the message history and the recent entry keyed by the friend id,
     * skipping any handle that is null.
     */
    private void deleteFriendInfo(String friendId) {
        if (StringUtil.StringisEmpty(friendId)) {
            return;
        }
        if (mUserBaseInfoDB != null) {
            mUserBaseInfoDB.deleteUserById(friendId);
        }
        if (mMsgDB != null) {
            mMsgDB.delMessage(friendId);
        }
        if (mRecentDB != null) {
            mRecentDB.delRecent(friendId);
        }
    }

    /**
     * Refuses to send when any argument is null, logging which one; otherwise the SDK delivers the
     * result to msgCallBack.
     */
    public void sendTimMessage(TIMConversation timConversation, TIMMessage timMsg, TIMValueCallBack<TIMMessage> msgCallBack) {
        if (timConversation == null) {
            LogUtil.info("会话对象不能为空！");
            return;
        }
        if (timMsg == null) {
            LogUtil.info("腾讯云消息不能为空！");
            return;
        }
        if (msgCallBack == null) {
            LogUtil.info("腾讯云消息回调不能为空！");
            return;
        }
        timConversation.sendMessage(timMsg, msgCallBack);
    }

    /**
     * Sends the message and mirrors the outcome into the item and the database: status 0 on
     * failure and 2 on success, the values the listener and updateTIMMessage receive.
     */
    public void sendTimMessage(TIMConversation timConversation, final MessageItem msg, TIMMessage timMsg) {
        if (timConversation == null) {
            LogUtil.info("会话对象不能为空！");
            return;
        }
        if (msg == null) {
            LogUtil.info("会话消息不能为空！");
            return;
        }
        if (timMsg == null) {
            LogUtil.info("腾讯云消息不能为空！");
            return;
        }
        String sessionId = msg.getSessionId();
        if (StringUtil.StringisEmpty(sessionId)) {
            LogUtil.info("会话Id不能为空！");
            return;
        }
        // A session id not yet known as a friend starts a profile lookup before sending.
        if (!mFriendsBaseInfoDB.isExistUser(sessionId)) {
            IMUserInfoHelper.searchUserById(sessionId);
        }
        // When the IM connection flag is down the send is reported as failed at once without
        // reaching the SDK; the database is updated only if a report listener is registered.
        if (!IMConstants.TIMisConnected) {
            LogUtil.info("通讯模块暂不可用！");
            ToastUtil.showMessage("通讯模块暂不可用");
            if (mOnMessageReportCallback != null) {
                msg.setIsSuccessSend(0);
                mOnMessageReportCallback.onTIMMessageReport(msg);
                updateTIMMessage(msg, 0);
            }
            return;
        }
        //消息发送
        sendTimMessage(timConversation, timMsg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int i, String s) {
                // On an SDK error the listener first gets the status report and then the error
                // code with the same item.
                LogUtil.info(i, s);
                if (mOnMessageReportCallback != null) {
                    msg.setIsSuccessSend(0);
                    mOnMessageReportCallback.onTIMMessageReport(msg);
                    mOnMessageReportCallback.onTIMMessageError(i, msg);
                    updateTIMMessage(msg, 0);
                }
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                if (mOnMessageReportCallback != null) {
                    msg.setIsSuccessSend(2);
                    mOnMessageReportCallback.onTIMMessageReport(msg);
                    updateTIMMessage(msg, 2);
                }
            }
        });
    }

    /**
     * Unlike the other overloads it checks none of its arguments and hands the caller's callback
     * straight to the SDK; only the disconnected case touches msg, the listener and the database.
     */
    public void sendTimMessage(TIMConversation timConversation, final MessageItem msg, TIMMessage timMsg, TIMValueCallBack<TIMMessage> msgCallBack) {
        if (IMConstants.TIMisConnected) {
            //消息发送
            timConversation.sendMessage(timMsg, msgCallBack);
        } else {
            ToastUtil.showMessage("通讯模块暂不可用");
            if (mOnMessageReportCallback != null) {
                if (msg != null) {
                    msg.setIsSuccessSend(0);
                    mOnMessageReportCallback.onTIMMessageReport(msg);
                    updateTIMMessage(msg, 0);
                }
            }
        }
    }

    /**
     * Writes the send status for the item's message id; the item's other fields are not stored
     * here.
     */
    private void updateTIMMessage(MessageItem message, int successSend) {
        if (message == null) {
            return;
        }
        mMsgDB.updateSuccessSend(message.getMsgId(), successSend);
    }

    /**
     * 解析和保存文本消息
     *
     * @param msg      消息
     * @param chatType 聊天类型
     */
    private void getTxyTextMsg(TIMMessage msg, int chatType) {
        // One-to-one messages need a stored sender record, otherwise nothing is saved; group
        // messages fall back to empty name and avatar.
        String sessionId = msg.getConversation().getPeer();
        String senderId = msg.getSender();
        String msgName = "";
        String msgContent = "";
        if (chatType == 0) {
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderId);
            if (mUserBaseInfoBean == null) return;
            msgName = mUserBaseInfoBean.getName();
            msgContent = mUserBaseInfoBean.getHeadIconUrl();
        } else {
            TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            if (user != null) {
                msgName = user.getNickName();
                msgContent = user.getFaceUrl();
            }
            msgName = setGroupNameCard(chatType, msgName, msg);
        }
        long timeStamp = msg.timestamp() * 1000;
        String msgId = msg.getMsgId();
        // The cast relies on parseChatMsg having matched a Text element at index 0.
        TIMTextElem e = (TIMTextElem) msg.getElement(0);
        String text = "";
        if (e != null) {
            text = e.getText();
        }
        MessageItem item = new MessageItem(1, timeStamp, text, msgContent, true, 1, sessionId, chatType);
        item.setIdentify(senderId);
        item.setMsgId(msgId);
        item.setGroup_id(sessionId);
        item.setMsgName(msgName);
        item.setIsSuccessSend(2);

        mMsgDB.saveMsg(item);
        updateUI(item);
    }

    /**
     * 解析推送消息
     *
     * @param msg 推送消息
     */
    private void parseAnnetPushMsg(TIMMessage msg) {
        // Push-account messages are routed by their first element: text and downloaded files are
        // parsed as push XML, and custom elements may hold push, authorization or
        // authorization-confirmation XML.
        TIMElemType type = msg.getElement(0).getType();
        if (TIMElemType.Text == type) {
            //处理文本消息
            getTextPushMsg(msg);
        } else if (TIMElemType.File == type) {
            //处理文件消息
            getFilePushMsg(msg);
        } else if (TIMElemType.Custom == type) {
            LogUtil.info("收到自定义推送消息");
            //处理自定义消息
            getCustomPushMsg(msg);
        }
    }

    /**
     * 处理自定义消息
     *
     * @param msg 推送消息
     */
    private void getCustomPushMsg(TIMMessage msg) {
        // Each element is decoded and classified by substring: Type="0" is push data, Type="1" an
        // authorization request and Type="2" a confirmation. Checks run in that order, so an
        // element containing both Type="0" and Type="1" is handled as push; a failure in one
        // element is logged and the next is tried.
        long count = msg.getElementCount();
        for (int i = 0; i < count; i++) {
            TIMElem elem = msg.getElement(i);
            TIMCustomElem e = (TIMCustomElem) elem;
            byte[] data = e.getData();
            try {
                String strData = new String(data, StandardCharsets.UTF_8);
                if (checkIsPushInfo(strData)) {
                    LogUtil.info("Annet----推送信息" + strData);
                    //解析xml ----Type="0"
                    getPushMsg(msg, strData);
                } else if (checkIsPCAuthorize(strData)) {
                    LogUtil.info("Annet----授权信息" + strData);
                    //解析xml ----Type="1"
                    getPCAuthorizeMsg(strData);
                } else if (checkIsPCConfirmAuthorize(strData)) {
                    LogUtil.info("Annet----授权确认信息" + strData);
                    //解析xml ----Type="2"
                    getPCAuthorizeConfirmMsg(strData);
                }
            } catch (Exception ex) {
                LogUtil.info(ex);
            }
        }
    }

    /**
     * 获取pc授权确认消息
     *
     * @param strData xml数据
     */
    private void getPCAuthorizeConfirmMsg(String strData) {
        // Stores the confirmation with type "1" and authorize state "2" when the key is
        // NOPERMISSION, else "1", marked unread and self-sent, then posts a list entry under the
        // fixed session id AnnetPCAuthorizeRequest with the hospital as text.
        PCAuthorizeBean bean = null;
        try {
            bean = XmlUtil.parsePCAuthorizeXML(strData);
        } catch (Exception ex) {
            LogUtil.info(ex);
        }
        if (bean == null) {
            return;
        }
        bean.setType("1");
        //保存到授权信息表中----确认
        IMPCAuthorizeMsgDB pcAuthorizeMsgDB = SQLManager.getInstance().getPcAuthorizeMsgDB();
        if (pcAuthorizeMsgDB == null) {
            return;
        }
        // The recent table is only checked for presence here; the list entry itself is built by
        // noticePush.
        RecentDB mRecentDB = SQLManager.getInstance().getRecentDB();
        if (mRecentDB == null) {
            return;
        }
        String sessionId = "AnnetPCAuthorizeRequest";
        String msgContent = "AnnetPCAuthorizeRequest";
        String msgName = "我的产品注册申请";
        String text = bean.getHospital();
        int chatType = 0;
        long timeStamp = System.currentTimeMillis();
        //格式化时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        // The stored time is the local receipt time in the pattern year年month月day日
        // hour:minute:second, not a server timestamp.
        String time = formatter.format(new Date(timeStamp));
        if (StringUtil.StringisEmpty(time)) {
            time = "";
        }
        //保存日期和自己是否是发送者
        bean.setPushMsgTime(time);
        bean.setIsSelf("1");
        //是否已读
        bean.setIsRead("0");
        String annetKey = bean.getAnnetKey();
        // Only the exact key NOPERMISSION gives state "2"; any other key, including null, gives
        // "1".
        if ("NOPERMISSION".equals(annetKey)) {
            bean.setIsAuthorize("2");
        } else {
            bean.setIsAuthorize("1");
        }
        //保存到数据库中
        pcAuthorizeMsgDB.saveAuthorizeMsg(bean);
        MessageItem item = new MessageItem();
        item.setSessionId(sessionId);
        item.setHeadIconUrl(msgContent);
        item.setMsgName(msgName);
        item.setDate(timeStamp);
        //默认的是单聊
        item.setChatType(chatType);
        item.setMessage(text);
        item.setMsgType(1);
        noticePush(item);
    }

    /**
     * 获取PC授权消息
     *
     * @param strData xml数据
     */
    private void getPCAuthorizeMsg(String strData) {
        // Stores the authorization request with type "2" and authorize state "0", marked unread
        // and self-sent, then posts a list entry under the fixed session id
        // AnnetPCAuthorizeRespond.
        PCAuthorizeBean bean = null;
        try {
            bean = XmlUtil.parsePCAuthorizeXML(strData);
        } catch (Exception ex) {
            LogUtil.info(ex);
        }
        if (bean == null) {
            return;
        }
        // The bean type set here differs from the Type marker that routed the XML; readers of the
        // authorization table see only the stored value.
        bean.setType("2");
        //保存到授权信息表中
        IMPCAuthorizeMsgDB pcAuthorizeMsgDB = SQLManager.getInstance().getPcAuthorizeMsgDB();
        if (pcAuthorizeMsgDB == null) {
            return;
        }
        RecentDB mRecentDB = SQLManager.getInstance().getRecentDB();
        if (mRecentDB == null) {
            return;
        }
        String sessionId = "AnnetPCAuthorizeRespond";
        String msgContent = "AnnetPCAuthorizeRespond";
        String msgName = "ANNET产品注册申请";
        String text = bean.getHospital();
        int chatType = 0;
        long timeStamp = System.currentTimeMillis();
        //格式化时间
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String time = formatter.format(new Date(timeStamp));
        if (StringUtil.StringisEmpty(time)) {
            time = "";
        }
        //保存日期和自己是否是发送者
        bean.setPushMsgTime(time);
        bean.setIsSelf("1");
        //是否已读
        bean.setIsRead("0");
        bean.setIsAuthorize("0");
        //保存到数据库中
        pcAuthorizeMsgDB.saveAuthorizeMsg(bean);
        MessageItem item = new MessageItem();
        item.setSessionId(sessionId);
        item.setHeadIconUrl(msgContent);
        item.setMsgName(msgName);
        item.setDate(timeStamp);
        //默认的是单聊
        item.setChatType(chatType);
        item.setMessage(text);
        item.setMsgType(1);
        noticePush(item);
    }

    /**
     * Plain substring test, so the marker may appear anywhere in the text, in any element or
     * attribute.
     */
    private Boolean checkIsPushInfo(String xmlInfo) {
        Boolean IsPushInfo = false;
        String type = "Type=\"0\"";
        if (xmlInfo.indexOf(type) != -1) {
            IsPushInfo = true;
        }
        return IsPushInfo;
    }

    private Boolean checkIsPCAuthorize(String xmlInfo) {
        Boolean isPCAuthorize = false;
        String type = "Type=\"1\"";
        if (xmlInfo.indexOf(type) != -1) {
            isPCAuthorize = true;
        }
        return isPCAuthorize;
    }

    private Boolean checkIsPCConfirmAuthorize(String xmlInfo) {
        Boolean isPCAuthorize = false;
        String type = "Type=\"2\"";
        if (xmlInfo.indexOf(type) != -1) {
            isPCAuthorize = true;
        }
        return isPCAuthorize;
    }

    /**
     * 解析推送信息
     *
     * @param msg     推送消息
     * @param strData xml数据
     */
    private void getPushMsg(TIMMessage msg, String strData) throws IOException, XmlPullParserException {
        //1.解析xml
        //2.保存在推送信息数据库中
        AnnetPushBean annetPushBean = XmlUtil.parseAnnetPush(strData);
        // Parses the XML, converts it to PushBaseBean rows and saves them all, but judges
        // duplicates and action from the first row only. A null parse result ends processing
        // silently.
        if (annetPushBean != null) {
            long timeStamp = msg.timestamp() * 1000;
            //格式化时间
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            String time = formatter.format(new Date(timeStamp));
            if (StringUtil.StringisEmpty(time)) {
                time = "";
            }
            //将AnnetPushBean----转换成----PushBaseBean
            List<PushBaseBean> pushBaseBeans = XmlUtil.parseAnnetPush2BaseBean(annetPushBean, time);
            IMPushMsgDB pushMsgDB = SQLManager.getInstance().getPushMsgDB();
            // get(0) requires the conversion to yield at least one row, and the existence check
            // runs before saving because afterwards the row would always exist.
            PushBaseBean pushBaseBean = pushBaseBeans.get(0);
            //判断消息是否存在
            Boolean isExist = pushMsgDB.isPushExist(pushBaseBean);
            //添加到数据库
            pushMsgDB.savePushMsgs(pushBaseBeans);
            // Duplicates and DELETE or UPDATE actions are still saved but raise no alert: clearing
            // notification keeps this batch from ringing or showing the push notification.
            if (isExist) {
                LogUtil.info("危急值信息已经存在：" + pushBaseBean.getPushFlag() + "类型：" + pushBaseBean.getVirtualType());
                notification = false;
                return;
            } else {
                // Example: a new row with action UPDATE is saved and then returns here before any
                // list entry is posted.
                if ("DELETE".equals(pushBaseBean.getVirtualType()) || "UPDATE".equals(pushBaseBean.getVirtualType())) {
                    LogUtil.info("不是危急值的添加消息，不做消息提醒和界面更新");
                    notification = false;
                    return;
                }
            }
            //保存到会话列表中
            String sessionId = "AnnetPushCirticalValues";
            String msgContent = "AnnetPushCirticalValues";
            String msgName = "检验危急值";
            String pushType = pushBaseBean.getPushType();
            // pushType "0" starts the reminder sound only for ADD or an empty action; pushType "1"
            // only changes the list entry; any other type keeps the pushType "0" session and title
            // but never starts the reminder.
            if ("0".equals(pushType)) {
                sessionId = "AnnetPushCirticalValues";
                msgContent = "AnnetPushCirticalValues";
                msgName = "检验危急值";
                LogUtil.info("解析推送成功----检验危急值----" + pushBaseBean.toString());
                //只对新添加的危急值做提醒和界面更新
                if (!"ADD".equals(pushBaseBean.getVirtualType())) {
                    if (!"".equals(pushBaseBean.getVirtualType())) {
                        LogUtil.info("不是危急值的添加消息，不做消息提醒和界面更新");
                        notification = false;
                        return;
                    }
                }
                AlertSoundPlayer.getInstance().startReminder(true);
            }
            if ("1".equals(pushType)) {
                sessionId = "AnnetPushMedicalInsurance";
                msgContent = "AnnetPushMedicalInsurance";
                msgName = "医保更新";
                LogUtil.info("解析推送成功----医保更新----" + pushBaseBean.toString());
            }
            // The list text is the patient name and bed number, for example a name followed by "
            // 12床".
            String text = pushBaseBean.getName() + " " + pushBaseBean.getBedNum() + "床";
            int chatType = 0;
            //设置消息内容
            MessageItem item = new MessageItem();
            item.setSessionId(sessionId);
            item.setHeadIconUrl(msgContent);
            item.setMsgName(msgName);
            item.setDate(timeStamp);
            //默认的是单聊
            item.setChatType(chatType);
            item.setMessage(text);
            item.setMsgType(1);
            noticePush(item);
        }
    }

    /**
     * Converts the item to a recent-list entry and posts the item to the UI only when the
     * conversion succeeds; the item is not written to the message table here.
     */
    private void noticePush(MessageItem item) {
        ChatViewEngine chatViewEngine = new ChatViewEngine();
        RecentItem recentItem = chatViewEngine.msg2RecentItem(item);
        if (recentItem == null) {
            LogUtil.info("返回 recentItem == null");
        } else {
            LogUtil.info(recentItem.toString());
            updateUI(item);
        }
    }

    /**
     * Downloads the file element to PUSH_<millis>.xml in the push folder, then reads it back and
     * parses it as push XML in the success callback; download and parse errors are only logged.
     */
    private void getFilePushMsg(TIMMessage msg) {
        TIMElem elem = msg.getElement(0);

        TIMFileElem e = (TIMFileElem) elem;
        // 将文件下载的地址存放到SD卡
        long timeStamp = System.currentTimeMillis();
        String xmlId = "PUSH_" + timeStamp + ".xml";
        // When the push folder is unavailable the message is skipped.
        File path = FileAccessor.getPushPathName();
        if (path == null) {
            return;
        }
        String absPath = path.getAbsolutePath();
        String xmlPath = absPath + "/" + xmlId;
        e.getToFile(xmlPath, new TIMCallBack() {
            @Override
            public void onSuccess() {
                ToastUtil.showMessage("保存文件成功！");
                try {
                    byte[] bytes = FileUtil.readFileBytes(xmlPath);
                    String strData = new String(bytes, StandardCharsets.UTF_8);
                    getPushMsg(msg, strData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String desc) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code列表请参见错误码表
                LogUtil.info("code:" + code + "desc" + desc);
            }
        });

    }

    /**
     * The text itself is the push XML; parse errors are printed and otherwise ignored.
     */
    private void getTextPushMsg(TIMMessage msg) {
        TIMElem elem = msg.getElement(0);
        TIMTextElem e = (TIMTextElem) elem;
        String strData = e.getText();
        try {
            getPushMsg(msg, strData);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Saves the voice message only after the audio download succeeds, marked unread and carrying
     * the duration from the element; a failed download is only logged and nothing is saved.
     */
    private void getTxySoundMsg(final TIMMessage msg, final int chatType) {

        TIMElem elem = msg.getElement(0);
        TIMSoundElem e = (TIMSoundElem) elem;
        final String sessionId = msg.getConversation().getPeer();
        final String senderString = msg.getSender();
        final TIMMessage tempMsg = msg;
        final int voiceTime = (int) e.getDuration();
        //获取文件名
        String uuid = StringUtil.getMD5(String.valueOf(System.currentTimeMillis()));
        // The file name is the MD5 of the current millis with .mp3 appended, in the voice folder.
        uuid = uuid + ".mp3";
        final String mAmrPathName = FileAccessor.getVoicePathName() + "/" + uuid;
        e.getSoundToFile(mAmrPathName, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                //错误码code和错误描述desc，可用于定位请求失败原因
                //错误码code列表请参见错误码表
                LogUtil.info("错误码 = " + i + "描述 = " + s);
            }

            @Override
            public void onSuccess() {

                long timeStamp = tempMsg.timestamp() * 1000;
                String msgId = tempMsg.getMsgId();
                String msgName = "";
                String msgContent = "";
                if (chatType == 0) {
                    UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderString);
                    if (mUserBaseInfoBean == null) return;
                    msgName = mUserBaseInfoBean.getName();
                    msgContent = mUserBaseInfoBean.getHeadIconUrl();
                } else {
                    String groupName = mGroupDB.getGroupName(sessionId);
                    TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    if (user != null) {
                        msgName = user.getNickName();
                        msgContent = user.getFaceUrl();
                    }
                    msgName = setGroupNameCard(chatType, msgName, msg);
                }
                String msgStr = "[语音消息]";
                MessageItem item = new MessageItem(3, timeStamp, msgStr, msgContent,
                        true, 1, sessionId, chatType);
                // Voice items start unread so the chat screen can mark them until played.
                item.setVread(false);
                item.setMessageLocal(mAmrPathName);
                item.setVoiceTime(voiceTime);
                item.setIdentify(senderString);
                item.setMsgId(msgId);
                item.setMsgName(msgName);
                item.setIsSuccessSend(2);
                mMsgDB.saveMsg(item);
                updateUI(item);
            }
        });

    }

    /**
     * 解析和保存图片消息
     *
     * @param msg      聊天消息
     * @param chatType 聊天类型
     * @param elemType 图片元素的下标
     */
    private void getTxyImageMsg(TIMMessage msg, int chatType, int elemType) {

        // elemType is the element index: 0 for chat images and 1 for consultation screenshots.
        // URLs are collected by image type while walking the SDK list; at the thumbnail the walk
        // stops and the thumbnail is downloaded, so types listed after it are not collected.
        final TIMImageElem imageMsgItem = (TIMImageElem) msg.getElement(elemType);
        final String sessionId = msg.getConversation().getPeer();
        final String senderString = msg.getSender();
        String uuid = StringUtil.getMD5(String.valueOf(System.currentTimeMillis()));
        uuid = uuid + ".jpg";
        final String mImagePathName = FileAccessor.getImagePathName() + "/" + uuid;
        final String imageLocalSrc = mImagePathName;
        final long imageTimeStamp = msg.timestamp() * 1000;
        final TIMMessage txyImageMsg = msg;
        HashMap<String, String> imageUrlMap = new HashMap<>();
        //获取图片列表，此处有三张图片
        for (TIMImage image : imageMsgItem.getImageList()) {
            if (image.getType() == TIMImageType.Original) {
                imageUrlMap.put(TIMImageType.Original.toString(), image.getUrl());
                // Screenshot images also notify the capture screen with the original URL as soon
                // as it is seen.
                if (1 == elemType) {
                    showScreenCapture(image.getUrl());
                }
            } else if (image.getType() == TIMImageType.Thumb) {
                imageUrlMap.put(TIMImageType.Thumb.toString(), image.getUrl());
            } else if (image.getType() == TIMImageType.Large) {
                imageUrlMap.put(TIMImageType.Large.toString(), image.getUrl());
            }
            //下载缩略图到本地
            if (image.getType() == TIMImageType.Thumb) {
                File mImage = new File(mImagePathName);
                if (mImage.exists()) {
                    mImage.delete();
                } else {
                    // On success the item is saved with the original URL as remote source and the
                    // local thumbnail path, with sender lookup as in getTxyTextMsg.
                    image.getImage(mImagePathName, new TIMCallBack() {
                        @Override
                        public void onError(int i, String s) {
                            //错误码code和错误描述desc，可用于定位请求失败原因
                            //错误码code列表请参见错误码表
                            LogUtil.info("错误码 = " + i + "描述 = " + s);
                        }

                        @Override
                        public void onSuccess() {
                            String msgName = "";
                            String msgContent = "";
                            if (chatType == 0) {
                                UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderString);
                                if (mUserBaseInfoBean == null) return;
                                msgName = mUserBaseInfoBean.getName();
                                msgContent = mUserBaseInfoBean.getHeadIconUrl();
                            } else {
                                String groupName = mGroupDB.getGroupName(sessionId);
                                TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                                if (user != null) {
                                    msgName = user.getNickName();
                                    msgContent = user.getFaceUrl();
                                }
                                msgName = setGroupNameCard(chatType, msgName, msg);
                            }
                            MessageItem item = new MessageItem(2, imageTimeStamp, imageUrlMap.get(TIMImageType.Original.toString()), imageLocalSrc,
                                    msgContent, true, 1, sessionId, txyImageMsg.getMsgId(), chatType);
                            item.setIdentify(senderString);
                            item.setIsSuccessSend(2);
                            item.setMsgName(msgName);
                            mMsgDB.saveMsg(item);
                            updateUI(item);
                        }
                    });
                }
                // Leaves the loop after the thumbnail, so the item is built from whatever URLs
                // were collected up to this point.
                break;
            }
        }
    }

    private void getTxyVideoMsg(final TIMMessage msg, int chatType) {
        // Own messages are skipped. Snapshot and video are downloaded under MD5-of-millis names;
        // the item stores the snapshot file name without its folder, together with the full video
        // path.
        if (msg.isSelf()) {
            return;
        }
        final String sessionId = msg.getConversation().getPeer();
        final String senderString = msg.getSender();
        long imageTimeStamp = msg.timestamp() * 1000;
        TIMVideoElem e = (TIMVideoElem) msg.getElement(0);
        // The snapshot download only logs its result; the item does not wait for it.
        TIMSnapshot snapshot = e.getSnapshotInfo();
        String videoImgName = StringUtil.getMD5(String.valueOf(System.currentTimeMillis()));
        videoImgName = videoImgName + ".jpg";
        final String snapshotSavePath = FileAccessor.getImagePathName() + "/" + videoImgName;
        snapshot.getImage(snapshotSavePath, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.info("视频截图下载失败");
            }

            @Override
            public void onSuccess() {
                LogUtil.info("视频截图下载成功：" + snapshotSavePath);
            }
        });
        final String videoImgPathName = videoImgName;
        TIMVideo video = e.getVideoInfo();
        String videoName = StringUtil.getMD5(String.valueOf(System.currentTimeMillis()));
        videoName = videoName + ".mp4";
        final String videoSavePath = FileAccessor.getVideoPathName() + "/" + videoName;
        video.getVideo(videoSavePath, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                LogUtil.info("视频下载失败");
            }

            @Override
            public void onSuccess() {
                LogUtil.info("视频下载成功" + videoSavePath);
                String msgName = "";
                String msgContent = "";
                if (chatType == 0) {
                    UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderString);
                    if (mUserBaseInfoBean == null) return;
                    msgName = mUserBaseInfoBean.getName();
                    msgContent = mUserBaseInfoBean.getHeadIconUrl();
                } else {
                    TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    if (user != null) {
                        msgName = user.getNickName();
                        msgContent = user.getFaceUrl();
                    }
                    msgName = setGroupNameCard(chatType, msgName, msg);
                }
                MessageItem item = new MessageItem(14, imageTimeStamp, videoImgPathName, videoSavePath,
                        msgContent, true, 1, sessionId, msg.getMsgId(), chatType);
                item.setIdentify(senderString);
                item.setIsSuccessSend(2);
                item.setMsgName(msgName);
                mMsgDB.saveMsg(item);
                updateUI(item);
            }
        });
        // An item with send status 1 is saved and shown immediately, before the download; when the
        // video download succeeds its callback saves the same message id again with status 2.
        String msgName = "";
        String msgContent = "";
        if (chatType == 0) {
            UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(senderString);
            if (mUserBaseInfoBean == null) return;
            msgName = mUserBaseInfoBean.getName();
            msgContent = mUserBaseInfoBean.getHeadIconUrl();
        } else {
            TIMUserProfile user = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            if (user != null) {
                msgName = user.getNickName();
                msgContent = user.getFaceUrl();
            }
            msgName = setGroupNameCard(chatType, msgName, msg);
        }
        MessageItem item = new MessageItem(14, imageTimeStamp, videoImgPathName, videoSavePath,
                msgContent, true, 1, sessionId, msg.getMsgId(), chatType);
        item.setIdentify(senderString);
        item.setIsSuccessSend(1);
        item.setMsgName(msgName);
        mMsgDB.saveMsg(item);
        updateUI(item);
    }

    private void showScreenCapture(String message) {
        EventBus.getDefault().post(new CaptureScreenMessageEvent(message));
    }

    /**
     * Only record-discussion chats (type 4) take the sender's group name card, and only when it is
     * non-empty; other types return msgName unchanged.
     */
    private String setGroupNameCard(int chatType, String msgName, TIMMessage msg) {
        //病历讨论群使用群名片
        if (4 == chatType) {
            TIMGroupMemberInfo senderGroupMember = msg.getSenderGroupMemberProfile();
            if (senderGroupMember != null) {
                String nameCard = senderGroupMember.getNameCard();
                if (!StringUtil.StringisEmpty(nameCard)) {
                    msgName = senderGroupMember.getNameCard();
                }
            }
        }
        return msgName;
    }

    /**
     * Detaches from the SDK message listener and EventBus and drops the instance; the system, user
     * and friend database handles stay set. A later getInstance creates and registers a new
     * helper.
     */
    public void clear() {
        TIMManager.getInstance().removeMessageListener(this);
        sInstance = null;
        mMsgDB = null;
        mRecentDB = null;
        mGroupDB = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Offline batches arrive on the main thread and are parsed on the worker pool with isOffline
     * true, so consultation notices are skipped and nothing rings.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OfflineMsgEvent event) {
        //在主线程中获取离线消息事件
        List<TIMMessage> list = (List<TIMMessage>) event.getMsgEvent();
        // The list is read through an unchecked cast from the event payload.
        if (list == null) {
            return;
        }
        //消息体内容解析和保存
        saveMsgThread.execute(() -> {
            if (list.size() < 1) {
                LogUtil.info(" list.size() < 1");
                return;
            }
            // Handles may have been cleared by clear, so they are fetched again on the worker
            // before parsing.
            initData();
            saveImMessage(list, true);
        });
    }

    /**
     * Registers the current static instance, so it must run after sInstance is assigned, as
     * getInstance does.
     */
    private static void registerEventBus() {
        EventBus.getDefault().register(sInstance);
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> list) {
    }

    @Override
    public void onRefresh() {
    }

    /**
     * Background-only notification for consulting-room batches, based on the first message: the
     * title is the source conversation's group name when it has one, otherwise a fixed label.
     */
    private void showNetNotification(List<ConsultingMessage> consultationList) {
        if (consultationList == null || consultationList.size() == 0) return;
        if (Foreground.getInstance().isAppOnForeground()) return;
        String title = "诊室消息";
        String content = "";
        ConsultingMessage message = consultationList.get(0);
        if (message.getSrcMessage() != null) {
            TIMConversation conversation = message.getSrcMessage().getConversation();
            if (conversation != null && !StringUtil.StringisEmpty(conversation.getGroupName())) {
                title = conversation.getGroupName();
            }
        }

        // The body is the text itself for text messages and a bracketed label for other types;
        // unknown types show the generic [其他] label.
        switch (message.getMessageType()) {
            case MessageType.TEXT:
                content = message.getDataStr();
                break;
            case MessageType.IMAGE:
                content = "[图片]";
                break;
            case MessageType.VOICE:
                content = "[语音]";
                break;
            case MessageType.VIDEO:
                content = "[视频]";
                break;
            case MessageType.FILLED_PERSONAL_DATA:
                content = "[预诊单]";
                break;
            case MessageType.PUSH_PREDIAGNOSIS_SHEET:
                content = "[预诊单]";
                break;
            case MessageType.PUSH_DRUG_RECIPE:
            case MessageType.PUSH_ONLIE_MAKE_RECIPE:
                content = "[电子处方]";
                break;
            case MessageType.PUSH_ASSAY_APPLY:
                content = "[检验申请单]";
                break;
            case MessageType.PUSH_EXAMINE_APPLY:
                content = "[检查申请单]";
                break;
            case MessageType.PUSH_ASSAY_REPORT:
                content = "[检验报告]";
                break;
            case MessageType.PUSH_EXAMINE_REPORT:
                content = "[检查报告]";
                break;
            case MessageType.PUSH_DRUG_RECIPE_FINISH_PAY_UNSCRAMBLE:
                content = "[处方解读]";
                break;
            case MessageType.PUSH_EXAMINE_REPORT_FINISH_PAY_UNSCRAMBLE:
                content = "[检查报告解读]";
                break;
            case MessageType.PUSH_ASSAY_REPORT_FINISH_PAY_UNSCRAMBLE:
                content = "[检验报告解读]";
                break;
            case MessageType.PHYSICAL_REPORT:
                content = "[体检报告]";
                break;
            case MessageType.PUSH_ROOM_PATIENT_DISEASE_DETAIL:
                content = "[病情描述]";
                break;
            case MessageType.EXAM_TYPE:
                content = "[医学影像]";
                break;
            case MessageType.PUSH_SZYK_VIDEO:
                content = "[宣教视频]";
                break;
            default:
                content = "[其他]";
        }

        if (!StringUtil.StringisEmpty(title)) {
            ViewTools.showMsgNotification(CCPApplication.getInstance(), message.getPeer(), title, content, 0);
        }
    }

    /**
     * 是否提示
     */
    private static boolean isShockAndRingNetHospital() {
        // Returns false inside the doctor's do-not-disturb window and true otherwise, including
        // when do-not-disturb is off or either time is missing or parses to -1.
        DoctorServeTimeSetting doctorServeTimeSetting = CacheUser.getDoctorServeTimeSetting();
        boolean isPrompt = true;
        if (doctorServeTimeSetting != null && doctorServeTimeSetting.isAppNewsDnd()) {
            String dndStartTime = doctorServeTimeSetting.getDndStartTime();
            String dndEndTime = doctorServeTimeSetting.getDndEndTime();
            if (StringUtil.StringisEmpty(dndEndTime) || StringUtil.StringisEmpty(dndStartTime)) {
                return isPrompt;
            }
            int[] start = NetServiceSettingsActivity.parseTime(dndStartTime);
            int[] end = NetServiceSettingsActivity.parseTime(dndEndTime);
            if (start[0] == -1 || start[1] == -1 || end[0] == -1 || end[1] == -1) {
                return isPrompt;
            }
            Calendar cal = Calendar.getInstance();
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            // When start is before end the window is within one day: 12:00–14:00 mutes 13:00 (780
            // min, between 720 and 840). Otherwise it spans midnight: 22:00–07:00 mutes 23:30
            // (1410 > 1320) and 06:00 (360 < 420). Bounds are exclusive, so exactly 22:00 still
            // rings.
            if (start[0] < end[0] || start[0] == end[0] && start[1] < end[1]) {
                if (start[0] * 60 + start[1] < hour * 60 + minute && hour * 60 + minute < end[0] * 60 + end[1]) {
                    isPrompt = false;
                }
            } else {
                if (start[0] * 60 + start[1] < hour * 60 + minute || hour * 60 + minute < end[0] * 60 + end[1]) {
                    isPrompt = false;
                }
            }
        }
        return isPrompt;
    }

    /**
     * Routing for the whole batch is decided by the first message's peer, so a batch whose first
     * message is a ZS1_ room message goes entirely to the consulting-room path. Every path returns
     * false.
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list == null || list.size() == 0) {
            return false;
        }
        // An empty or null batch returns before any state changes.
        TIMMessage msg = list.get(0);
        TIMConversation peer = msg.getConversation();
        String peerId = peer.getPeer();
        if (peerId.startsWith("ZS1_")) {//专属人员的诊室消息单独处理
            // ZS1_ batches show a background notification, handle call signals, queue voice
            // downloads, notify listeners and then ring, subject only to do-not-disturb and the 5
            // s throttle.
            List<ConsultingMessage> consultationList = ConsultingRoomMsgManage.parseMessage((List) new ArrayList(list));
            showNetNotification(consultationList);
            dealNetAVMsg(consultationList);
            for (ConsultingMessage message : consultationList) {
                ConsultingRoomMsgManage.autoDownLoadVoice(message);
            }

            ReceiveMessageCallBackManager.getInstance().onNewMessages(consultationList);//通知界面
            ShockAndRing();
            return false;
        }
        initData();
        // Reset for each batch so that a duplicate push in an earlier batch does not silence this
        // one.
        notification = true;
        // Every message is reported as read before parsing; failures are only logged by
        // readMessageCallBack.
        for (TIMMessage message : list) {
            //收到消息后，可以直接调用setReadMessage接口上报
            final TIMConversation c1 = message.getConversation();
            if (c1 != null) {
                c1.setReadMessage(message, readMessageCallBack);
            }
        }
        //遍历消息列表
        for (TIMMessage msg1 : list) {
            // Push-account messages are parsed here, before saveImMessage, so getPushMsg can clear
            // notification before the batch's alerts are decided.
            if (StringUtil.getResourcesStr(R.string.annet_push_id).equals(msg1.getSender())) {
                //解析推送消息
                String msgId = msg1.getMsgId();
                LogUtil.info("收到推送消息：" + msgId);
                try {
                    parseAnnetPushMsg(msg1);
                } catch (Exception ex) {
                    LogUtil.info(ex);
                }
            } else {
                // Friendship tips are wrapped but not stored; group system messages are only
                // logged.
                if (TIMElemType.SNSTips == msg1.getElement(0).getType()) {
                    MessageIMItem imItem = MessageFactory.getMessage(msg1);
                } else if (TIMElemType.GroupSystem == msg1.getElement(0).getType()) {
                    //群组系统消息
                    parseGroupSystemMessage(msg1);
                } else if (TIMElemType.GroupTips == msg1.getElement(0).getType()) {
                    //群组Tip消息
                    parseGroupTipMessage(msg1);
                } else {
                    // Other group messages refresh the cached group details that getChatType reads
                    // to detect consultation, referral and record-discussion groups.
                    if (TIMConversationType.Group == msg1.getConversation().getType()) {
                        String sessionId = msg1.getConversation().getPeer();
                        IMUserInfoHelper.saveGroupDetailInfo(sessionId);
                    }
                }
            }
        }

        // The batch is saved only when its effective message id differs from the previous batch's,
        // which drops the same batch delivered twice in a row; lastMsgId is updated either way,
        // and a batch with no effective message returns before that.
        TIMMessage effectMsg = IMMsgHelper.getEffectMsg(list);

        if (effectMsg == null) return false;
        String now = effectMsg.getMsgId();
        if (!lastMsgId.equals(now)) {
            saveImMessage(list, false);
        }
        lastMsgId = now;
        return false;
    }

    /**
     * 处理诊室音视频消息
     *
     * @param consultationList 诊室消息
     */
    private void dealNetAVMsg(List<ConsultingMessage> consultationList) {
        // Only VIDEOCHAT messages are acted on. Hang-up and reject close the call activity, answer
        // fetches the room and opens the call window, and accept and new inquiry only show a
        // toast.
        List<ConsultingMessage> avMsgList = new ArrayList<>();
        for (ConsultingMessage message : consultationList) {
            if (message.getMessageType() == MessageType.VIDEOCHAT) {
                avMsgList.add(message);
            }
        }
        if (avMsgList.size() == 0) return;
        for (ConsultingMessage message : avMsgList) {
            // The first expired message ends processing, so later call messages in the same batch
            // are not handled.
            if (isExpired(message)) {
                return;
            }
            String avMsgType = message.getDataStr();
            int videoChatMsgType = ConsultingRoomMsgManage.getVideoChatMsgType(avMsgType);
            switch (videoChatMsgType) {
                case VideoChatMessageType.PAHANGUP:
                    CCPApplication.getInstance().removeAVActivity();
                    break;
                case VideoChatMessageType.PAREJECT:
                    ToastUtil.showMessage("对方拒绝了视频");
                    CCPApplication.getInstance().removeAVActivity();
                    break;
                case VideoChatMessageType.PAACCEPT:
                    ToastUtil.showMessage("已接听");
                    break;
                case VideoChatMessageType.NEWINQUIRY:
                    ToastUtil.showMessage("发起问诊");
                    break;
                case VideoChatMessageType.PAISANSWER:
                    readyAvParams(message);
                    break;
                default:
                    break;
            }
        }
    }

    private void readyAvParams(ConsultingMessage message) {
        // Fetches the consulting room by the message's group id; on code 0 with data it opens a
        // room call using the room id with the sender as both session and sender id, otherwise the
        // response or error is logged.
        String url = "https://hospital.example/v2/consultingRoom/getByGroupId/" + message.getPeer();
        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code");
            // Any non-zero code or missing data falls through to the log line below.
            if (code == 0) {
                JSONObject jsonObject = response.optJSONObject("data");
                if (jsonObject != null) {
                    ConsultingRoomBean consultingRoomBean = JsonUtil.json2Bean(jsonObject.toString(), ConsultingRoomBean.class);
                    String srcUser = message.getSender();
                    String roomNum = consultingRoomBean.getConsultingRoom().getId();
                    String callType = "0";
                    AvRoomParams avRoomParams = AvRoomParams.builder()
                            .roomNum(roomNum)
                            .sessionId(srcUser)
                            .callType(callType)
                            .senderId(srcUser)
                            .isRoomCall(true)
                            .consultingRoomBean(consultingRoomBean)
                            .build();
                    requestCallPermissions(avRoomParams);
                    return;
                }
            }
            LogUtil.d(response);
        }, error -> {
            LogUtil.info(error);
            LogUtil.d("收到诊室音视频消息,但是获取诊室失败");
        });
    }

    /**
     * Works in milliseconds, unlike the seconds check in parseAVMsg: a message 60000 ms old or
     * more is expired, while one 59999 ms old is still handled.
     */
    private boolean isExpired(ConsultingMessage message) {
        Long MsgTime = message.getMessageTime();
        long timeDifference = System.currentTimeMillis() - MsgTime;
        LogUtil.info("消息的时间差为：" + timeDifference);
        if (timeDifference >= (long) (1000 * 60)) {
            LogUtil.info("过期音视频消息，不作处理");
            return true;
        }
        return false;
    }

    private void parseGroupSystemMessage(TIMMessage msg) {
        LogUtil.info("群组系统消息暂不处理！！！");
    }

    /**
     * Only the group id is used, to refresh the cached group details; the results of the other
     * getters are discarded.
     */
    private void parseGroupTipMessage(TIMMessage msg) {
        TIMElem timElem = msg.getElement(0);
        if (timElem instanceof TIMGroupTipsElem) {
            TIMGroupTipsElem timGroupTipsElem = (TIMGroupTipsElem) timElem;
            String groupId = timGroupTipsElem.getGroupId();
            timGroupTipsElem.getGroupName();
            timGroupTipsElem.getOpUserInfo();
            timGroupTipsElem.getChangedUserInfo();
            timGroupTipsElem.getTipsType();
            IMUserInfoHelper.saveGroupDetailInfo(groupId);
        }

    }

    /**
     * Receives send-status updates from the sendTimMessage overloads; onTIMMessageError is called
     * only for SDK send errors, right after onTIMMessageReport.
     */
    public interface OnMessageReportCallback {
        /**
         * 消息上报回调
         *
         * @param item 消息
         */
        void onTIMMessageReport(MessageItem item);

        /**
         * 消息上报错误回调
         *
         * @param errCode  错误码
         * @param errorMsg 发送失败的消息
         */
        default void onTIMMessageError(int errCode, MessageItem errorMsg) {

        }
    }

    /**
     * Shared callback for the read reports sent in onNewMessages; errors are logged and success
     * does nothing.
     */
    private final TIMCallBack readMessageCallBack = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
            LogUtil.info("设置已读消息失败" + code + "," + desc);
        }

        @Override
        public void onSuccess() {

        }
    };
}
