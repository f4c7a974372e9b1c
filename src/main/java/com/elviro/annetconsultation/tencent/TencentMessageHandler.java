/*
 * Receives message batches from the IM SDK and turns each one into a MessageItem, or into a push,
 * authorization or call record. Each result is saved through the shared stores and posted on
 * EventBus for the screens. onNewMessages is the live entry point: it marks messages read, routes
 * messages from the push account to the push parsers, refreshes group data, and then hands the
 * batch to processMessages. processMessages skips stored ids, sets aside team-room messages and
 * dispatches custom payloads by their type string; the unread-group event feeds the same method on
 * a worker thread with fromLive set. Media items are saved only once their download succeeds, so
 * they reach the UI asynchronously. Outgoing sends report their state to the static listener and
 * write it to the message store.
 */
package com.elviro.annetconsultation.tencent;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.elviro.annetconsultation.AlertSoundPlayer;
import com.elviro.annetconsultation.CCPApplication;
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
import com.elviro.annetconsultation.engine.ConsultationService;
import com.elviro.annetconsultation.engine.ConsultationMemberEngine;
import com.elviro.annetconsultation.engine.ReferralApi;
import com.elviro.annetconsultation.engine.event.UnreadGroupMessagesHolder;
import com.elviro.annetconsultation.engine.event.ScreenCaptureHolder;
import com.elviro.annetconsultation.engine.event.MessageItemHolder;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.FriendCache;
import com.elviro.annetconsultation.track.DataStore;
import com.elviro.annetconsultation.track.AuthorizePushManager;
import com.elviro.annetconsultation.track.PushManager;
import com.elviro.annetconsultation.track.ContactStore;
import com.elviro.annetconsultation.track.MessageStore;
import com.elviro.annetconsultation.track.RecentStore;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.util.AppForegroundUtil;
import com.elviro.annetconsultation.util.PreferenceUtils;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.message.MessageInfo;
import com.elviro.annetconsultation.tencent.message.ChatMessageHelper;
import com.elviro.annetconsultation.tencent.message.NewMessageNotifier;
import com.elviro.annetconsultation.tencent.message2.MessageElementFactory;
import com.elviro.annetconsultation.tencent.message2.MessageUtil;
import com.elviro.annetconsultation.tencent.message.element.CustomMessage;
import com.elviro.annetconsultation.tencent.message.element.BaseMessage2;
import com.elviro.annetconsultation.tencent.message.element.TextMessage;
import com.elviro.annetconsultation.tencent.message.element.ImageMessage;
import com.elviro.annetconsultation.tencent.message.element.FileMessage;
import com.elviro.annetconsultation.tencent.message.element.VideoMessage;
import com.elviro.annetconsultation.tencent.message.element.VoiceMessage;
import com.elviro.annetconsultation.tencent.media.FileUtil;
import com.elviro.annetconsultation.tencent.im.ConsultationState;
import com.elviro.hospital.szykyy.R;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage.MessageType;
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

/**
 * Implements the SDK's new-message and refresh listeners. It is obtained only through getInstance,
 * which also registers it on the default EventBus so onMessageEvent receives unread group batches;
 * release removes it from TIMManager's listeners and from EventBus and drops the singleton.
 */
public class TencentMessageHandler implements TIMMessageListener, TIMRefreshListener {

    /**
     * Created lazily by getInstance and cleared by release, after which the next getInstance call
     * builds and registers a fresh handler.
     */
    private static TencentMessageHandler instance;
    /**
     * Store fields are filled by initStores from AppManager and UserInfoManager, only while still
     * null. The handlers read them without null checks, so initStores runs before parsing on both
     * entry paths.
     */
    private MessageStore messageStore;
    private RecentStore sessionStore;
    private DataStore groupCache;
    private ContactStore contactCache;
    private UserInfoManager2 userInfoCache;
    private FriendCache friendInfoCache;
    /**
     * Shared by all batches. onNewMessages sets it to true at the start of each live batch, and
     * handlePushJson clears it for duplicate, DELETE, UPDATE or non-ADD critical-value pushes.
     * notifyIfNeeded reads it to decide whether to ring, and handleNotification reads it to choose
     * the text for push-account notifications.
     */
    private static boolean enableRing = true;
    /**
     * Runs processEventObject off the main thread for unread group batches; with four threads, up
     * to four such batches can be parsed at the same time.
     */
    private static final ExecutorService executor =
            Executors.newFixedThreadPool(4);

    /**
     * Wall-clock time of the last ring. It is static so that the five-second debounce in
     * playNotificationSound covers every caller, including notifyFriendRequest.
     */
    private static long lastRingTime;

    /**
     * Outgoing-message callbacks for the chat screen. onSendStateChanged fires after isSuccessSend
     * is set to 0 (failed) or 2 (sent). onSendFailed fires only on an SDK send error, right after
     * the state change, and carries the SDK error code.
     */
    public interface MessageSendListener {
        void onSendStateChanged(MessageItem message);

        void onSendFailed(
                int errCode,
                MessageItem message);
    }

    /**
     * Static and shared: the chat in front. While it is null, send results are written to the
     * store but not reported.
     */
    private static MessageSendListener listener;
    /**
     * The Application instance. Activities started from a non-Activity context need
     * FLAG_ACTIVITY_NEW_TASK, which is why every startActivity call in this class adds that flag.
     */
    private final Context context;

    /**
     * Id of the last message of the previous live batch; onNewMessages skips parsing when a batch
     * ends with the same id. It starts as the literal text msgId, so the first batch is parsed
     * unless its last message carries exactly that id.
     */
    private String lastMsgId = "msgId";

    /**
     * Replaces the single shared listener. Passing null stops the reports, while send results are
     * still written to the message store.
     */
    public static void setListener(MessageSendListener listener1) {
        TencentMessageHandler.listener = listener1;
    }


    /**
     * Millisecond time at which startVideoCall last accepted a consultation call invite; invites
     * arriving within three seconds of it are dropped.
     */
    private long lastInviteTime = 0L;

    /**
     * One callback shared by every setReadMessage call in onNewMessages. Success needs no action
     * and failures are only logged, so a failed read mark never stops the batch.
     */
    private final TIMCallBack readMessageCallback = new TIMCallBack() {
        @Override
        public void onSuccess() {

        }

        @Override
        public void onError(int code, String desc) {
            LogUtils.logMessage("设置已读消息失败" + code + "," + desc);
        }
    };

    /**
     * Left empty: this handler reacts only to new-message batches and to the unread-group event.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {

    }

    /**
     * 判断json推送信息是不是危急值
     *
     * @param json
     * @return
     */
    private Boolean isPushMsg(String json) {
        // A plain substring test for Type="0" anywhere in the text, with no XML or JSON parsing.
        // parsePushCustomElems tries this test before the two authorization tests, so text
        // carrying several Type attributes is handled as a push.
        Boolean isAnnetPush = false;
        int pos = json.indexOf("Type=\"0\"");
        if (pos != -1) {
            isAnnetPush = true;
        }
        return isAnnetPush;
    }

    /**
     * 处理推送json字符串
     *
     * @param message
     * @param json
     */
    private void handlePushJson(TIMMessage message, String json) {
        // The parser may return null, in which case nothing is stored, rung or shown.
        AnnetPushBean pushBean = JsonParser.parsePushBean(json);
        if (pushBean != null) {
            // The SDK timestamp is in seconds; multiplying by 1000 gives milliseconds for Date and
            // MessageItem, so 1700000000 becomes 1700000000000.
            long tmpTime = message.timestamp() * 1000;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
            Date msgDate = new Date(tmpTime);
            String sendTimeStr = sdf.format(msgDate);
            if (CommonUtil.isEmpty(sendTimeStr)) {
                sendTimeStr = "";
            }
            // The formatted send time is copied into every bean built from this payload.
            List<PushBaseBean> pushBeans = JsonParser.toPushBeans(pushBean, sendTimeStr);
            // 数据库添加危急值推送数据
            PushManager pushManager = AppManager.getInstance().getPushManager();
            // Only the first bean decides the duplicate and action handling. An empty list throws
            // here, and the try blocks in the callers catch it.
            PushBaseBean pushBaseBean = pushBeans.get(0);
            // The duplicate check runs before saveAll, so it sees the store as it was before this
            // payload arrived.
            Boolean isContain = pushManager.contains(pushBaseBean);
            // All beans are saved even for duplicates, deletes and updates; only the reminder and
            // the recent-list entry depend on the checks below.
            pushManager.saveAll(pushBeans);
            if (isContain) {
                LogUtils.logMessage("危急值信息已经存在：" + pushBaseBean.getPushFlag() + "类型：" + pushBaseBean.getVirtualType());
                // Clearing the flag suppresses the ring for the rest of this live batch, because
                // onNewMessages handles push-account messages before processMessages reaches
                // notifyIfNeeded.
                enableRing = false;
            } else {
                // DELETE and UPDATE actions only change stored data, so they neither ring nor
                // create a recent-list entry.
                if ("DELETE".equals(pushBaseBean.getVirtualType()) || "UPDATE".equals(pushBaseBean.getVirtualType())) {
                    LogUtils.logMessage("不是危急值的添加消息，不做消息提醒和界面更新");
                    enableRing = false;
                } else {
                    // Defaults before pushType is read: the insurance session id, the
                    // critical-value icon and the critical-value title. Type "0" switches the
                    // session to the critical-value channel. Type "1" keeps the insurance session
                    // and switches the title and icon to insurance. Any other type uses the
                    // critical-value session, icon and title.
                    String sessionId = "AnnetPushMedicalInsurance";
                    String headIconUrl = "AnnetPushCirticalValues";
                    String msgName = "检验危急值";
                    String pushType = pushBaseBean.getPushType();
                    if ("0".equals(pushType)) {// 危急值
                        LogUtils.logMessage("解析推送成功----检验危急值----" + pushBaseBean.toString());
                        // DELETE and UPDATE were already excluded above, so here only ADD or an
                        // empty action continues; any other action returns without a reminder or a
                        // recent entry.
                        if (!"ADD".equals(pushBaseBean.getVirtualType()) && !"".equals(pushBaseBean.getVirtualType())) {
                            LogUtils.logMessage("不是危急值的添加消息，不做消息提醒和界面更新");
                            enableRing = false;
                            return;
                        }
                        // Only critical values start the alert reminder, and they do so before the
                        // recent entry is built.
                        AlertSoundPlayer.getInstance().startReminder(true);
                        sessionId = "AnnetPushCirticalValues";
                    } else if ("1".equals(pushType)) {//医保
                        LogUtils.logMessage("解析推送成功----医保更新----" + pushBaseBean.toString());
                        msgName = "医保更新";
                        headIconUrl = "AnnetPushMedicalInsurance";
                    } else {
                        sessionId = "AnnetPushCirticalValues";
                    }
                    // The recent-list text is the patient name, a space, then the bed number
                    // followed by 床; bed 12 gives "<name> 12床".
                    String content = pushBaseBean.getName() + " " + pushBaseBean.getBedNum() + "床";
                    MessageItem item = new MessageItem();
                    item.setSessionId(sessionId);
                    item.setHeadIconUrl(headIconUrl);
                    item.setMsgName(msgName);
                    item.setDate(tmpTime);
                    // The item goes only to the recent list through showRecentItem; it is never
                    // written to the message store.
                    item.setChatType(0);
                    item.setMessage(content);
                    item.setMsgType(1);
                    showRecentItem(item);
                }
            }
        }
    }

    /**
     * 处理危急值推送信息
     *
     * @param message
     */
    private void handleTextPush(TIMMessage message) {
        // Only the first element is read and cast as text, since handlePushMessage has already
        // checked its type. Exceptions from parsing are printed and swallowed, so one bad payload
        // cannot stop the rest of the batch.
        TIMTextElem elem = (TIMTextElem) message.getElement(0);
        String text = elem.getText();
        try {
            handlePushJson(message, text);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 危急值回调
     *
     * @param item
     */
    private void showRecentItem(MessageItem item) {
        // Updates the recent-conversation entry for a push or authorization item. The item is
        // posted to the UI only when updateRecentItem returns an entry; a null result leaves the
        // screens unchanged.
        ConsultationMemberEngine consultationMemberEngine = new ConsultationMemberEngine();
        RecentItem recentItem = consultationMemberEngine.updateRecentItem(item);
        if (recentItem == null) {
            LogUtils.logMessage("返回 recentItem == null");
        } else {
            LogUtils.logMessage(recentItem.toString());
            postMessageItem(item);
        }
    }

    /**
     * Private, so the only instance comes from getInstance. The stores are filled here and then
     * refilled lazily before each parse.
     */
    private TencentMessageHandler() {
        context = CCPApplication.getInstance();
        initStores();
    }


    /**
     * 处理转诊邀约信息
     *
     * @param message 会诊消息内容
     * @param type    邀约类型
     */
    private void showTransConsultationNotice(String message, String type, String consultationId) {
        // The three transfer types lead to the same referral lookup and invitation screen, and any
        // other type is ignored. message holds the per-type text built in handleGroupCreateTip.
        if ("TransConsultation_Invitation".equals(type)) {
            launchTransConsultation(consultationId, message);
        }
        if ("TransConsultation_Accept".equals(type)) {
            launchTransConsultation(consultationId, message);
        }
        if ("TransConsultation_Reject".equals(type)) {
            launchTransConsultation(consultationId, message);
        }
    }

    /**
     * @param consultationId
     * @param descMsg        需要显示到通知界面的消息内容
     */
    private void launchTransConsultation(String consultationId, String descMsg) {
        // Looks up the referral asynchronously. On success the result is cast to Consultation,
        // marked as consultation type 1 and opened in the invitation screen with session type 2
        // and the description text. A failure is only logged, so no screen appears.
        ReferralApi.getInstance().getReferralInfo(consultationId, new ResponseCallBack() {

            @Override
            public void successCallBack(Object obj) {

                Consultation consultation = (Consultation) obj;
                consultation.setCONSULTATION_TYPE(1);

                Intent intent = new Intent(context, ConsultationInvitationActivity.class);
                intent.putExtra("sessionType", 2);
                intent.putExtra("descMsg", descMsg);
                Bundle b = new Bundle();
                b.putSerializable("consultation", consultation);
                intent.putExtras(b);
                // Required because context is the Application, not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

            @Override
            public void failCallBack(String errCode) {
                LogUtils.logMessage("转诊获取失败，错误码：" + errCode);
            }
        });
    }

    /**
     * Receives the unread group batch from onMessageEvent on an executor thread; the cast assumes
     * the event value is a list of SDK messages. An empty list is logged and dropped. Store fields
     * are refilled if any are null, and parsing runs with fromLive true, so unknown custom types
     * are not treated as group tips and the batch does not ring.
     */
    private void processEventObject(Object obj) {
        List<TIMMessage> msgs = (List<TIMMessage>) obj;
        if (msgs.size() < 1) {
            LogUtils.logMessage(" list.size() < 1");
            return;
        }
        // 初始化本地存储器
        initStores();
        // 解析消息列表
        processMessages(msgs, true);
    }

    /**
     * 存储图片消息
     *
     * @param type
     * @param index
     */
    private void handleImageMessage(TIMMessage msg, int type, int index) {
        // Index 0 means a normal image message, and index 1 means the image element of a
        // screenshot message sent by handleScreenshot. The SDK image list is walked in order,
        // recording each URL by image type until the thumbnail entry is reached. At that point the
        // thumbnail is fetched to filePath and the loop stops, so image types listed after the
        // thumbnail never enter imageMap.
        TIMElem elem = msg.getElement(index);
        //解析图片信息
        TIMImageElem e = (TIMImageElem) elem;
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        // The local file name comes from the encoded current time, not from the message, plus a
        // .jpg suffix.
        String name = AppForegroundUtil.encode(String.valueOf(System.currentTimeMillis())) + ".jpg";
        String filePath = AppPaths.getImageDir() + "/" + name;
        final long tmpTime = msg.timestamp() * 1000;
        // Filled during the loop and read later inside the download callback, which captures the
        // same map.
        final HashMap<String, String> imageMap = new HashMap<>();
        for (TIMImage timImage : e.getImageList()) {
            if (timImage.getType() == TIMImageType.Original) {
                imageMap.put(TIMImageType.Original.toString(), timImage.getUrl());
                // Index 1 is the screenshot path. Only there is the original URL also posted
                // through ScreenCaptureHolder for the open screen.
                if (1 == index) {
                    postImageEvent(timImage.getUrl());
                }
            } else if (timImage.getType() == TIMImageType.Thumb) {
                imageMap.put(TIMImageType.Thumb.toString(), timImage.getUrl());
            } else if (timImage.getType() == TIMImageType.Large) {
                imageMap.put(TIMImageType.Large.toString(), timImage.getUrl());
            }

            if (timImage.getType() == TIMImageType.Thumb) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                } else {
                    // The item is saved and posted only from this callback, after the thumbnail
                    // has reached filePath. A download error is only logged, so the image then
                    // never appears in the chat.
                    timImage.getImage(filePath, new TIMCallBack() {
                        @Override
                        public void onSuccess() {
                            String name;
                            String headIconUrl;
                            // In one-to-one chats a sender missing from userInfoCache drops the
                            // message. Group messages fall back to the SDK profile, with an empty
                            // icon when no profile is found.
                            if (type == 0) {//个人消息
                                UserBaseInfoBean userBaseInfoBean =
                                        userInfoCache.getUser(oId);
                                if (userBaseInfoBean == null) {
                                    return;
                                } else {
                                    name = userBaseInfoBean.getName();
                                    headIconUrl = userBaseInfoBean.getHeadIconUrl();
                                }
                            } else {
                                groupCache.getGroupName(userId);
                                TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                                String nickName = "";
                                if (timUserProfile != null) {
                                    nickName = timUserProfile.getNickName();
                                    headIconUrl = timUserProfile.getFaceUrl();
                                } else {
                                    headIconUrl = "";
                                }
                                name = getSenderName(type, nickName, msg);
                            }
                            // Message type 2, with the Original URL as content and the local
                            // thumbnail path next to it; if the list had no Original entry before
                            // the thumbnail, the content is null.
                            MessageItem localMessage = new MessageItem(2, tmpTime, imageMap.get(TIMImageType.Original.toString()), filePath, headIconUrl, true,
                                    1, userId, msg.getMsgId(), type);
                            localMessage.setIdentify(oId);
                            localMessage.setIsSuccessSend(2);
                            localMessage.setMsgName(name);
                            messageStore.save(localMessage);
                            postMessageItem(localMessage);
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
                        }
                    });
                }
                break;
            }
        }
    }


    /**
     * 本地持久化声音消息
     *
     * @param msg
     */
    private void handleSoundMessage(TIMMessage msg, int type) {
        // Reads the first element as sound and downloads it to the voice directory under a
        // time-based .mp3 name. The item is built only in the success callback: type 3, the local
        // path, the duration truncated to int as voice time, and marked unheard (vread false). A
        // download error only logs.
        TIMElem elem = msg.getElement(0);
        //声音消息
        TIMSoundElem e = (TIMSoundElem) elem;
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        final int len = (int) e.getDuration();
        // 持久化获取到的声音消息
        String soundName = AppForegroundUtil.encode(String.valueOf(System.currentTimeMillis())) + ".mp3";
        String contentPath = AppPaths.getVoiceDir() + "/" + soundName;
        e.getSoundToFile(contentPath, new TIMCallBack() {
            @Override
            public void onSuccess() {
                final long tmpTime = msg.timestamp() * 1000;
                final String messageId = msg.getMsgId();
                String name;
                String headIconUrl;
                // The sender is resolved when the download finishes, not when the message arrives,
                // so the user cache is read at that later moment.
                if (type == 0) {//个人消息
                    UserBaseInfoBean userBaseInfoBean =
                            userInfoCache.getUser(oId);
                    if (userBaseInfoBean == null) {
                        return;
                    } else {
                        name = userBaseInfoBean.getName();
                        headIconUrl = userBaseInfoBean.getHeadIconUrl();
                    }
                } else {
                    groupCache.getGroupName(userId);
                    TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    String nickName = "";
                    if (timUserProfile != null) {
                        nickName = timUserProfile.getNickName();
                        headIconUrl = timUserProfile.getFaceUrl();
                    } else {
                        headIconUrl = "";
                    }
                    name = getSenderName(type, nickName, msg);
                }

                MessageItem localMessage =
                        new MessageItem(3, tmpTime, "[语音消息]", headIconUrl, true, 1, userId, type);
                localMessage.setVread(false);
                localMessage.setMessageLocal(contentPath);
                localMessage.setVoiceTime(len);
                localMessage.setIdentify(oId);
                localMessage.setMsgId(messageId);
                localMessage.setMsgName(name);
                localMessage.setIsSuccessSend(2);
                messageStore.save(localMessage);
                postMessageItem(localMessage);
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
            }
        });
    }

    /**
     * 处理文本消息
     *
     * @param msg
     * @param type
     */
    private void handleTextMessage(TIMMessage msg, int type) {
        // Builds a type 1 item from the first element's text. In one-to-one chats the sender must
        // be in userInfoCache, otherwise the message is dropped unsaved. In group chats the name
        // and icon come from the SDK profile, and getSenderName prefers the group name card in
        // record-discussion groups (type 4).
        String content;
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        String headIconUrl = "";
        String name = "";
        if (type == 0) {//个人消息
            UserBaseInfoBean userBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (userBaseInfoBean == null) {
                return;
            } else {
                name = userBaseInfoBean.getName();
                headIconUrl = userBaseInfoBean.getHeadIconUrl();
            }
        } else {//组会诊、讨论信息
            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            String nickName = "";
            if (timUserProfile != null) {
                nickName = timUserProfile.getNickName();
                headIconUrl = timUserProfile.getFaceUrl();
            }
            name = getSenderName(type, nickName, msg);
        }

        final long tmpTime = msg.timestamp() * 1000;
        TIMElem elem = msg.getElement(0);
        final String messageId = msg.getMsgId();
        //文本
        TIMTextElem e = (TIMTextElem) elem;
        // A null element gives empty content rather than a skipped message.
        if (e == null) {
            content = "";
        } else {
            content = e.getText();
        }
        //持久化
        MessageItem localMessage =
                new MessageItem(1, tmpTime, content, headIconUrl, true, 1, userId, type);
        localMessage.setIdentify(oId);
        localMessage.setMsgId(messageId);
        // The group id is set to the peer for every session type, so in one-to-one chats it holds
        // the other user's id.
        localMessage.setGroup_id(userId);
        localMessage.setMsgName(name);
        localMessage.setIsSuccessSend(2);
        messageStore.save(localMessage);
        postMessageItem(localMessage);

    }

    /**
     * 处理视频消息
     *
     * @param msg
     * @param type
     */
    private void handleVideoMessage(TIMMessage msg, int type) {
        // Messages sent by this account are ignored. The snapshot and the video are downloaded
        // separately. The snapshot callback only logs; the video callback saves and posts a type
        // 14 item holding the snapshot file name and the local .mp4 path.
        if (msg.isSelf()) {
            return;
        }
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        final long tmpTime = msg.timestamp() * 1000;
        TIMElem elem = msg.getElement(0);
        //视频消息
        TIMVideoElem e = (TIMVideoElem) elem;
        String imageName, contentPath;
        //保存截图
        TIMSnapshot snapshot = e.getSnapshotInfo();
        //获取后缀为jpg的图片
        imageName = AppForegroundUtil.encode(String.valueOf(System.currentTimeMillis())) + ".jpg";
        // The snapshot is written to the image directory under imageName, and the item keeps only
        // that name, not the full path.
        final String thumbPath = AppPaths.getImageDir() + "/" + imageName;
        snapshot.getImage(thumbPath, new TIMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.logMessage("视频截图下载成功：" + thumbPath);
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logMessage("视频截图下载失败");
            }
        });
        //保存视频本体
        TIMVideo video = e.getVideoInfo();
        contentPath = AppPaths.getVideoDir() + "/" + AppForegroundUtil.encode(String.valueOf(System.currentTimeMillis())) + ".mp4";
        final String finalImageName = imageName;
        final String finalContentPath = contentPath;
        video.getVideo(finalContentPath, new TIMCallBack() {
            @Override
            public void onSuccess() {
                String name;
                String headIconUrl;
                LogUtils.logMessage("视频下载成功" + finalContentPath);
                // As in the other media handlers, a one-to-one sender missing from the cache stops
                // the save inside the download callback.
                if (type == 0) {//个人消息
                    UserBaseInfoBean userBaseInfoBean =
                            userInfoCache.getUser(oId);
                    if (userBaseInfoBean == null) {
                        return;
                    } else {
                        name = userBaseInfoBean.getName();
                        headIconUrl = userBaseInfoBean.getHeadIconUrl();
                    }
                } else {
                    TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    String nickName = "";
                    if (timUserProfile != null) {
                        nickName = timUserProfile.getNickName();
                        headIconUrl = timUserProfile.getFaceUrl();
                    } else {
                        headIconUrl = "";
                    }
                    name = getSenderName(type, nickName, msg);
                }
                MessageItem localMessage =
                        new MessageItem(14, tmpTime, finalImageName, finalContentPath, headIconUrl,
                                true, 1, userId, msg.getMsgId(), type);
                localMessage.setIdentify(oId);
                localMessage.setIsSuccessSend(2);
                localMessage.setMsgName(name);
                messageStore.save(localMessage);
                postMessageItem(localMessage);

            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logMessage("视频下载失败");
            }
        });
        String headIconUrl = "";
        String name = "";
        if (type == 0) {//个人消息
            UserBaseInfoBean userBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (userBaseInfoBean == null) {
                return;
            } else {
                name = userBaseInfoBean.getName();
                headIconUrl = userBaseInfoBean.getHeadIconUrl();
            }
        } else {
            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            String nickName = "";
            if (timUserProfile != null) {
                nickName = timUserProfile.getNickName();
                headIconUrl = timUserProfile.getFaceUrl();
            }
            name = getSenderName(type, nickName, msg);
        }
        // 持久化获取到的截图消息
        MessageItem localMessage =
                new MessageItem(14, tmpTime, imageName, contentPath, headIconUrl,
                        true, 1, userId, msg.getMsgId(), type);
        localMessage.setIdentify(oId);
        localMessage.setIsSuccessSend(1);
        localMessage.setMsgName(name);
        messageStore.save(localMessage);
        postMessageItem(localMessage);

    }


    /**
     * 处理推送文件消息
     *
     * @param msg
     */
    private void handleFileElem(TIMMessage msg) {
        // Push payloads can also arrive as a file element. It is downloaded to the push directory
        // as PUSH_<millis>.xml, read back as UTF-8 text and handed to handlePushJson, the same
        // parser used for text pushes. If the push directory is null, the method returns before
        // any download.
        TIMFileElem fileElem = (TIMFileElem) msg.getElement(0);
        String fileName = "PUSH_" + System.currentTimeMillis() + ".xml";
        File file = AppPaths.getPushDir();
        if (file == null) {
            return;
        }
        final String filePath = file.getAbsolutePath() + "/" + fileName;
        fileElem.getToFile(filePath, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                // 错误
                LogUtils.logMessage("code:" + code + "desc" + desc);

            }

            @Override
            public void onSuccess() {
                // The toast and the parsing both run only after a successful download; read or
                // parse errors are printed and swallowed.
                ToastUtils.show("保存文件成功！");
                try {
                    byte[] bytes = FileUtil.readFileBytes(filePath);
                    String json = new String(bytes, StandardCharsets.UTF_8);
                    handlePushJson(msg, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills each store field from AppManager or UserInfoManager only while it is null, so repeated
     * calls keep the existing references.
     */
    private void initStores() {
        AppManager appManager = AppManager.getInstance();
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        if (null == messageStore) {
            messageStore = appManager.getMessageStore();
        }
        if (null == sessionStore) {
            sessionStore = appManager.getRecentStore();
        }
        if (null == groupCache) {
            groupCache = appManager.getGroupStore();
        }
        if (null == contactCache) {
            contactCache = appManager.getContactStore();
        }
        if (null == userInfoCache) {
            userInfoCache = userInfoManager.getUserInfoStore();
        }
        if (null == friendInfoCache) {
            friendInfoCache = userInfoManager.getFriendCache();
        }
    }

    /**
     * Creates the handler on first use and registers it on EventBus in the same step;
     * registerEventBus reads the static field, so it has to run after the assignment.
     */
    public static TencentMessageHandler getInstance() {
        if (null == instance) {
            instance = new TencentMessageHandler();
            registerEventBus();
        }
        return instance;
    }

    /**
     * 消息解析结果提交主线程
     *
     * @param item
     */
    private void postMessageItem(MessageItem item) {
        // Null items are ignored. Each saved or synthetic item is wrapped in MessageItemHolder and
        // posted on the default EventBus for any screen that subscribes.
        if (item == null) {
            return;
        }
        EventBus.getDefault().post(new MessageItemHolder(item));
    }

    /**
     * 通知界面收到加急会诊截图的原图地址
     *
     * @param url
     */
    private void postImageEvent(String url) {
        // Posts the Original URL of a screenshot image as a ScreenCaptureHolder event; only
        // handleImageMessage calls this, and only for index 1.
        EventBus.getDefault().post(new ScreenCaptureHolder(url));
    }

    /**
     * 更新消息状态
     *
     * @param message 消息对象
     * @param status  消息状态
     */
    private void updateMessageStatus(MessageItem message, int status) {
        // Writes the send state by message id; in this class 0 means failed and 2 means sent.
        if (null == message) {
            return;
        }
        messageStore.updateSendState(message.getMsgId(), status);
    }

    /**
     * 发送消息方法
     *
     * @param session 当前会话对象
     * @param item    待发送的消息
     * @param timMsg  待发送的腾讯云消息
     */
    public void sendMessage(TIMConversation session, MessageItem item, TIMMessage timMsg) {
        // 判断是否为空
        if (session == null) {
            LogUtils.logMessage("会话对象不能为空！");
            return;
        }
        if (item == null) {
            LogUtils.logMessage("会话消息不能为空！");
            return;
        }
        if (timMsg == null) {
            LogUtils.logMessage("腾讯云消息不能为空！");
            return;
        }
        // An item without a session id is rejected before any network work. If the session's
        // friend info is not cached, a server fetch is started, but the send does not wait for it.
        String sessionId = item.getSessionId();
        if (CommonUtil.isEmpty(sessionId)) {
            LogUtils.logMessage("会话Id不能为空！");
            return;
        }
        // 检查是否在缓存里
        if (!friendInfoCache.contains(sessionId)) {
            // 不在就去服务器拉取一个
            TencentImHelper.ensureFriendInfo(sessionId);
        }
        // 判断IM通信模块是否连接正常，若不正常，则给出提示，并通知界面刷新
        if (!IMConfig.connected) {
            // When IMConfig reports no connection, the message fails locally: state 0 is reported
            // to the listener, if one is set, and written to the store, and the SDK is never
            // called.
            LogUtils.logMessage("通讯模块暂不可用！");
            ToastUtils.show("通讯模块暂不可用");
            item.setIsSuccessSend(0);
            if (listener != null) {
                listener.onSendStateChanged(item);
            }
            // 数据库保存消息状态
            updateMessageStatus(item, 0);
            return;
        }
        // 正常发送消息
        sendMessageInternal(session, timMsg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                // SDK failure: state 0 goes to the listener along with the error code, then to the
                // store.
                LogUtils.logErrorCode(code, desc);
                item.setIsSuccessSend(0);
                if (listener != null) {
                    listener.onSendStateChanged(item);
                    listener.onSendFailed(code, item);
                }
                // 数据库保存消息状态
                updateMessageStatus(item, 0);
            }

            @Override
            public void onSuccess(TIMMessage timMessage) {
                // Success sets state 2. The returned SDK message is not used; the store is updated
                // through the item's own message id.
                item.setIsSuccessSend(2);
                if (listener != null) {
                    listener.onSendStateChanged(item);
                }
                // 数据库保存消息状态
                updateMessageStatus(item, 2);
            }
        });
    }


    /**
     * 加入IM项目安全控制
     *
     * @param session
     * @param message
     * @param callBack
     */
    public void sendMessageSafe(TIMConversation session, MessageItem item,
                                TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        // Unlike sendMessage, this passes the caller's callback straight to the session when
        // connected and does no null checks or store update. Only the offline branch marks the
        // item failed, and with a null item that branch just shows the toast.
        if (IMConfig.connected) {
            session.sendMessage(message, callBack);
        } else {
            ToastUtils.show("通讯模块暂不可用");
            //发送失败
            if (item != null) {
                item.setIsSuccessSend(0);
                if (listener != null) {
                    listener.onSendStateChanged(item);
                }
                // 数据库保存消息状态
                updateMessageStatus(item, 0);
            }
        }
    }

    /**
     * Decides from the doctor's do-not-disturb setting whether ring and vibration are allowed. A
     * missing setting, do-not-disturb switched off, an empty start or end time, or any unparsed
     * part (-1) all allow. Times are compared as minutes since midnight, and both ends of the
     * window are exclusive.
     */
    private static boolean isNotifyAllowed() {
        DoctorServeTimeSetting doctorServeTimeSetting =
                UserSession.getServeTimeSetting();
        //如果没有响应的设置 默认可以响铃
        if (doctorServeTimeSetting == null) {
            return true;
        }
        //新消息免打扰状态 默认关闭
        boolean isAppNewsDnd =
                doctorServeTimeSetting.isAppNewsDnd();
        if (!isAppNewsDnd) {
            return true;
        }
        String startTime =
                doctorServeTimeSetting.getDndStartTime();
        String endTime =
                doctorServeTimeSetting.getDndEndTime();
        if (CommonUtil.isEmpty(startTime) || CommonUtil.isEmpty(endTime)) {
            return true;
        }
        int[] startDate = NetServiceSettingsActivity.parseTime(startTime);
        int[] endDate = NetServiceSettingsActivity.parseTime(endTime);

        // Same-day window example, 08:30 to 12:00: the bounds are 510 and 720 minutes, so 10:00
        // (600) is silent while exactly 08:30 (510) still rings. When the start is not before the
        // end, the window wraps midnight: 22:00 to 07:00 gives 1320 and 420, so 23:00 (1380) and
        // 06:00 (360) are silent and 12:00 (720) rings. Equal start and end also take the wrapping
        // branch, which silences every minute except that one.
        if (startDate[0] != -1 && startDate[1] != -1 && endDate[0] != -1 && endDate[1] != -1) {
            //当前的时间
            Calendar calendar = Calendar.getInstance(); //得到日历
            // Calendar.getInstance uses the device's default time zone and locale.
            int currentHour = calendar.get(Calendar.HOUR_OF_DAY); //当前小时
            int currentMinute = calendar.get(Calendar.MINUTE);   //当前分

            //如果是同一天，或不是跨天的
            if (startDate[0] < endDate[0] || (startDate[0] == endDate[0] && startDate[1] < endDate[1])) {
                //判断是否在这个时间里
                if (startDate[0] * 60 + startDate[1] < currentHour * 60 + currentMinute
                        && currentHour * 60 + currentMinute < endDate[0] * 60 + endDate[1]) {
                    //这种情况是不能播放声音的
                    return false;
                } else {
                    //这种情况是可以播放声音的
                    return true;
                }
            } else {
                //判断是否在这个时间里
                if (startDate[0] * 60 + startDate[1] < currentHour * 60 + currentMinute
                        || currentHour * 60 + currentMinute < endDate[0] * 60 + endDate[1]) {
                    //这种情况是不能播放声音的
                    return false;
                } else {
                    //这种情况是可以播放声音的
                    return true;
                }
            }
        }
        return true;
    }

    /**
     * 获取自定义消息的类型
     *
     * @param message
     */
    private int getCustomMsgType(TIMMessage message) {
        // Maps the first element's custom payload to a numeric kind for handleNotification; -1
        // means the element is not custom or the key is unknown. The key is the payload's parsed
        // type when the JSON parses and the type is non-empty, otherwise the raw payload text
        // itself, so a bare ShareRecord payload gives 4. The four call-related strings all map to
        // 9.
        TIMElem elem = message.getElement(0);
        int type = -1;//不存在
        if (elem.getType() == TIMElemType.Custom) {
            TIMCustomElem customElem = (TIMCustomElem) elem;
            try {
                String dataStr = new String(customElem.getData(), StandardCharsets.UTF_8);
                try {
                    NetCustomMsg msg =
                            JsonUtils.fromJson(dataStr, NetCustomMsg.class);
                    if (msg != null) {
                        String data1 = msg.getType();
                        if (!CommonUtil.isEmpty(data1)) {
                            dataStr = data1;
                        }
                    }
                } catch (Exception e) {
                }
                // JSON errors are swallowed above so the raw-text fallback still reaches this
                // switch.
                switch (dataStr) {
                    case "ConsulatationCustomMsg":
                        type = 7;
                        break;
                    case "ShareRecord": //分享病例
                        type = 4;
                        break;
                    case "ANNET_WECHAT_CLOUDIMAGE"://上传到云端
                        type = 8;
                        break;
                    case "CustomRecord"://加入病例库
                        type = 6;
                        break;
                    case "ConsultationScreenshot":
                        type = 10;
                        break;
                    case "ConsultationVideoOrAudio":
                    case "TencentVideoOrAudio":
                    case "RefuseTencentVideoOrAudio":
                    case "HangUpTencentVideoOrAudio":
                        type = 9;
                        break;
                    case "MedicalConsult":
                        type = 11;
                        break;
                    case "ConsultationDateClock":
                        type = 12;
                        break;
                    case "SystemNotification":
                        type = 13;
                        break;
                    case "ConsultationSignedMessage":
                        type = 16;
                        break;
                    case "MDTConsultationNotification":
                        type = 19;
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return type;
    }

    /**
     * 处理普通消息
     *
     * @param msg
     */
    private void handleNormalMsg(TIMMessage msg) {
        // Dispatches non-custom messages by the first element's type, using the session type from
        // getGroupType. Other element types, such as file elements, fall through and are not
        // handled.
        TIMElemType elementType = msg.getElement(0).getType();
        int type = getGroupType(msg);
        // 选择消息类型
        if (elementType == TIMElemType.Text) {
            handleTextMessage(msg, type);
        } else if (elementType == TIMElemType.Sound) {
            handleSoundMessage(msg, type);
        } else if (elementType == TIMElemType.Image) {
            handleImageMessage(msg, type, 0);
        } else if (elementType == TIMElemType.Video) {
            handleVideoMessage(msg, type);
        }
    }

    /**
     * 处理纯文本通知
     *
     * @param msg
     */
    private void handleTextNotice(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saves a consultation notice as message type 7 and chat type 2, with the notice text
        // extracted from content by CommonUtil and the item flagged as new. A payload that did not
        // parse as JSON is dropped.
        if (netCustomMsg == null) {
            return;
        }
        // 发送方id
        String userId = msg.getConversation().getPeer();
        String content = netCustomMsg.getContent();
        // 发送时间
        long tmpTime = msg.timestamp() * 1000;
        String noticeContent = CommonUtil.parseNoticeContent(content);
        // 根据当前登录资料创建消息对象
        MessageItem localMessage = new MessageItem();
        localMessage.setSessionId(userId);
        localMessage.setGroup_id(userId);
        // 设置消息类型
        localMessage.setMsgType(7);
        // 设置消息发送时间
        localMessage.setDate(tmpTime);
        // 设置发送者资料
        localMessage.setIdentify(msg.getSender());
        // 设置发送类型
        localMessage.setChatType(2);
        localMessage.setMessage(noticeContent);
        localMessage.setComMeg(true);
        localMessage.setIsNew(1);
        localMessage.setMsgId(msg.getMsgId());
        messageStore.save(localMessage);
        postMessageItem(localMessage);
    }

    /**
     * 邀请类型消息
     *
     * @param msg
     */
    private void handleGroupCreateTip(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Handles custom messages whose type string matched no known case; this runs only on the
        // live path. The type string comes from the parsed JSON type or the raw payload. Any
        // non-empty string first refreshes the group details. The string is then split on dots:
        // two parts are an invitation type and a consultation id, and three parts are a transfer
        // type, a consultation id and the sender's name.
        TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
        try {
            String dataStr;
            if (netCustomMsg != null) {
                dataStr = netCustomMsg.getType();
            } else {
                dataStr = new String(elem.getData(), StandardCharsets.UTF_8);
            }
            if (CommonUtil.isEmpty(dataStr)) {
                return;
            }
            TencentImHelper.saveGroupDetailInfo(
                    msg.getConversation().getPeer());
            if ("SelectGroupMemberActivity".equals(dataStr)) {
                LogUtils.logMessage("创建普通群组时的消息提醒！");
            } else if ("RecordDiscussion".equals(dataStr)) {
                LogUtils.logMessage("创建病历讨论群组时的消息提醒！");
            } else {
                LogUtils.logMessage("创建会诊群组时的消息提醒！");
            }
            String[] temp =
                    dataStr.split("\\.");
            // Example: Consultation_Invitation.123 opens the invitation for consultation 123.
            // TransConsultation_Accept.123.Name, with no element description, builds Name followed
            // by the accepted-request text.
            if (temp.length == 2) {
                handleInvitation(temp[0], temp[1]);
            } else if (temp.length == 3) {
                //转诊业务
                String type = temp[0];
                String name = temp[2];
                String consultationId = temp[1];
                String desc = elem.getDesc();
                if (CommonUtil.isEmpty(desc)) {
                    if ("TransConsultation_Invitation".equals(type)) {
                        desc =
                                String.format(CommonUtil.getString(R.string.recive_from_trans_consultation), name);
                    }
                    if ("TransConsultation_Accept".equals(type)) {
                        desc =
                                name + CommonUtil.getString(R.string.recived_your_request);
                    }
                    if ("TransConsultation_Reject".equals(type)) {
                        desc =
                                name + CommonUtil.getString(R.string.refuse_your_request);
                    }
                }
                // Any other three-part type leaves desc empty unless the element carries a
                // description, and an empty desc ends the handling.
                if (CommonUtil.isEmpty(desc) || CommonUtil.isEmpty(consultationId) || CommonUtil.isEmpty(type)) {
                    return;
                }
                showTransConsultationNotice(desc, type, consultationId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理音视频消息
     *
     * @param msg
     */
    private void handleVideoMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Handles call-control custom messages. Content is dot-separated. Five parts are invitee,
        // room number, consultation leader, consultation id and room password. Two parts are
        // invitee and room number, where a room number of busy marks a busy reply. Any other shape
        // leaves every field empty.
        if (netCustomMsg == null) {
            return;
        }
        // 消息发送时间
        Long timestamp = msg.timestamp();
        long currentTime = System.currentTimeMillis();
        String roomNumber = "";
        // The current millisecond time as text; its first ten digits are whole seconds, matching
        // the SDK's second-based timestamp. For example, 1700000065123 gives 1700000065, so a
        // message stamped 1700000000 is 65 seconds old and counts as expired (60 or more).
        String time = "" + currentTime;
        boolean isBusyTip = false;

        long diff = Long.parseLong(time.substring(0, 10)) - timestamp;
        LogUtils.logMessage("消息的时间差为：" + diff);
        boolean expired = (diff >= 60);
        //如果不过期，就可以正常走逻辑
        if (!expired) {
            String type = netCustomMsg.getType();
            // 视频组件json字符串
            String content = netCustomMsg.getContent();

            String message2 = netCustomMsg.getContent2();
            LogUtils.logMessage("邀请 或 拒绝邀请 消息类型：" + type);
            LogUtils.logMessage("语音 或 音视频 消息类型和房间号:" + content);

            String senderId = msg.getSender();
            String invitee = "";
            String consultationLeader = "";
            String consultationId = "";
            String avRoomPassWord = "";

            if (!CommonUtil.isEmpty(content) && !CommonUtil.isEmpty(type)) {
                String[] comma = content.split("\\.");
                if (comma.length == 5) {
                    invitee = comma[0];
                    roomNumber = comma[1];
                    consultationLeader = comma[2];
                    consultationId = comma[3];
                    avRoomPassWord = comma[4];
                } else if (comma.length == 2) {
                    invitee = comma[0];
                    roomNumber = comma[1];

                    if ("busy".equals(roomNumber)) {
                        isBusyTip = true;
                    }
                }
            }

            //当前受邀者是否在AVActivity页面中
            boolean inAVActivity = CCPApplication.getInstance().isInAvActivity();

            // A busy reply while the call screen is open shows who is busy, taking the cached
            // nickname, then the real name, then the sender id. It closes the call screen only
            // when the local call state is 1 or 4.
            if (inAVActivity && isBusyTip) {//正在响铃状态 并且是busy消息
                FriendsBaseInfoBean configBean =
                        UserInfoManager.getInstance().getFriendCache()
                                .getFriend(senderId);
                String nickname = configBean == null ? null : configBean.getNickName();
                String realName = configBean == null ? null : configBean.getName();
                if (CommonUtil.isEmpty(nickname)) {
                    if (CommonUtil.isEmpty(realName)) {
                        nickname = msg.getSender();
                    } else {
                        nickname = realName;
                    }
                }
                ToastUtils.show(nickname + "正在忙,暂时不能进行会话");

                int state = ConsultationState.getInstance().getState();
                if (state == 1 || state == 4) {//发起方 响铃 或者 频繁邀约操作
                    CCPApplication.getInstance().finishAvActivity();
                }
                return;
            }
            // Busy replies that arrive outside the call screen are dropped.
            if (isBusyTip) {
                return;
            }

            // While a call screen is already open, a hang-up closes it in states 1 and 4. Any
            // other call message gets an automatic busy reply to its sender instead of a new
            // invite.
            if (inAVActivity) { //如果不是busy消息  并且受邀者 在AVActivity页面中
                if ("HangUpTencentVideoOrAudio".equals(type)) {
                    int state = ConsultationState.getInstance().getState();

                    if (state == 1 || state == 4) {//发起方 响铃 或者 频繁邀约操作
                        ToastUtils.show("对方挂断音视频");
                        CCPApplication.getInstance().finishAvActivity();
                    }
                } else {
                    //忙提示消息
                    String sendUser = msg.getSender();
                    ConsultMessageSender.sendVideoBusy(sendUser);
                }
                return;
            }

            // Consultation call: the leader, room and invitee must all be present. The leader is
            // passed as the key for fetching the consultation in startVideoCall, and the message
            // is also saved as an AV record.
            if ("ConsultationVideoOrAudio".equals(type)) {//会诊音视频通话消息
                if (CommonUtil.isEmpty(consultationLeader)
                        || CommonUtil.isEmpty(roomNumber)
                        || CommonUtil.isEmpty(invitee)) {
                    return;
                }
                String callType = "2";
                startVideoCall(consultationLeader, roomNumber, callType, consultationId,
                        avRoomPassWord, senderId);
                //保存音视频消息
                saveAvMessage(msg, netCustomMsg);
            } else if ("TencentVideoOrAudio".equals(type)) {
                // Plain call. In one-to-one chats the call type is 0 and no AV record is saved. In
                // group chats content2 must be a dot-separated list of invited user ids containing
                // the current user; the record is then saved and the call type is 1. Other
                // conversation types keep the invitee part as the call type.
                String userIdType = msg.getConversation().getPeer();
                TIMConversationType timConversationType =
                        msg.getConversation().getType();
                // C2C type为 0
                // Group type为 1
                String callType1 = invitee;
                if (TIMConversationType.C2C.equals(timConversationType)) {
                    callType1 = "0";
                } else if (TIMConversationType.Group.equals(timConversationType)) {
                    if (CommonUtil.isEmpty(message2)) {
                        return;
                    }
                    Set<String> userIds = new HashSet<>(Arrays.asList(message2.split("\\.")));
                    boolean isChooseMe = userIds.contains(UserSession.getUserId());
                    if (!isChooseMe) {
                        LogUtils.logMessage("用户userId，不包含自己，退出！");
                        return;
                    }
                    LogUtils.logMessage("isChooseMe，用户节点包含自己！");
                    if (CommonUtil.isEmpty(userIdType)) {
                        LogUtils.logMessage("会话sessionId为空，直接退出！");
                        return;
                    }
                    //保存音视频消息
                    saveAvMessage(msg, netCustomMsg);
                    callType1 = "1";
                }
                startVideoInvite(AvRoomParams.builder()
                        .roomNum(roomNumber)
                        .sessionId(userIdType)
                        .callType(callType1)
                        .senderId(senderId)
                        .build());
            } else if ("RefuseTencentVideoOrAudio".equals(type)) {//拒绝腾讯音视频通话消息
                // A refusal is broadcast so that the call screen can close itself.
                Intent stopIntent =
                        new Intent("com.tencent.avsdk.AV_ACTIVITY_FINISH");
                context.sendBroadcast(stopIntent);
            }
        } else {
            LogUtils.logMessage("有过期音视频的消息");
        }
    }

    /**
     * 拉取群组资料后保存音视频消息
     *
     * @param msg
     */
    private void saveAvMessage(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Fetches and caches the peer's group details, then saves the call as a type 9 item with
        // AV metadata; if the group fetch fails, nothing is saved. For five-part content the
        // second part is the room id, the third the consultation id, and the fourth and fifth the
        // same-screen room and password. For two-part content only the room id is set.
        TencentImHelper.fetchGroupInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
            @Override
            public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                groupCache.saveGroups(new ArrayList<>(timGroupDetailInfoResults));
                final long temTime = msg.timestamp() * 1000;
                String userId = msg.getConversation().getPeer();
                groupCache.getGroup(userId);
                final String oId = msg.getSender();
                final int type = CommonUtil.getSessionType(userId);
                TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                String roomId = "";
                String nickName;
                String headIconUrl;
                if (timUserProfile != null) {
                    nickName = timUserProfile.getNickName();
                    headIconUrl = timUserProfile.getFaceUrl();
                } else {
                    nickName = "";
                    headIconUrl = "";
                }
                String name = getSenderName(type, nickName, msg);
                MessageItem localMessage =
                        new MessageItem(9, temTime, CommonUtil.getAvMessageText(), headIconUrl, true, 1, userId, type);
                localMessage.setMsgId(msg.getMsgId());
                localMessage.setGroup_id(userId);
                localMessage.setMsgName(name);
                localMessage.setIdentify(oId);
                localMessage.setIsSuccessSend(2);
                // The creation time is the save time, not the message timestamp, and the record is
                // stored as valid.
                String createTime = "" + System.currentTimeMillis();
                String msgType = netCustomMsg.getType();
                String content = netCustomMsg.getContent();
                String consultationId;
                String sameScreenRoomNo = "";
                String sameScreenRoomPwd = "";
                if (!"".equals(content) && content != null && !"".equals(msgType) && msgType != null) {
                    String[] comma = content.split("\\.");
                    if (comma.length == 5) {
                        roomId = comma[1];
                        consultationId = comma[2];
                        sameScreenRoomNo = comma[3];
                        sameScreenRoomPwd = comma[4];
                    } else if (comma.length == 2) {
                        roomId = comma[1];
                        consultationId = "";
                    } else {
                        consultationId = "";
                    }
                } else {
                    consultationId = "";
                }
                localMessage.getAvMsg().setAvCreateTime(createTime).setAvMsgIsValid(Boolean.TRUE).setAvRoomId(roomId)
                        .setConsultationId(consultationId).setSameScreenRoomNo(sameScreenRoomNo)
                        .setSameScreenRoomPassWord(sameScreenRoomPwd);
                messageStore.save(localMessage);
                postMessageItem(localMessage);
            }

            @Override
            public void onError(int i, String s) {
                LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
            }
        });
    }


    /**
     * 处理邀请信息
     *
     * @param type            邀约类型
     * @param invitationalNum 会诊id
     */
    private void handleInvitation(String type, String invitationalNum) {
        // Only Consultation_Invitation leads anywhere; the second part of the type string is used
        // as the consultation id.
        if (CommonUtil.isEmpty(type) || CommonUtil.isEmpty(invitationalNum)) {
            return;
        }
        if ("Consultation_Invitation".equals(type)) {
            fetchConsultationInvitation(invitationalNum);
        }
    }

    /**
     * 接收 图片云完毕 消息
     *
     * @param msg
     */
    private void handleImageCloud(TIMMessage msg) {
        // Saves the sender's info and reads the URL from the second element's custom data, so the
        // message needs at least two elements. The peer must already be in friendInfoCache, or the
        // message is dropped. It is saved as type 8 with chat type 0, using the peer as both
        // session and sender.
        TencentImHelper.saveSenderInfo(msg);
        TIMCustomElem timCustomElem = (TIMCustomElem) msg.getElement(1);
        String wechatUrl;
        try {
            wechatUrl = new String(timCustomElem.getData(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            wechatUrl = "";
        }

        String userIdType = msg.getConversation().getPeer();

        FriendsBaseInfoBean friends =
                friendInfoCache.getFriend(userIdType);
        if (friends == null) {
            return;
        }
        String name = friends.getName();
        String headIconUrl = friends.getHeadIconUrl();
        final long tmpTime = msg.timestamp() * 1000;

        // 根据当前登录资料创建消息对象
        MessageItem localMessage = new MessageItem();
        localMessage.setSessionId(msg.getConversation().getPeer());
        localMessage.setIdentify(msg.getConversation().getPeer());
        // 设置消息类型
        localMessage.setMsgType(8);
        // 设置消息发送时间
        localMessage.setDate(tmpTime);
        // 设置发送类型
        localMessage.setChatType(0);
        localMessage.setIsSuccessSend(2);
        localMessage.setIsNew(1);
        localMessage.setMessage(wechatUrl);
        localMessage.setMsgName(name);
        localMessage.setHeadIconUrl(headIconUrl);
        localMessage.setMsgId(msg.getMsgId());
        // 存储到本地数据库
        messageStore.save(localMessage);
        postMessageItem(localMessage);
    }


    /**
     * 会诊音视频邀请消息
     *
     * @param consultationKey   用于查询会诊的id
     * @param roomNum           房间号
     * @param callType          邀请类型
     * @param sameScreenRoomNo  同屏房间号
     * @param sameScreenRoomPwd 同屏房间密码
     * @param senderId          发送者id
     */
    private void startVideoCall(String consultationKey, String roomNum, String callType, String sameScreenRoomNo, String sameScreenRoomPwd, String senderId) {
        // Drops an invite that arrives less than three seconds after the last accepted one:
        // invites at t and at t+2999 ms give only the first, while t+3000 passes. lastInviteTime
        // is set when the fetch starts, before its result, so a failed fetch still blocks the next
        // three seconds.
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastInviteTime) < 3 * 1000) {
            return;
        }

        ConsultationService.getInstance().fetchConsultationInfo(consultationKey, new ResponseCallBack() {
            @Override
            public void failCallBack(String errCode) {
                // The error text is shown directly as a toast, and no call screen opens.
                ToastUtils.show(errCode);
            }

            @Override
            public void successCallBack(Object obj) {
                // The fetched consultation takes the same-screen values passed in, and the call's
                // session id comes from the consultation, not from the message.
                Consultation consultation = (Consultation) obj;
                consultation.setSameScreenRoomNo(sameScreenRoomNo);
                consultation.setSameScreenRoompwd(sameScreenRoomPwd);

                AvRoomParams avRoomParams = AvRoomParams.builder()
                        .roomNum(roomNum)
                        .sessionId(consultation.getSessionId())
                        .callType(callType)
                        .consultation(consultation)
                        .senderId(senderId)
                        .build();

                startVideoInvite(avRoomParams);
            }
        });

        lastInviteTime = currentTime;

        LogUtils.logMessage("收到的邀请类型："
                + callType + "要进入的房间号是：" + roomNum);
    }

    /**
     * 启动音视频邀请页面
     *
     * @param params
     */
    private void startVideoInvite(AvRoomParams params) {
        // Opens the incoming-call screen from the Application with NEW_TASK and MULTIPLE_TASK,
        // copying every AvRoomParams field into extras, including the voice-only and room-call
        // flags.
        LogUtils.logMessage("启动音视频邀请页面，入参为：" + params);
        Intent intent = new Intent();
        Application application = CCPApplication.getInstance();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.putExtra("roomNum", params.getRoomNum());
        intent.putExtra("sessionId", params.getSessionId());
        intent.putExtra("callType", params.getCallType());
        intent.putExtra("consultation", params.getConsultation());
        intent.putExtra("senderId", params.getSenderId());
        intent.setClass(application, CallInVedioLodingWindows.class);
        intent.putExtra("isOnlyVoice", params.isOnlyVoice());
        intent.putExtra("isRoomCall", params.isRoomCall());
        intent.putExtra("consultingRoomBean", params.getConsultingRoomBean());
        application.startActivity(intent);
    }

    private void handleSystemNotice(TIMMessage msg) {
        // The cast assumes the factory returns a CustomMessage for this kind of message; any other
        // kind throws, and processMessages catches and logs it. The second element's data is the
        // notice JSON, and a parse failure drops the message. The notice is shown first and then
        // saved as type 13, with the JSON as record message, the peer as session and sender, and
        // SystemNotification as head icon.
        CustomMessage customMessage = (CustomMessage) MessageElementFactory.create(msg);
        if (customMessage == null) {
            return;
        }
        // 系统通知json字符串
        String systemNoticeStr = customMessage.getSecondElemData();
        // 解析json
        SystemMessage systemMessage =
                JsonUtils.fromJson(systemNoticeStr, SystemMessage.class);
        if (systemMessage == null) {
            return;
        }
        // The historical time is the local receive time, not the send time.
        String currentTime =
                DateUtils.formatTime(System.currentTimeMillis());
        systemMessage.setHistoricalTime(currentTime);
        showSystemNotice(systemMessage);


        // 发送时间
        long tmpTime = msg.timestamp() * 1000;
        String userId = msg.getConversation().getPeer();
        String name = CommonUtil.getString(R.string.system_notice_msg_type);
        MessageItem localMessage =
                new MessageItem(13, tmpTime, name, "SystemNotification", true, 1, userId,
                        0);
        localMessage.setMsgId(msg.getMsgId());
        localMessage.setMsgName(name);
        localMessage.setIdentify(userId);
        localMessage.setIsSuccessSend(2);
        localMessage.setRecordMessage(systemNoticeStr);
        messageStore.save(localMessage);
        postMessageItem(localMessage);
    }

    /**
     * 接收 会诊预约时间 消息
     */
    private void handleAppointmentMsg(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // The appointment, share, consult and case-library handlers follow the same split. A
        // one-to-one message is saved at once, with name and icon from userInfoCache, and is
        // dropped if the sender is missing. A group message is saved only after its group details
        // are fetched and cached, with name and icon from the SDK profile. Other conversation
        // types are ignored. Here the item type is 12, and the content is kept as record message.
        if (netCustomMsg == null) {
            return;
        }
        TIMConversationType timConversationType = msg.getConversation().getType();
        String dataStr = netCustomMsg.getContent();
        // 发送时间
        long tmpTime = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String userId = msg.getConversation().getPeer();
            String oId = msg.getSender();
            UserBaseInfoBean mUserBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (mUserBaseInfoBean == null) {
                LogUtils.logMessage("mUserBaseInfoBean == null");
                return;
            }
            String name = mUserBaseInfoBean.getName();
            String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
            // 解析发送者id，如果是自己的话就不能添加好友。
            TencentImHelper.saveSenderInfo(msg);
            String stringPromt = CommonUtil.getString(R.string.appointment_time_msg_type);

            MessageItem localMessage =
                    new MessageItem(12, tmpTime, stringPromt, headIconUrl, true, 1, userId, 0);
            localMessage.setMsgId(msg.getMsgId());
            localMessage.setMsgName(name);
            localMessage.setIdentify(oId);
            localMessage.setIsSuccessSend(2);
            localMessage.setRecordMessage(dataStr);
            messageStore.save(localMessage);
            postMessageItem(localMessage);
        } else if (TIMConversationType.Group == timConversationType) {
            TencentImHelper.fetchGroupInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                    groupCache.saveGroups(new ArrayList<>(timGroupDetailInfoResults));
                    //共通的部分
                    final long temTime = msg.timestamp() * 1000;
                    String userId = msg.getConversation().getPeer();
                    groupCache.getGroup(userId);

                    final String oId = msg.getSender();
                    // The session type here comes from the group id through CommonUtil, not from
                    // getGroupType.
                    final int type = CommonUtil.getSessionType(userId);
                    String headIconUrl = "";
                    TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    String nickName = "";
                    if (timUserProfile != null) {
                        nickName = timUserProfile.getNickName();
                        headIconUrl = timUserProfile.getFaceUrl();
                    }
                    String name = getSenderName(type, nickName, msg);

                    String stringPromt = CommonUtil.getString(R.string.appointment_time_msg_type);

                    MessageItem localMessage =
                            new MessageItem(12, temTime, stringPromt, headIconUrl, true, 1, userId, type);
                    localMessage.setMsgId(msg.getMsgId());
                    localMessage.setGroup_id(userId);
                    localMessage.setMsgName(name);
                    localMessage.setIdentify(oId);
                    localMessage.setIsSuccessSend(2);
                    localMessage.setRecordMessage(dataStr);
                    messageStore.save(localMessage);
                    postMessageItem(localMessage);
                }

                @Override
                public void onError(int i, String s) {
                    // A failed group fetch only logs, so the group appointment message is never
                    // saved.
                    LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
                }
            });

        }
    }

    /**
     * 接收 授权确认 消息
     *
     * @param msg
     */
    private void handleAuthorizeConfirm(String msg) {
        // Stores an authorization confirmation (bean type 1) and adds a recent-list entry. The
        // bean gets isSelf 1, isRead 0 and the local receive time. A key of NOPERMISSION sets the
        // authorization state to 2, and any other key sets 1. A missing authorization store or
        // recent store stops the method before anything is saved.
        PCAuthorizeBean pcAuthorizeBean = null;
        try {
            pcAuthorizeBean = JsonParser.parseAuthorizeBean(msg);
        } catch (Exception es) {
            LogUtils.logExceptionMessage(es);
        }
        if (pcAuthorizeBean == null) {
            return;
        }
        pcAuthorizeBean.setType("1");
        AuthorizePushManager authorizePushManager = AppManager.getInstance().getAuthorizePushManager();
        if (authorizePushManager == null) {
            return;
        }
        if (AppManager.getInstance().getRecentStore() == null) {
            return;
        }

        String hospitalName = pcAuthorizeBean.getHospital();
        long tempTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date msgDate = new Date(tempTime);
        String sendTimeStr = sdf.format(msgDate);
        if (CommonUtil.isEmpty(sendTimeStr)) {
            sendTimeStr = "";
        }
        pcAuthorizeBean.setPushMsgTime(sendTimeStr);
        pcAuthorizeBean.setIsSelf("1");
        pcAuthorizeBean.setIsRead("0");
        String annetKey = pcAuthorizeBean.getAnnetKey();
        String isAuthorize = "1";
        if ("NOPERMISSION".equals(annetKey)) {
            isAuthorize = "2";
        }
        pcAuthorizeBean.setIsAuthorize(isAuthorize);
        authorizePushManager.save(pcAuthorizeBean);

        // The recent entry shows the hospital name under a fixed session id and is not saved in
        // the message store.
        MessageItem messageItem = new MessageItem();
        messageItem.setSessionId("AnnetPCAuthorizeRequest");
        messageItem.setHeadIconUrl("AnnetPCAuthorizeRequest");
        messageItem.setMsgName("我的产品注册申请");
        messageItem.setDate(tempTime);
        messageItem.setChatType(0);
        messageItem.setMessage(hospitalName);
        messageItem.setMsgType(1);
        showRecentItem(messageItem);
    }

    /**
     * 接收 授权请求 消息
     *
     * @param msg
     */
    private void handleAuthorizeRequest(String msg) {
        // Same flow as handleAuthorizeConfirm, but the bean is stored as type 2 with authorization
        // state 0, and the recent entry uses a different fixed session id.
        PCAuthorizeBean pcAuthorizeBean = null;
        try {
            pcAuthorizeBean = JsonParser.parseAuthorizeBean(msg);
        } catch (Exception es) {
            LogUtils.logExceptionMessage(es);
        }
        if (pcAuthorizeBean == null) {
            return;
        }
        pcAuthorizeBean.setType("2");// 为请求消息时 2、确认消息 1
        AuthorizePushManager authorizePushManager = AppManager.getInstance().getAuthorizePushManager();
        if (authorizePushManager == null) {
            return;
        }
        if (AppManager.getInstance().getRecentStore() == null) {
            return;
        }

        String hospitalName = pcAuthorizeBean.getHospital();
        long tempTime = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        Date msgDate = new Date(tempTime);
        String sendTimeStr = sdf.format(msgDate);
        if (CommonUtil.isEmpty(sendTimeStr)) {
            sendTimeStr = "";
        }
        pcAuthorizeBean.setPushMsgTime(sendTimeStr);

        pcAuthorizeBean.setIsSelf("1");

        pcAuthorizeBean.setIsRead("0");

        pcAuthorizeBean.setIsAuthorize("0");
        authorizePushManager.save(pcAuthorizeBean);

        MessageItem messageItem = new MessageItem();
        messageItem.setSessionId("AnnetPCAuthorizeRespond");
        messageItem.setHeadIconUrl("AnnetPCAuthorizeRespond");
        messageItem.setMsgName("Example产品注册申请");
        messageItem.setDate(tempTime);
        messageItem.setChatType(0);
        messageItem.setMessage(hospitalName);
        messageItem.setMsgType(1);
        showRecentItem(messageItem);
    }

    /**
     * 处理新消息的方法
     *
     * @param topList
     */
    private void processMessages(List<TIMMessage> topList, boolean fromLive) {
        // Core parser for both entry paths. Team-room messages, whose peer starts with ZS1_, are
        // set aside and converted together at the end. Every other message first gets a background
        // notification check, then is skipped if it has no elements or its id is already stored,
        // and is otherwise dispatched by element kind. After the loop, only live batches ring.
        List<TIMMessage> teamList = new ArrayList<>();

        //遍历新消息列表
        for (TIMMessage msg : topList) {
            String userId = msg.getConversation().getPeer();

            if (userId.startsWith("ZS1_")) {
                teamList.add(msg);
                continue;
            }

            // This runs before the element-count and stored-id checks, so a message already in the
            // store can still raise a background notification.
            handleNotification(msg);

            //消息的 element 为0 时，直接跳过
            if (msg.getElementCount() == 0) {
                continue;
            }
            // Already stored ids are skipped, so a message seen on both the live path and the
            // unread-group path is saved once.
            String messageId = msg.getMsgId();
            //查找数据库里是否有，有就直接跳过
            if (messageStore.exists(messageId)) {
                continue;
            }
            String from = msg.getSender();
            // Requests the sender's friend info if needed; handlers do not wait for the fetch.
            TencentImHelper.ensureFriendInfo(from);

            TIMElem element = msg.getElement(0);

            //如果是自定义消息
            if (element.getType() == TIMElemType.Custom) {
                //自定义消息对象强转
                TIMCustomElem customElem = (TIMCustomElem) element;
                try {
                    //自定义消息对象转字符串
                    String customJsonStr =
                            new String(customElem.getData(), StandardCharsets.UTF_8);
                    // A payload that is not JSON leaves netCustomMsg null. The raw text still
                    // selects the branch, but the handlers that need the parsed object return
                    // early.
                    NetCustomMsg netCustomMsg = null;
                    try {
                        netCustomMsg =
                                JsonUtils.fromJson(customJsonStr, NetCustomMsg.class);
                        if (netCustomMsg != null) {
                            String data1 = netCustomMsg.getType();
                            if (!CommonUtil.isEmpty(data1)) {
                                customJsonStr = data1;
                            }
                        }
                    } catch (Exception e) {
                    }
                    // The key is the parsed type when present, otherwise the raw payload, so a
                    // bare ShareRecord payload reaches handleShareRecord with a null object and is
                    // dropped there.
                    switch (customJsonStr) {
                        case "ConsulatationCustomMsg":// 文本消息
                            handleTextNotice(msg, netCustomMsg);
                            break;
                        case "ANNET_WECHAT_CLOUDIMAGE"://图片云端备份成功
                            handleImageCloud(msg);
                            break;
                        case "MedicalRecord"://解析分享病历
                            handleMedicalRecord(msg, netCustomMsg);
                            break;
                        case "ShareRecord": //分享病例
                            handleShareRecord(msg, netCustomMsg);
                            break;
                        case "CustomRecord"://加入病例库
                            handleCustomRecord(msg, netCustomMsg);
                            break;
                        case "ConsultationScreenshot":
                            handleScreenshot(msg);
                            break;
                        case "ConsultationSignedMessage":
                            handleSignedMessage(msg, netCustomMsg);
                            break;
                        case "MDTConsultationNotification":
                            handleMdtNotification(msg, netCustomMsg);
                            break;
                        case "ConsultationVideoOrAudio":
                        case "TencentVideoOrAudio":
                        case "RefuseTencentVideoOrAudio":
                        case "HangUpTencentVideoOrAudio":
                            handleVideoMsg(msg, netCustomMsg);
                            break;
                        case "MedicalConsult":
                            handleMedicalConsult(msg, netCustomMsg);
                            break;
                        case "ConsultationDateClock":
                            handleAppointmentMsg(msg, netCustomMsg);
                            break;
                        case "SystemNotification":
                            handleSystemNotice(msg);
                            break;
                        default:
                            // Unknown types are treated as group-creation or invitation tips only
                            // on the live path, so unread group batches never open invitation
                            // screens.
                            if (!fromLive) {
                                handleGroupCreateTip(msg, netCustomMsg);
                            }
                            break;
                    }
                } catch (Exception e) {
                    // A failing message is logged, and the loop moves on to the next message.
                    LogUtils.logMessage("解析消息出错" + e);
                }

            }

            //处理除自定义消息之外的普通消息
            else {
                handleNormalMsg(msg);
            }
        }

        // 播放提醒音和震动
        if (!fromLive) {
            // Only live batches ring, and the ring decision looks at the batch's first message.
            notifyIfNeeded(topList);
        }

        // Team messages are converted in one list, their voice files are requested, and the list
        // goes to NewMessageNotifier.
        if (teamList.size() > 0) {
            List<MessageInfo> teamMsgList = ChatMessageHelper.filterAndConvert(teamList);
            for (MessageInfo info : teamMsgList) {
                ChatMessageHelper.downloadSoundMessage(info);
            }
            NewMessageNotifier.getInstance().notifyNewMessages(teamMsgList);
        }
    }

    /**
     * 播放新消息提示音提醒
     *
     * @param topList
     */
    private void notifyIfNeeded(List<TIMMessage> topList) {
        // Rings only when the batch's first message is a text, image, voice, video, file or custom
        // message. Custom messages whose first element data is FirstCreateGroupMsg or
        // TencentVideoOrAudio never ring. A ring also needs enableRing and the checks in
        // playNotificationSound.
        if (null == topList || topList.size() < 1) {
            LogUtils.logMessage("parseMsgList ---- list == null || list.size() < 1");
            return;
        }
        BaseMessage2 message2 = MessageElementFactory.create(topList.get(0));
        // 如果属于以下几种类型，开启铃声提醒
        if (message2 instanceof TextMessage
                || message2 instanceof ImageMessage
                || message2 instanceof VoiceMessage
                || message2 instanceof VideoMessage
                || message2 instanceof FileMessage
                || message2 instanceof CustomMessage) {
            if (message2 instanceof CustomMessage) {
                CustomMessage customMessage = (CustomMessage) message2;
                String messageType = customMessage.getFirstElemData();
                // 被邀请进入讨论组，不做任何操作
                if ("FirstCreateGroupMsg".equals(messageType)) {
                    LogUtils.logMessage("被邀请进入普通群，不做响铃操作");
                    return;
                }
                // 音视频消息，不做响铃提示和界面更新
                if ("TencentVideoOrAudio".equals(messageType)) {
                    LogUtils.logMessage("音视频消息，不做响铃操作");
                    return;
                }
            }
            if (enableRing) {
                // 播放铃声
                playNotificationSound();
            }
        }
    }

    /**
     * 收到好友申请：声音提示
     */
    public static void notifyFriendRequest() {
        // Uses the same do-not-disturb and debounce rules as message rings.
        playNotificationSound();
    }

    /**
     * 播放声音提示
     */
    public static void playNotificationSound() {
        // 如果未设置请勿打扰 或者设置的请勿打扰时间不合适
        if (!isNotifyAllowed()) {
            // Debounce: after a ring at t, rings stay blocked until more than 5000 ms have passed,
            // so t+5000 is blocked and t+5001 rings. lastRingTime is updated even when both sound
            // and vibration are off in the preferences, and it is left unchanged when
            // do-not-disturb blocks the ring.
            return;
        }
        if ((System.currentTimeMillis() - lastRingTime) > (5 * 1000)) {
            lastRingTime = System.currentTimeMillis();
            //看是否需要声音
            SharedPreferences sp =
                    PreferenceUtils.getPreferences(CCPApplication.getInstance(),
                            "chatMsgOption");
            // The sound and shake keys in the chatMsgOption preferences default to true when they
            // were never set.
            if (sp.getBoolean("sound",
                    true)) {
                AlertSoundPlayer.getInstance().playOffice();
            }
            //是否需要震动
            if (sp.getBoolean("shake",
                    true)) {
                // The pattern waits 100 ms and then vibrates for 400 ms; -1 plays it once without
                // repeating.
                CCPApplication.getInstance().getVibrator().vibrate(new long[]{100,
                        400}, -1);
            }
        } else {
            LogUtils.logMessage("5秒钟之内有响铃，不重复响铃parseMsgList");
        }
    }

    /**
     * 显示诊室消息通知
     *
     * @param msg
     */
    private void handleTipsNotice(List<MessageInfo> msg) {
        // Shows a notification for the first team-room message only, and only while the app is in
        // the background. The title is the conversation's group name, or the default room-message
        // title. The body is the text itself for text messages and a bracketed label for known
        // codes; codes 61 and 62 share the report labels, and any other code shows the generic
        // label.
        if (msg == null || msg.size() == 0) {
            return;
        }

        if (Foreground.getInstance().isAppOnForeground()) {
            return;
        }

        MessageInfo messageInfo = msg.get(0);
        TIMConversation conversation;
        String groupName = "诊室消息";
        if (messageInfo.getMessage() != null
                && (conversation = messageInfo.getMessage().getConversation()) != null
                && !CommonUtil.isEmpty(conversation.getGroupName())) {
            groupName = conversation.getGroupName();
        }
        String message = "[其他]";

        switch (messageInfo.getCode()) {
            case MessageType.TEXT:
                message = messageInfo.getContent();
                break;
            case MessageType.IMAGE:
                message = "[图片]";
                break;
            case MessageType.VOICE:
                message = "[语音]";
                break;
            case MessageType.VIDEO:
                message = "[视频]";
                break;
            case MessageType.FILLED_PERSONAL_DATA:
            case MessageType.PUSH_PREDIAGNOSIS_SHEET:
                message = "[预诊单]";
                break;
            case MessageType.PUSH_ASSAY_APPLY:
                message = "[检验申请单]";
                break;
            case MessageType.PUSH_EXAMINE_APPLY:
                message = "[检查申请单]";
                break;
            case MessageType.PUSH_EXAMINE_REPORT:
            case 61:
                message = "[检查报告]";
                break;
            case MessageType.PUSH_EXAMINE_REPORT_FINISH_PAY_UNSCRAMBLE:
                message = "[检查报告解读]";
                break;
            case MessageType.EXAM_TYPE:
                message = "[医学影像]";
                break;
            case MessageType.PUSH_SZYK_VIDEO:
                message = "[宣教视频]";
                break;
            case MessageType.PUSH_ASSAY_REPORT:
            case 62:
                message = "[检验报告]";
                break;
            case MessageType.PUSH_ASSAY_REPORT_FINISH_PAY_UNSCRAMBLE:
                message = "[检验报告解读]";
                break;
            case MessageType.PUSH_ROOM_PATIENT_DISEASE_DETAIL:
                message = "[病情描述]";
                break;
            case MessageType.PUSH_DRUG_RECIPE_FINISH_PAY_UNSCRAMBLE:
                message = "[处方解读]";
                break;
            case MessageType.PHYSICAL_REPORT:
                message = "[体检报告]";
                break;
            case MessageType.PUSH_DRUG_RECIPE:
            case MessageType.PUSH_ONLIE_MAKE_RECIPE:
                message = "[电子处方]";
                break;
        }

        String groupId = messageInfo.getPeer();
        if (!CommonUtil.isEmpty(groupName)) {
            // The notification uses the message's peer id and is skipped only when the title is
            // empty.
            UiUtils.showNotification(CCPApplication.getInstance(), groupId, groupName, message, 0);
        }
    }

    /**
     * Opens the fault screen for the notice only when it has no extension; a notice with an
     * extension is only logged. Errors while starting the screen are caught, so handleSystemNotice
     * still saves the notice.
     */
    private void showSystemNotice(SystemMessage systemMessage) {
        if (systemMessage == null) {
            return;
        }
        LogUtils.logMessage(systemMessage.toString());
        // 查看是否有拓展信息
        String content = systemMessage.getExtension();
        if (CommonUtil.isEmpty(content)) {
            try {
                Intent intent = new Intent(context, NetworkFaultActivity.class);
                intent.putExtra("systemMessage",
                        systemMessage);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.logExceptionMessage(e);
            }
        } else {
            LogUtils.logMessage("有扩展信息，不做弹窗处理：" + content);
        }

    }


    /**
     * 解析接收到的自定义消息类型的数据
     *
     * @param msg
     */
    private void parsePushCustomElems(TIMMessage msg) {
        // Each element is cast to a custom element, and its data is classified by substring:
        // Type="0" is a push, Type="1" an authorization request and Type="2" a confirmation. The
        // tests run in that order, so only the first match is handled. Errors inside the try are
        // logged per element, but the cast is outside it, so a non-custom element ends the loop
        // and the exception is caught in onNewMessages.
        long msgCount = msg.getElementCount();
        for (int index = 0; index < msgCount; ++index) {
            TIMCustomElem customElem = (TIMCustomElem) msg.getElement(index);
            byte[] data = customElem.getData();
            try {
                String msgInfo = new String(data, StandardCharsets.UTF_8);
                if (isPushMsg(msgInfo)) {
                    LogUtils.logMessage("Example----推送信息" + msgInfo);
                    handlePushJson(msg, msgInfo);
                } else if (isAuthorizeRequest(msgInfo)) {
                    LogUtils.logMessage("Example----授权信息" + msgInfo);
                    handleAuthorizeRequest(msgInfo);
                } else if (isAuthorizeConfirm(msgInfo)) {
                    LogUtils.logMessage("Example----授权确认信息" + msgInfo);
                    handleAuthorizeConfirm(msgInfo);
                }
            } catch (Exception e) {
                LogUtils.logExceptionMessage(e);
            }
        }
    }

    /**
     * 处理群组提示消息，刷新群组资料
     *
     * @param msg
     */
    private void handleGroupTips(TIMMessage msg) {
        // Acts only on group-tip elements, using their group id to reload and save the group
        // details.
        TIMElem elem = msg.getElement(0);
        if (elem instanceof TIMGroupTipsElem) {
            TIMGroupTipsElem tips = (TIMGroupTipsElem) elem;
            String groupId = tips.getGroupId();
            //创建群组时的消息提醒
            TencentImHelper.saveGroupDetailInfo(groupId);
        }
    }


    /**
     * 接收 系统群组消息
     *
     * @param msg
     */
    private void handleGroupSystemMsg(TIMMessage msg) {
        // Group system messages are only logged.
        LogUtils.logMessage("群组系统消息暂不处理！！！");
    }


    /**
     * Builds a background notification for one message. Nothing is shown while the app is in the
     * foreground, for messages this account sent, or when the title or the body ends up empty.
     * One-to-one titles use the cached sender name. Group titles use the cached group name, and
     * the sender's nickname followed by a full-width colon is prefixed to the body.
     */
    private void handleNotification(TIMMessage msg) {
        if (Foreground.getInstance().isAppOnForeground()) {
            return;
        }

        BaseMessage2 message2 = MessageElementFactory.create(msg);
        if (message2 == null) {
            return;
        }
        if (message2.isSelf()) {
            return;
        }
        String oId = msg.getSender();
        TIMConversation conversation = msg.getConversation();
        String prefix = "";
        String body = "";
        String head = "";
        String from = "";
        if (TIMConversationType.C2C == conversation.getType()) {
            UserBaseInfoBean userBaseInfoBean =
                    userInfoCache.getUser(oId);
            String mName = userBaseInfoBean == null ? null : userBaseInfoBean.getName();
            head = CommonUtil.isEmpty(mName) ? "" : mName;
        } else if (TIMConversationType.Group == conversation.getType()) {
            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            from = conversation.getPeer();
            String group_name =
                    groupCache.getGroupName(from);
            head = CommonUtil.isEmpty(group_name) ? "" : group_name;
            prefix = timUserProfile == null || CommonUtil.isEmpty(timUserProfile.getNickName()) ? "" : timUserProfile.getNickName() + "：";
        }

        if ((message2 instanceof TextMessage)
                || (message2 instanceof ImageMessage)
                || (message2 instanceof VoiceMessage)
                || (message2 instanceof VideoMessage)
                || (message2 instanceof FileMessage)) {
            // Standard kinds show the prefix followed by the type name from the message wrapper.
            body = prefix + message2.getTypeName();
        } else if (message2 instanceof CustomMessage) {
            // Custom messages from accounts other than the push account are labelled by
            // getCustomMsgType. Call messages (9), and unlisted kinds whose first element data
            // lacks TransConsultation, get an empty body and therefore no notification. The push
            // account gets a fixed title and text while enableRing is set. Otherwise it gets only
            // the prefix, which is empty in one-to-one chats.
            if (!CommonUtil.getString(R.string.annet_push_id).equals(oId)) {
                int customType = getCustomMsgType(msg);
                if (7 == customType) {
                    body = prefix + "会诊通知消息";
                } else if (4 == customType) {
                    body = prefix + "病历消息";
                } else if (8 == customType) {
                    body = prefix + "网页消息";
                } else if (6 == customType) {
                    body = prefix + "病历消息";
                } else if (9 != customType) {
                    CustomMessage customMessage = (CustomMessage) message2;
                    String title = customMessage.getFirstElemDesc();
                    if (customMessage.getFirstElemData().contains("TransConsultation")) {
                        body = prefix + title;
                    }
                }
            } else if (enableRing) {
                head = "推送消息";
                body = "您有一条新的推送消息";
            } else {
                body = prefix;
            }
        } else {
            body = prefix;
        }

        // In one-to-one chats from stays empty, so those notifications are posted with an empty id
        // argument.
        if (!CommonUtil.isEmpty(head) && !CommonUtil.isEmpty(body)) {
            UiUtils.showNotification(CCPApplication.getInstance(), from, head, body, 0);
        }
    }


    /**
     * Delivered on the main thread; parsing moves to the executor so store work does not block the
     * UI thread. Null values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnreadGroupMessagesHolder holder) {
        Object obj = holder.getValue();
        if (obj == null) {
            return;
        }
        executor.execute(() -> processEventObject(obj));
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> topList) {
        if ((null == topList) || (topList.size() == 0)) {
            return false;
        }
        // A team-room batch is recognised by its first message only. It gets a notification,
        // call-status handling, voice downloads, the notifier and a ring, with no store writes.
        // The ring here still goes through do-not-disturb and the debounce.
        boolean isTeamMsg = topList.get(0).getConversation().getPeer().startsWith("ZS1_");
        if (isTeamMsg) {
            List<MessageInfo> teamMsgList = ChatMessageHelper.filterAndConvert(
                    new ArrayList<>(topList));
            //显示消息提醒的内容
            handleTipsNotice(teamMsgList);
            //通话状态
            handleCallStatus(teamMsgList);
            for (MessageInfo info : teamMsgList) {
                ChatMessageHelper.downloadSoundMessage(info);
            }
            NewMessageNotifier.getInstance().notifyNewMessages(teamMsgList);
            TencentMessageHandler.playNotificationSound();
            return false;
        }
        // 数据库初始化
        initStores();
        // 新消息来的时候 设置为响铃
        enableRing = true;
        // 遍历新消息列表，设置成已读
        for (TIMMessage msg : topList) {
            // Each message is marked read in its own conversation before any parsing; messages
            // without a conversation are skipped.
            TIMConversation conversation = msg.getConversation();
            if (null != conversation) {
                conversation.setReadMessage(msg, readMessageCallback);
            }
        }
        // 遍历新消息列表，找出推送消息并进行解析
        for (TIMMessage msg : topList) {
            // Push-account messages go to the push parsers before processMessages runs, which lets
            // a duplicate push clear enableRing in time for this batch's ring check. The other
            // branches only cause side effects: SNS tips are built through the factory, and group
            // tips and ordinary group messages refresh the group details.
            if (CommonUtil.getString(R.string.annet_push_id).equals(msg.getSender())) {
                LogUtils.logMessage("收到推送消息：" + msg.getMsgId());
                try {
                    handlePushMessage(msg);
                } catch (Exception e) {
                    LogUtils.logExceptionMessage(e);
                }
            } else if (TIMElemType.SNSTips == msg.getElement(0).getType()) {
                MessageElementFactory.create(msg);
            } else if (TIMElemType.GroupSystem == msg.getElement(0).getType()) {
                handleGroupSystemMsg(msg);
            } else if (TIMElemType.GroupTips == msg.getElement(0).getType()) {
                handleGroupTips(msg);
            } else if (TIMConversationType.Group == msg.getConversation().getType()) {
                TencentImHelper.saveGroupDetailInfo(msg.getConversation().getPeer());
            }
        }
        // 遍历新消息列表，解析消息
        TIMMessage topMessage = MessageUtil.findLastMessage(topList);
        // A null last message ends the batch without parsing it or updating lastMsgId.
        if (null == topMessage) {
            return false;
        }
        String id = topMessage.getMsgId();
        // Example: two callbacks that both end with message M1 are parsed only the first time, and
        // a later batch ending with M2 is parsed again. lastMsgId is updated whether or not this
        // batch was parsed.
        if (!lastMsgId.equals(id)) {
            boolean fromLive = false;
            // 消息解析到内存中
            processMessages(topList, fromLive);
        }
        lastMsgId = id;
        return false;
    }

    /**
     * Acts on the video-chat messages of a team batch in order, skipping those that isExpired
     * rejects. Codes: 0 closes the call screen, 1 shows a refusal and closes it, 2 and 4 only show
     * a toast, 7 and 8 open a consulting-room call with video, and 9 opens one with voice only.
     * Other codes are ignored.
     */
    private void handleCallStatus(List<MessageInfo> msgList) {
        List<MessageInfo> targetTypeList = new ArrayList<>();
        for (MessageInfo messageInfo : msgList) {
            if (messageInfo.getCode() == MessageType.VIDEOCHAT) {
                targetTypeList.add(messageInfo);
            }
        }
        if (targetTypeList.size() == 0) {
            return;
        }

        for (MessageInfo messageInfo : targetTypeList) {
            boolean expired = isExpired(messageInfo);
            // An expired call message is skipped; later messages in the list are still examined.
            if (expired) {
                continue;
            }
            int status = ChatMessageHelper.getCallCode(messageInfo.getContent());
            switch (status) {
                case 0:
                    CCPApplication.getInstance().finishAvActivity();
                    break;
                case 1://已拒绝
                    ToastUtils.show("对方拒绝了视频");
                    CCPApplication.getInstance().finishAvActivity();
                    break;
                case 2://已接听
                    ToastUtils.show("已接听");
                    break;
                case 4://问诊
                    ToastUtils.show("发起问诊");
                    break;
                case 7://语音
                case 8://视频
                    requestConsultingRoom(messageInfo, false);
                    break;
                case 9:
                    requestConsultingRoom(messageInfo, true);
                    break;
            }
        }
    }

    /**
     * Looks up the consulting room for the message's group id over HTTP. A reply is handled in
     * onConsultingRoomLoaded; an error is only logged, and no call screen opens.
     */
    private void requestConsultingRoom(MessageInfo messageInfo, boolean isOnlyVoice) {
        String url = "https://hospital.example/v2/consultingRoom/getByGroupId/" + messageInfo.getPeer();
        VolleyRequestManager.getInstance().postJson(url, response -> onConsultingRoomLoaded(messageInfo, isOnlyVoice, response), error -> {
            LogUtils.logError(error);
            LogUtils.debug("收到诊室音视频消息,但是获取诊室失败");
        });
    }

    /**
     * Registers the static instance, so it must run after getInstance has assigned it.
     */
    private static void registerEventBus() {
        EventBus.getDefault().register(instance);
    }

    /**
     * The age is the current time minus the message timestamp, both treated as milliseconds. An
     * age of 60000 or more counts as expired, so 59999 ms is still live.
     */
    private boolean isExpired(MessageInfo info) {
        long m = System.currentTimeMillis() - info.getTimestamp();
        LogUtils.logMessage("消息的时间差为：" + m);
        boolean expired = (m >= 60 * 1000);
        if (expired) {
            LogUtils.logMessage("过期音视频消息，不作处理");
        }
        return expired;
    }

    /**
     * Only a reply with code 0 and a data object starts a call; anything else is logged. The room
     * id from the parsed bean becomes the room number, and the message sender is used as both
     * session and sender id, with call type 0 and the room-call flag set.
     */
    private void onConsultingRoomLoaded(MessageInfo messageInfo, boolean isOnlyVoice,
                                        JSONObject response) {
        if (response.optInt("code") == 0) {
            JSONObject data = response.optJSONObject("data");
            if (data != null) {
                ConsultingRoomBean bean = JsonUtils.fromJson(data.toString(), ConsultingRoomBean.class);
                String sessionId = messageInfo.getSender();
                String roomNumber = bean.getConsultingRoom().getId();
                AvRoomParams params = AvRoomParams.builder().roomNum(roomNumber)
                        .sessionId(sessionId)
                        .callType("0")
                        .senderId(sessionId)
                        .isOnlyVoice(isOnlyVoice)
                        .isRoomCall(true)
                        .consultingRoomBean(bean)
                        .build();
                startVideoInvite(params);
                return;
            }
        }
        LogUtils.debug(response);
    }

    /**
     * Session type: 0 for any non-group conversation and 1 for an ordinary or not-yet-cached
     * group. A group gets 2 when its name or id contains $consultation$, 3 for
     * $transconsultation$, and 4 when the id alone contains $RecordDiscussion$. An uncached group
     * starts a detail fetch, but this message still gets 1. A cached group with an empty name
     * stays 1 even when its id contains a marker. For example, id g$RecordDiscussion$7 with name
     * Ward gives 4.
     */
    private int getGroupType(TIMMessage msg) {
        int type = 1;
        TIMConversationType conversationType =
                msg.getConversation().getType();
        if (TIMConversationType.Group == conversationType) {
            String group_id = msg.getConversation().getPeer();
            Group group = groupCache.getGroup(group_id);
            if (group == null) {//本地没有缓存就从服务器拉取一下
                TencentImHelper.saveGroupDetailInfo(group_id);
            } else {
                String group_name = group.getGroup_name();
                if (!CommonUtil.isEmpty(group_name)) {
                    if (group_name.contains("$consultation$") || group_id.contains("$consultation$")) {
                        type = 2;
                    } else if (group_name.contains("$transconsultation$") || group_id.contains(
                            "$transconsultation$")) {
                        type = 3;
                    } else if (group_id.contains("$RecordDiscussion$")) {
                        type = 4;
                    }
                }
            }
        } else {
            type = 0;
        }
        return type;
    }

    /**
     * Only record-discussion groups (4) replace the given name with the sender's group name card,
     * and only when a card is set. Every other type returns the name unchanged, which can be
     * empty.
     */
    private String getSenderName(int groupType, String name, TIMMessage msg) {
        if (4 == groupType) {
            TIMGroupMemberInfo tim = msg.getSenderGroupMemberProfile();
            if (tim != null && !CommonUtil.isEmpty(tim.getNameCard())) {
                name = tim.getNameCard();
            }
        }
        return name;
    }

    /**
     * Fetches the consultation and opens the invitation screen with session type 2, unless the
     * consultation's user id is the current user's, so a user is never invited to their own
     * consultation. Failures are only logged.
     */
    private void fetchConsultationInvitation(String consultationId) {
        ConsultationService.getInstance().fetchConsultationInfo(consultationId,
                new ResponseCallBack() {
                    @Override
                    public void failCallBack(String errMsg) {
                        LogUtils.logMessage("getConsultationById ---- failCallBack" + errMsg);
                    }

                    @Override
                    public void successCallBack(Object object) {
                        Consultation consultation = (Consultation) object;
                        if (UserSession.getUserId().equals(consultation.getUserId())) {
                            return;
                        }
                        Intent intent =
                                new Intent(context, ConsultationInvitationActivity.class);
                        intent.putExtra("sessionType",
                                2);
                        Bundle b = new Bundle();
                        b.putSerializable("consultation", consultation);
                        intent.putExtras(b);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                });
    }


    /**
     * 接收 分享记录 消息
     *
     * @param msg
     */
    private void handleShareRecord(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saves a shared record as type 4, following the one-to-one and group split described at
        // handleAppointmentMsg, with the content kept as record message.
        if (netCustomMsg == null) {
            return;
        }
        TIMConversationType timConversationType =
                msg.getConversation().getType();
        String dataStr = netCustomMsg.getContent();
        // 发送时间
        long tmpTime = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String userId = msg.getConversation().getPeer();
            String oId = msg.getSender();
            UserBaseInfoBean mUserBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (mUserBaseInfoBean == null) {
                LogUtils.logMessage("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String name = mUserBaseInfoBean.getName();
            String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
            String stringPromt = CommonUtil.getString(R.string.share_record_msg_type);

            MessageItem localMessage =
                    new MessageItem(4, tmpTime, stringPromt, headIconUrl, true, 1, userId, 0);
            localMessage.setMsgId(msg.getMsgId());
            localMessage.setMsgName(name);
            localMessage.setIdentify(oId);
            localMessage.setIsSuccessSend(2);
            localMessage.setRecordMessage(dataStr);
            messageStore.save(localMessage);
            postMessageItem(localMessage);
        } else if (TIMConversationType.Group == timConversationType) {
            TencentImHelper.fetchGroupInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                    groupCache.saveGroups(new ArrayList<>(timGroupDetailInfoResults));
                    //共通的部分
                    final long temTime = msg.timestamp() * 1000;
                    String userId = msg.getConversation().getPeer();
                    groupCache.getGroup(userId);

                    final String oId = msg.getSender();
                    final int type = CommonUtil.getSessionType(userId);
                    String headIconUrl = "";
                    TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    String nickName = "";
                    if (timUserProfile != null) {
                        nickName = timUserProfile.getNickName();
                        headIconUrl = timUserProfile.getFaceUrl();
                    }
                    String name = getSenderName(type, nickName, msg);
                    String stringPromt = CommonUtil.getString(R.string.share_record_msg_type);

                    MessageItem localMessage =
                            new MessageItem(4, temTime, stringPromt, headIconUrl, true, 1, userId, type);
                    localMessage.setMsgId(msg.getMsgId());
                    localMessage.setGroup_id(userId);
                    localMessage.setMsgName(name);
                    localMessage.setIdentify(oId);
                    localMessage.setIsSuccessSend(2);
                    localMessage.setRecordMessage(dataStr);
                    messageStore.save(localMessage);
                    postMessageItem(localMessage);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
                }
            });

        }
    }

    /**
     * 接收 会诊相关 消息
     *
     * @param msg
     */
    private void handleMedicalConsult(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saves a consultation item as type 11 with the same one-to-one and group split; only the
        // one-to-one path also saves the sender's info.
        if (netCustomMsg == null) {
            return;
        }
        TIMConversationType timConversationType = msg.getConversation().getType();
        String dataStr = netCustomMsg.getContent();
        // 发送时间
        long tmpTime = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String userId = msg.getConversation().getPeer();
            String oId = msg.getSender();
            UserBaseInfoBean mUserBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (mUserBaseInfoBean == null) {
                LogUtils.logMessage("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String name = mUserBaseInfoBean.getName();
            String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
            // 解析发送者id，如果是自己的话就不能添加好友。
            TencentImHelper.saveSenderInfo(msg);
            String stringPromt = CommonUtil.getString(R.string.medical_consult_msg_type);

            MessageItem localMessage =
                    new MessageItem(11, tmpTime, stringPromt, headIconUrl, true, 1, userId, 0);
            localMessage.setMsgId(msg.getMsgId());
            localMessage.setMsgName(name);
            localMessage.setIdentify(oId);
            localMessage.setIsSuccessSend(2);
            localMessage.setRecordMessage(dataStr);
            messageStore.save(localMessage);
            postMessageItem(localMessage);

        } else if (TIMConversationType.Group == timConversationType) {

            TencentImHelper.fetchGroupInfo(
                    msg.getConversation().getPeer(),
                    new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                        @Override
                        public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {

                            groupCache.saveGroups(new ArrayList<>(timGroupDetailInfoResults)
                            );

                            //共通的部分
                            final long temTime = msg.timestamp() * 1000;
                            String userId = msg.getConversation().getPeer();
                            groupCache.getGroup(userId);
                            final String oId = msg.getSender();
                            final int type = CommonUtil.getSessionType(userId);
                            String headIconUrl = "";

                            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                            String nickName = "";
                            if (timUserProfile != null) {
                                nickName = timUserProfile.getNickName();
                                headIconUrl = timUserProfile.getFaceUrl();
                            }
                            String name = getSenderName(type, nickName, msg);
                            String stringPromt = CommonUtil.getString(R.string.medical_consult_msg_type);

                            MessageItem localMessage = new MessageItem(11, temTime, stringPromt, headIconUrl, true, 1,
                                    userId, type);
                            localMessage.setMsgId(msg.getMsgId());
                            localMessage.setGroup_id(userId);
                            localMessage.setMsgName(name);
                            localMessage.setIdentify(oId);
                            localMessage.setIsSuccessSend(2);
                            localMessage.setRecordMessage(dataStr);
                            messageStore.save(localMessage);
                            postMessageItem(localMessage);
                        }

                        @Override
                        public void onError(int i, String s) {
                            LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
                        }
                    });
        }

    }


    /**
     * 接收 加入病例库 消息
     *
     * @param msg
     */
    private void handleCustomRecord(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saves a case-library item as type 6 with the same one-to-one and group split.
        if (netCustomMsg == null) {
            return;
        }
        TIMConversationType timConversationType = msg.getConversation().getType();
        String dataStr = netCustomMsg.getContent();
        // 发送时间
        long tmpTime = msg.timestamp() * 1000;
        if (TIMConversationType.C2C == timConversationType) {
            String userId = msg.getConversation().getPeer();
            String oId = msg.getSender();
            UserBaseInfoBean mUserBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (mUserBaseInfoBean == null) {
                LogUtils.logMessage("parseShareRecordMsg ---- mUserBaseInfoBean == null");
                return;
            }
            String name = mUserBaseInfoBean.getName();
            String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
            String stringPromt = CommonUtil.getString(R.string.emr_msg_type);

            MessageItem localMessage =
                    new MessageItem(6, tmpTime, stringPromt, headIconUrl, true, 1, userId, 0);
            localMessage.setMsgId(msg.getMsgId());
            localMessage.setMsgName(name);
            localMessage.setIdentify(oId);
            localMessage.setIsSuccessSend(2);
            localMessage.setRecordMessage(dataStr);
            messageStore.save(localMessage);
            postMessageItem(localMessage);
        } else if (TIMConversationType.Group == timConversationType) {
            TencentImHelper.fetchGroupInfo(msg.getConversation().getPeer(), new TIMValueCallBack<List<TIMGroupDetailInfoResult>>() {
                @Override
                public void onSuccess(List<TIMGroupDetailInfoResult> timGroupDetailInfoResults) {
                    groupCache.saveGroups(new ArrayList<>(timGroupDetailInfoResults)
                    );

                    //共通的部分
                    final long temTime = msg.timestamp() * 1000;
                    String userId = msg.getConversation().getPeer();
                    groupCache.getGroup(userId);
                    final String oId = msg.getSender();

                    final int type = CommonUtil.getSessionType(userId);
                    String headIconUrl = "";

                    TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
                    String nickName = "";
                    if (timUserProfile != null) {
                        nickName = timUserProfile.getNickName();
                        headIconUrl = timUserProfile.getFaceUrl();
                    }

                    String name = getSenderName(type, nickName, msg);
                    String stringPromt = CommonUtil.getString(R.string.emr_msg_type);
                    MessageItem localMessage =
                            new MessageItem(6, temTime, stringPromt, headIconUrl, true, 1, userId, type);
                    localMessage.setMsgId(msg.getMsgId());
                    localMessage.setGroup_id(userId);
                    localMessage.setMsgName(name);
                    localMessage.setIdentify(oId);
                    localMessage.setIsSuccessSend(2);
                    localMessage.setRecordMessage(dataStr);
                    messageStore.save(localMessage);
                    postMessageItem(localMessage);
                }

                @Override
                public void onError(int i, String s) {
                    LogUtils.logMessage("错误码 = " + i + "描述 = " + s);
                }
            });
        }
    }

    /**
     * 接收 加急会诊 截图 消息
     */
    private void handleScreenshot(TIMMessage msg) {
        // 总消息个数
        if (msg.getElementCount() < 2) {
            return;
        }
        // The image is the second element, after the custom marker. Fewer than two elements, or a
        // second element that is not an image, ends the handling; otherwise handleImageMessage
        // with index 1 also posts the Original URL for the open screen.
        int type = getGroupType(msg);
        TIMElem element = msg.getElement(1);
        if (element.getType() == TIMElemType.Image) {
            handleImageMessage(msg, type, 1);
        }
    }

    /**
     * 接收 SaveSignedMessage 消息
     *
     * @param msg
     */
    private void handleSignedMessage(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Saves the signed-consultation content as type 16. The sender lookup matches
        // handleTextMessage, so a one-to-one sender missing from the cache drops the message.
        if (netCustomMsg == null) {
            return;
        }
        int type = getGroupType(msg);
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        String headIconUrl = "";
        String name = "";
        if (type == 0) {//个人消息
            UserBaseInfoBean userBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (userBaseInfoBean == null) {
                return;
            } else {
                name = userBaseInfoBean.getName();
                headIconUrl = userBaseInfoBean.getHeadIconUrl();
            }
        } else {//组会诊、讨论信息
            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            String nickName = "";
            if (timUserProfile != null) {
                nickName = timUserProfile.getNickName();
                headIconUrl = timUserProfile.getFaceUrl();
            }
            name = getSenderName(type, nickName, msg);
        }

        final long tmpTime = msg.timestamp() * 1000;
        final String messageId = msg.getMsgId();
        String content = netCustomMsg.getContent();
        MessageItem localMessage =
                new MessageItem(16, tmpTime, content, headIconUrl, true, 1, userId, type);
        localMessage.setIdentify(oId);
        localMessage.setMsgId(messageId);
        localMessage.setGroup_id(userId);
        localMessage.setMsgName(name);
        localMessage.setIsSuccessSend(2);
        messageStore.save(localMessage);
        postMessageItem(localMessage);
    }

    /**
     * 接收 MDT会诊通知 消息
     *
     * @param msg
     */
    private void handleMdtNotification(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Same as handleSignedMessage, but the content is saved as type 19.
        if (netCustomMsg == null) {
            return;
        }
        int type = getGroupType(msg);
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        String headIconUrl = "";
        String name = "";
        if (type == 0) {//个人消息
            UserBaseInfoBean userBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (userBaseInfoBean == null) {
                return;
            } else {
                name = userBaseInfoBean.getName();
                headIconUrl = userBaseInfoBean.getHeadIconUrl();
            }
        } else {//组会诊、讨论信息
            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            String nickName = "";
            if (timUserProfile != null) {
                nickName = timUserProfile.getNickName();
                headIconUrl = timUserProfile.getFaceUrl();
            }
            name = getSenderName(type, nickName, msg);
        }

        final long tmpTime = msg.timestamp() * 1000;
        final String messageId = msg.getMsgId();
        String content = netCustomMsg.getContent();
        MessageItem localMessage =
                new MessageItem(19, tmpTime, content, headIconUrl, true, 1, userId, type);
        localMessage.setIdentify(oId);
        localMessage.setMsgId(messageId);
        localMessage.setGroup_id(userId);
        localMessage.setMsgName(name);
        localMessage.setIsSuccessSend(2);
        messageStore.save(localMessage);
        postMessageItem(localMessage);
    }


    private void handlePushMessage(TIMMessage msg) {
        // Routes a push-account message by its first element: a text or file element carries one
        // push payload, and custom elements can carry pushes or authorization messages. Other
        // element types are ignored.
        TIMElemType type = msg.getElement(0).getType();
        if (TIMElemType.Text == type) {
            handleTextPush(msg);
        } else if (TIMElemType.File == type) {
            handleFileElem(msg);
        } else if (TIMElemType.Custom == type) {
            LogUtils.logMessage("收到自定义推送消息");
            parsePushCustomElems(msg);
        }
    }

    /**
     * 判断json推送信息是不是授权请求
     *
     * @param json
     * @return
     */
    private Boolean isAuthorizeRequest(String json) {
        // Substring test for Type="1"; it is only called after isPushMsg did not match.
        Boolean isAnnetPush = false;
        int pos = json.indexOf("Type=\"1\"");
        if (pos != -1) {
            isAnnetPush = true;
        }
        return isAnnetPush;
    }

    /**
     * 判断json推送信息是不是授权确认
     *
     * @param json
     * @return
     */
    private Boolean isAuthorizeConfirm(String json) {
        // Substring test for Type="2"; it is reached only when neither earlier test matched.
        Boolean isAnnetPush = false;
        int pos = json.indexOf("Type=\"2\"");
        if (pos != -1) {
            isAnnetPush = true;
        }
        return isAnnetPush;
    }

    /**
     * 接收 分享病历 消息
     */
    private void handleMedicalRecord(TIMMessage msg, NetCustomMsg netCustomMsg) {
        // Content is four dash-separated fields: record id, redirect id, title and fee, as in
        // 12-34-Report-0. Any other count, including a title that contains a dash, drops the
        // message.
        if (msg == null) {
            return;
        }
        if (netCustomMsg == null) {
            return;
        }
        //解析接收到的自定义消息
        String type = netCustomMsg.getType();
        String data = netCustomMsg.getContent();
        String message = netCustomMsg.getContent2();
        if (CommonUtil.isEmpty(data)) {
            return;
        }
        LogUtils.logMessage("病例数据"
                + type + data + message);
        // 解析保存到数据库
        String[] sqizArr = data.split("-");
        LogUtils.logMessage(Arrays.toString(sqizArr));
        String recordId, title, fee, redirectId;
        if (sqizArr.length != 4) {
            LogUtils.logMessage("病历消息错误");
            return;
        }
        recordId = sqizArr[0];
        redirectId = sqizArr[1];
        title = sqizArr[2];
        fee = sqizArr[3];
        int type2;
        // This method computes its own session type with only 0, 1 and 2, where 2 means
        // $consultation$ in the group name. An uncached group starts a detail fetch and counts as
        // 1.
        if (TIMConversationType.Group == msg.getConversation().getType()) {
            String groupId = msg.getConversation().getPeer();
            Group group = groupCache.getGroup(groupId);
            if (group == null) {//本地没有缓存就从服务器拉取一下
                TencentImHelper.saveGroupDetailInfo(groupId);
                type2 = 1;
            } else {
                String group_name = group.getGroup_name();
                if (!CommonUtil.isEmpty(group_name) && group_name.contains("$consultation$")) {
                    type2 = 2;
                } else {
                    type2 = 1;
                }
            }
        } else {
            type2 = 0;
        }
        String userId = msg.getConversation().getPeer();
        String oId = msg.getSender();
        String headIconUrl = "";
        String name = "";
        // Group senders get the plain SDK nickname; no group name card is applied here.
        if (type2 == 0) {//个人消息
            UserBaseInfoBean userBaseInfoBean =
                    userInfoCache.getUser(oId);
            if (userBaseInfoBean == null) {
                return;
            } else {
                name = userBaseInfoBean.getName();
                headIconUrl = userBaseInfoBean.getHeadIconUrl();
            }
        } else {//组会诊、讨论信息
            groupCache.getGroupName(userId);
            TIMUserProfile timUserProfile = FriendshipNativeManager.nativeQueryUserProfile(msg.getSender());
            if (timUserProfile != null) {
                name = timUserProfile.getNickName();
                headIconUrl = timUserProfile.getFaceUrl();
            }
        }

        final long tmpTime = msg.timestamp() * 1000;
        final String messageId = msg.getMsgId();
        MessageItem localMessage =
                new MessageItem(6, tmpTime, "[病历消息]", headIconUrl, true, 1, userId, type2);
        localMessage.setIdentify(oId);
        localMessage.setMsgId(messageId);
        localMessage.setGroup_id(userId);
        localMessage.setMsgName(name);
        localMessage.setIsSuccessSend(2);
        localMessage.setRecordId(recordId);
        localMessage.setRecordRedirectId(redirectId);
        localMessage.setRecordTitle(title);
        localMessage.setRecordFee(fee);
        // content2 is stored as the record message next to the four parsed fields.
        localMessage.setRecordMessage(message);
        messageStore.save(localMessage);
        postMessageItem(localMessage);


    }

    /**
     * Detaches from the SDK and EventBus and clears the singleton, so the next getInstance builds
     * a fresh handler. Static state such as the listener, enableRing and lastRingTime keeps its
     * value.
     */
    public void release() {
        TIMManager.getInstance().removeMessageListener(this);
        instance = null;
        messageStore = null;
        sessionStore = null;
        groupCache = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * 发送消息的真实方法
     *
     * @param session  当前会话对象
     * @param message  待发送的腾讯云消息
     * @param callBack 发送回调
     */
    public void sendMessageInternal(TIMConversation session, TIMMessage message, TIMValueCallBack<TIMMessage> callBack) {
        // 判断是否为空
        if (session == null) {
            // A missing argument is only logged and the callback is never called, so the caller's
            // item keeps its previous send state.
            LogUtils.logMessage("会话对象不能为空！");
            return;
        }
        if (message == null) {
            LogUtils.logMessage("腾讯云消息不能为空！");
            return;
        }
        if (callBack == null) {
            LogUtils.logMessage("腾讯云消息回调不能为空！");
            return;
        }
        session.sendMessage(message, callBack);
    }
}
