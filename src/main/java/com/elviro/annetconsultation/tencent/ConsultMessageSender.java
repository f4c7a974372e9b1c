/*
 * Turns chat content from the consultation screens into Tencent IM messages, records each as a
 * MessageItem in the shared message store, and hands both to TencentMessageHandler for delivery.
 * Custom payloads (appointment times, medical records, consult data, shared patient records, busy
 * and reject call notices) are NetCustomMsg objects serialized to JSON and stored as bytes in a
 * TIMCustomElem, while text, image, sound and video use the SDK's own element types. Most send
 * paths follow one order: build the TIMMessage, resolve the conversation from the session id,
 * stamp a MessageItem with the TIMMessage id and timestamp, save it to the store, then send.
 * sendMessageItem takes an existing item and re-dispatches it by its type, which is how an item is
 * sent again.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.ChatActivity;
import com.elviro.annetconsultation.bean.AppointmentTimeBean;
import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultationMember;
import com.elviro.annetconsultation.bean.CustomRecordBean;
import com.elviro.annetconsultation.bean.MedicalRecordBean;
import com.elviro.annetconsultation.bean.MessageItem;
import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ShareRecordBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.MessageStore;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoProvider;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.media.FileUtil;
import com.elviro.annetconsultation.tencent.media.AudioPlayer;
import com.elviro.hospital.szykyy.R;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMImageElem;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSnapshot;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.TIMVideo;
import com.tencent.imsdk.TIMVideoElem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 消息发送工具
 * <p>
 * 发送文本消息、图片、语音为外部已经创建好item改变状态即可
 */

public class ConsultMessageSender {
    /**
     * Created eagerly when the class loads; getInstance only rebuilds it after releaseInstance has
     * set it to null.
     */
    private static ConsultMessageSender instance = new ConsultMessageSender();
    /**
     * Captured once at construction, so a store swapped in AppManager later is not seen here until
     * the singleton is released and rebuilt.
     */
    private final MessageStore messageStore;
    /**
     * Supplies the current user's head icon URL for the direct text, media, screenshot and
     * current-session paths; the custom-record paths use TencentImHelper.getSelfFaceUrl instead.
     */
    private final UserInfoProvider userInfoProvider;

    /**
     * Both helpers are read from their managers here, so those managers must be ready before the
     * first getInstance call.
     */
    private ConsultMessageSender() {
        messageStore = AppManager.getInstance().getMessageStore();
        userInfoProvider = UserInfoManager.getInstance().getUserInfoProvider();
    }

    /**
     * Lazily recreates the instance when releaseInstance has cleared it; there is no locking, so
     * this assumes calls come from one thread.
     */
    public static ConsultMessageSender getInstance() {
        if (instance == null) {
            instance = new ConsultMessageSender();
        }
        return instance;
    }


    /**
     * Wraps the appointment bean in a custom element whose description is the localized
     * appointment text, so the SDK has readable text to show for a message it cannot render.
     */
    private TIMMessage buildAppointmentTimeMessage(AppointmentTimeBean appointmentTime) {
        TIMMessage txyMessage = new TIMMessage();

        String desc = CommonUtil.getStringRes(R.string.appointment_time_str);
        String timeBeanJson = JsonUtils.toJson(appointmentTime);
        // The bean is serialized first and then embedded as a string inside the NetCustomMsg, so
        // the payload is JSON nested inside JSON with the tag ConsultationDateClock.
        String data = JsonUtils.toJson(new NetCustomMsg("ConsultationDateClock", timeBeanJson));

        TIMCustomElem customEntity = new TIMCustomElem();
        // getBytes uses the platform default charset, which is UTF-8 on Android, so receivers must
        // decode the bytes as UTF-8.
        customEntity.setData(data.getBytes());
        customEntity.setDesc(desc);
        txyMessage.addElement(customEntity);

        return txyMessage;
    }

    /**
     * Returns null for a blank JSON string, and callers check for that before using the message;
     * otherwise the string is wrapped under the CustomRecord tag.
     */
    private TIMMessage buildCustomRecordMessage(final String jsonStr) {
        if (CommonUtil.isBlank(jsonStr)) {
            LogUtils.logMessage("packageCustomRecordMsg ---- " + "StringUtil.StringisEmpty(jsonStr)");
            return null;
        }
        TIMMessage txyMessage = new TIMMessage();
        String desc = CommonUtil.getStringRes(R.string.custom_record);
        String data = JsonUtils.toJson(new NetCustomMsg("CustomRecord", jsonStr));
        TIMCustomElem customEntity = new TIMCustomElem();
        customEntity.setData(data.getBytes());
        customEntity.setDesc(desc);
        txyMessage.addElement(customEntity);
        return txyMessage;
    }

    /**
     * Same shape as the other builders: the ConsultBean JSON goes inside a NetCustomMsg tagged
     * MedicalConsult, with the localized consult text as the description.
     */
    private TIMMessage buildMedicalConsultMessage(ConsultBean consultBean) {
        TIMMessage message = new TIMMessage();
        String desc = CommonUtil.getStringRes(R.string.medical_consult_str);
        String member = JsonUtils.toJson(consultBean);
        String data = JsonUtils.toJson(new NetCustomMsg("MedicalConsult", member));
        TIMCustomElem customEntity = new TIMCustomElem();
        customEntity.setData(data.getBytes());
        customEntity.setDesc(desc);
        message.addElement(customEntity);
        return message;
    }

    /**
     * Does not check for blank input; both callers test the JSON with CommonUtil.isBlank before
     * they get here.
     */
    private TIMMessage buildShareRecordMessage(String jsonString) {
        String desc = CommonUtil.getStringRes(R.string.share_record);
        TIMMessage txyMessage = new TIMMessage();
        String data = JsonUtils.toJson(new NetCustomMsg("ShareRecord", jsonString));
        TIMCustomElem customEntity = new TIMCustomElem();
        customEntity.setData(data.getBytes());
        customEntity.setDesc(desc);
        txyMessage.addElement(customEntity);
        return txyMessage;
    }


    /**
     * Flattens the patient, the organization's CDS endpoint and token, and its VPN settings into
     * one JSON string the receiver can use to open the record. A null patient yields an empty
     * string, which sendShareRecord treats as a failure; the organization bean and its config and
     * data account are read without checks, so they must be present.
     */
    private String buildShareRecordJson(PatientBean nowPatientBean, NewHospitalBean nowOrgBean, String patientToken, long powerTime) {
        //这里条件可过滤空字段，暂不过滤
        if (nowPatientBean == null) {
            return "";
        }

        ShareRecordBean shareRecordBean = new ShareRecordBean();
        shareRecordBean.setName(nowPatientBean.getPatientName());
        shareRecordBean.setBedNum(nowPatientBean.getBedNo());
        shareRecordBean.setGender(nowPatientBean.getGender());
        shareRecordBean.setAge(nowPatientBean.getAge());
        shareRecordBean.setDeptName(nowPatientBean.getDeptName());
        shareRecordBean.setDeptCode(nowPatientBean.getDeptNo());
        shareRecordBean.setPatientSno(nowPatientBean.getPatientSno());
        shareRecordBean.setPatientNo(nowPatientBean.getPatientNo());
        // Both times are stored as decimal strings; for example a powerTime of 3600 becomes
        // "3600", and createTime is the current epoch time in milliseconds.
        shareRecordBean.setPowerTime("" + powerTime);
        shareRecordBean.setTreattype(nowPatientBean.getTreatType());
        shareRecordBean.setCreateTime("" + System.currentTimeMillis());

        //机构相关
        shareRecordBean.setOrgCode(nowOrgBean.getOrgCode());
        shareRecordBean.setOrgName(nowOrgBean.getOrgName());
        shareRecordBean.setOrgIP(nowOrgBean.getOrganizationConfig().getCdsIp());
        shareRecordBean.setOrgPort("" + nowOrgBean.getOrganizationConfig().getCdsPort());
        shareRecordBean.setOrgToken(nowOrgBean.getUserDataAccount().getDataToken());
        shareRecordBean.setPatientToken(patientToken);

        //暂时先用底层机构的VPN配置
        shareRecordBean.setIsVpn(nowOrgBean.getOrganizationConfig().getIsVpn() ? "1" : "0");
        shareRecordBean.setVpnIp(nowOrgBean.getOrganizationConfig().getVpnIp());
        shareRecordBean.setVpnPort(nowOrgBean.getOrganizationConfig().getVpnPort());
        shareRecordBean.setVpnUser(nowOrgBean.getOrganizationConfig().getVpnUsername());
        shareRecordBean.setVpnPassword(nowOrgBean.getOrganizationConfig().getVpnPassword());
        shareRecordBean.setCdsVersion("" + nowOrgBean.getOrganizationConfig().getCdsVersion());


        return JsonUtils.toJson(shareRecordBean);
    }

    /**
     * 发送忙线的消息
     *
     * @param fromIdentify 忙线的人
     */
    static void sendVideoBusy(final String fromIdentify) {
        // Opens a one-to-one conversation directly by peer identifier instead of through
        // TencentImHelper, so this works even when no chat session is mapped for that user.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, fromIdentify);
        TIMMessage txyMessage = new TIMMessage();
        // The content "video.busy" under the ConsultationVideoOrAudio tag is the whole payload; no
        // description is set and no MessageItem is created or stored, so the notice never appears
        // in the local chat history.
        NetCustomMsg netCustomMsg = new NetCustomMsg("ConsultationVideoOrAudio", "video.busy");
        String data = JsonUtils.toJson(netCustomMsg);
        TIMCustomElem tIMCustomElem = new TIMCustomElem();
        tIMCustomElem.setData(data.getBytes());
        txyMessage.addElement(tIMCustomElem);
        // Sends through sendMessageInternal, which takes a callback, so the result is only logged
        // and no stored item needs its status updated.
        TencentMessageHandler.getInstance().sendMessageInternal(conversation, txyMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtils.logMessage("发送忙线的消息成功！");
            }

            @Override
            public void onError(int code, String errmsg) {
                LogUtils.logErrorCode(code, errmsg);
            }
        });
    }

    /**
     * Shared tail for custom-element sends. It stops only when the conversation cannot be
     * resolved, and otherwise the item is stored before any network call.
     */
    private void sendCustomMessage(Context context, String recipient, MessageItem messageItem, TIMMessage eimMessage) {
        TIMConversation conversation = TencentImHelper.getConversationById(recipient);
        if (conversation == null) {
            LogUtils.logMessage("sendCustomMessage----conversation == null");
            return;
        }
        messageItem.getMsgType();
        // The item is saved even when context is null, so it appears locally without being sent.
        messageStore.saveMessage(messageItem);
        // The context only gates sending; it is not passed to the handler.
        if (context != null) {
            TencentMessageHandler.getInstance().sendMessage(conversation, messageItem, eimMessage);
        }
    }

    /**
     * 发送拒绝接听消息
     *
     * @param fromIdentify 拒绝的人
     */
    public static void sendRejectCallNotice(final String fromIdentify) {
        // Builds the same C2C conversation and payload as sendVideoBusy, so the peer receives
        // identical content for a rejected call and for a busy line; only the success log text
        // differs.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, fromIdentify);
        TIMMessage txyMessage = new TIMMessage();
        NetCustomMsg netCustomMsg = new NetCustomMsg("ConsultationVideoOrAudio", "video.busy");
        String data = JsonUtils.toJson(netCustomMsg);
        TIMCustomElem tIMCustomElem = new TIMCustomElem();
        tIMCustomElem.setData(data.getBytes());
        txyMessage.addElement(tIMCustomElem);
        TencentMessageHandler.getInstance().sendMessageInternal(conversation, txyMessage, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtils.logMessage("发送拒绝接听消息成功！");
            }

            @Override
            public void onError(int code, String errmsg) {
                LogUtils.logErrorCode(code, errmsg);
            }
        });
    }

    /**
     * Resend path for type 4 items. Instead of sending the stored item again, it builds a fresh
     * TIMMessage and MessageItem from the saved record JSON and then drops the original from the
     * store, so the chat keeps one entry with a new message id. If the conversation is missing or
     * the JSON is blank, it returns early and the original stays untouched.
     */
    private void sendShareRecordMessage(String caseMsgSession, MessageItem messageItem) {
        TIMConversation txyConversation = TencentImHelper.getConversationById(caseMsgSession);
        if (txyConversation == null) {
            LogUtils.logMessage("sendShareRecordMessage----conversation == null");
            return;
        }
        String jsonString = messageItem.getRecordMessage();
        if (CommonUtil.isBlank(jsonString)) {
            return;
        }
        // The record JSON saved on the old item is reused as is, so the resent payload keeps the
        // original createTime and powerTime.
        TIMMessage txyMessage = buildShareRecordMessage(jsonString);
        String faceUrl = TencentImHelper.getSelfFaceUrl();
        String recipient = txyConversation.getPeer();
        // timestamp() is in seconds and MessageItem dates are in milliseconds; for example 1500
        // becomes 1500000.
        long date = txyMessage.timestamp() * 1000;
        String message = CommonUtil.getStringRes(R.string.share_record_msg_type);
        int msgType = 4;
        boolean isSelfMessage = false;
        int voiceTime = 0;
        String recipientOrSender = recipient;
        MessageItem messageItem1 = new MessageItem(msgType, date, message, faceUrl, isSelfMessage, voiceTime, recipientOrSender, 0);
        messageItem1.setRecordMessage(jsonString);
        messageItem1.setIsSuccessSend(1);
        // The new item takes the new TIMMessage id, which is why the old item must be removed by
        // its own id below and not replaced in place.
        messageItem1.setMsgId(txyMessage.getMsgId());
        messageItem1.setIdentify(UserSession.getUserId());
        messageItem1.setChatType(CommonUtil.getImSessionType(txyConversation));
        // Passes the application context, which is non-null once the app is running, so the
        // custom-message helper goes on to send.
        sendCustomMessage(CCPApplication.getInstance(), caseMsgSession, messageItem1, txyMessage);
        // 重新发送后删除原消息
        final MessageStore messageStore = AppManager.getInstance().getMessageStore();
        LogUtils.logMessage("存在：" + messageStore.hasMessage(messageItem.getMsgId()));
        messageStore.removeMessage(messageItem.getMsgId());
        LogUtils.logMessage("存在：" + messageStore.hasMessage(messageItem.getMsgId()));
    }


    /**
     * Clears only the static reference; the next getInstance call builds a new sender and reads
     * the store and user provider again.
     */
    public void releaseInstance() {
        instance = null;
    }

    /**
     * Re-dispatches an item that already exists by its type: 1 goes to text, 4 to the share-record
     * resend, 2, 3 and 14 to image, sound and video, and 6 to a medical record. Any other type is
     * ignored. Text and media reuse the item through the src parameter, so no new item is created
     * for them.
     */
    public void sendMessageItem(MessageItem messageItem) {

        int msgType = messageItem.getMsgType();
        String caseMsgSession = messageItem.getSessionId();
        // The session id of the stored item is used as the conversation key for every branch.
        if (msgType == 1) {
            final String message = messageItem.getMessage();
            sendTextMessage(CCPApplication.getInstance(), caseMsgSession, message, messageItem);

        } else if (msgType == 4) {
            sendShareRecordMessage(caseMsgSession, messageItem);

        } else if (msgType == 2) {
            String messageLocal = messageItem.getMessageLocal();
            // Passes a duration of 0; this is harmless for images because the image branch never
            // reads the duration.
            sendMediaMessage(messageLocal, TIMElemType.Image, caseMsgSession, 0, messageItem);

        } else if (msgType == 3) {
            String messageLocal = messageItem.getMessageLocal();
            // The 0 here is not what gets sent, because with a non-null src the sound branch takes
            // the duration from src.getVoiceTime().
            sendMediaMessage(messageLocal, TIMElemType.Sound, caseMsgSession, 0, messageItem);
        } else if (msgType == 14) {
            String messageLocal = messageItem.getMessageLocal();
            sendMediaMessage(messageLocal, TIMElemType.Video, caseMsgSession, 0, messageItem);
        } else if (msgType == 6) {
            // Items with no record id but with record JSON came from the CustomRecord path (as
            // sendMedicalRecord builds them), so they are rebuilt with the same builder. All other
            // type 6 items use the MedicalRecord format below.
            if (CommonUtil.isBlank(messageItem.getRecordId()) && !CommonUtil.isBlank(messageItem.getRecordMessage())) {
                sendCustomMessage(CCPApplication.getInstance(), caseMsgSession, messageItem, buildCustomRecordMessage(messageItem.getRecordMessage()));
                return;
            }
            TIMMessage message = new TIMMessage();
            // Joins four fields with hyphens; for example id "R1", redirect "7", title "CT" and
            // fee "20" give "R1-7-CT-20", so a hyphen inside any field changes how the string
            // splits.
            String recordMsg = messageItem.getRecordId() + "-" + messageItem.getRecordRedirectId() + "-" +
                    messageItem.getRecordTitle() + "-" + messageItem.getRecordFee();
            String title = messageItem.getRecordMessage();

            // Unlike the other custom messages, the record message travels as the third
            // NetCustomMsg argument and the element gets no description.
            String data = JsonUtils.toJson(new NetCustomMsg("MedicalRecord", recordMsg, title));

            TIMCustomElem customEntity = new TIMCustomElem();
            customEntity.setData(data.getBytes());
            message.addElement(customEntity);
            sendCustomMessage(CCPApplication.getInstance(), caseMsgSession, messageItem, message);

        }
    }

    /**
     * 发送预约时间
     */
    public MessageItem sendAppointmentTime(final String appointmentDate, Consultation currConsult) {
        // A blank date or a null consultation returns null before anything is built or stored.
        if (CommonUtil.isBlank(appointmentDate)) {
            LogUtils.logMessage("选择的时间为空！");
            return null;
        }
        if (currConsult == null) {
            LogUtils.logMessage("当前会诊为空！");
            return null;
        }

        String senderName = "";
        // Finds the sender's display name by matching the logged-in user id against the members;
        // if nobody matches, the name stays empty and is sent empty.
        for (ConsultationMember member : currConsult.getMembers()) {
            if (UserSession.getUserId().equals(member.getUserId())) {
                senderName = member.getName();
                break;
            }
        }

        // The consultation id, the chosen date and the sender name are all the receiver gets in
        // this payload.
        AppointmentTimeBean appoTimeBean = new AppointmentTimeBean(currConsult.getConsultationId(), appointmentDate, senderName);

        TIMMessage txyMessage = buildAppointmentTimeMessage(appoTimeBean);
        if (txyMessage == null) {
            LogUtils.logMessage("sendShareRecord ---- txyMessage == null");
            return null;
        }
        // The consultation's own session id selects the conversation, so no separate session
        // argument is needed.
        TIMConversation conversation = TencentImHelper.getConversationById(currConsult.getSessionId());
        if (conversation == null) {
            LogUtils.logMessage("sendShareRecord----conversation == null");
            return null;
        }
        String faceUrl = TencentImHelper.getSelfFaceUrl();
        String fromIdentify = conversation.getPeer();
        long timestamp = txyMessage.timestamp() * 1000;
        String message = CommonUtil.getStringRes(R.string.appointment_time_msg_type);
        // Tagged as type 12 and stamped with the peer as recipient; sendMessageItem has no branch
        // for type 12, so such items cannot be resent through it.
        MessageItem messageItem = new MessageItem(
                12, timestamp, message, faceUrl,
                false, 0, fromIdentify, 2);
        // Stores the bare appointment bean JSON, not the NetCustomMsg wrapper that goes over the
        // wire.
        messageItem.setRecordMessage(JsonUtils.toJson(appoTimeBean));
        messageItem.setIsSuccessSend(1);
        messageItem.setMsgId(txyMessage.getMsgId());
        messageItem.setIdentify(UserSession.getUserId());
        messageItem.setChatType(CommonUtil.getImSessionType(conversation));

        // Resolves the same session a second time; the earlier lookup is the one passed to the
        // handler.
        TIMConversation timConversation = TencentImHelper.getConversationById(currConsult.getSessionId());
        if (timConversation == null) {
            LogUtils.logMessage("timConversation == null");
            return null;
        }
        // The item is saved immediately before sending, and the returned item lets the caller add
        // it to the visible list.
        messageStore.saveMessage(messageItem);
        TencentMessageHandler.getInstance().sendMessage(conversation, messageItem, txyMessage);
        return messageItem;
    }

    /**
     * 发送当前会话中的消息
     */
    public MessageItem sendCurrentSessionMessage(final ChatActivity chatActivity, TIMMessage txyMessage, String caseMsgSession, final MessageItem messageItem) {

        // Takes a TIMMessage built by the caller and refreshes the caller's item with that
        // message's id, time and sender fields before storing it. The item is saved even when the
        // chat screen is closing, but it is only sent while the activity is still alive. A null
        // item skips the field updates but is still passed to the store.
        TIMConversation conversation = TencentImHelper.getConversationById(caseMsgSession);
        if (conversation == null) {
            LogUtils.logMessage("sendCustomMessage----conversation == null");
            return null;
        }
        // Assumes the provider has a record for the current user; the head icon is read from it
        // without a null check.
        String faceUrl = userInfoProvider.getUserInfo(UserSession.getUserId()).getHeadIconUrl();
        long date = txyMessage.timestamp() * 1000;
        if (messageItem != null) {
            messageItem.setDate(date);
            messageItem.setIsSuccessSend(1);
            messageItem.setHeadIconUrl(faceUrl);
            messageItem.setIdentify(UserSession.getUserId());
            messageItem.setMsgId(txyMessage.getMsgId());
            messageItem.setSessionId(caseMsgSession);
        }
        // Saving before the activity check means a message typed just as the screen closes is kept
        // locally with its success flag already set to 1.
        messageStore.saveMessage(messageItem);
        // Returning here skips the network send, so the caller gets back an item that was never
        // delivered.
        if (chatActivity == null || chatActivity.isFinishing()) {
            return messageItem;
        }
        TencentMessageHandler.getInstance().sendMessage(conversation, messageItem, txyMessage);
        return messageItem;
    }

    /**
     * 发送截屏
     */
    public MessageItem sendCaptureScreen(final String localImageUrl, String caseMsgSession) {
        // Stops with null when the screenshot file does not exist, before any message or item is
        // created.
        File file = new File(localImageUrl);
        if (!file.exists()) {
            LogUtils.logMessage("sendCaptureScreen ---- " + "发送文件失败");
            return null;
        }
        TIMMessage txyMessage = new TIMMessage();
        TIMCustomElem customEntity = new TIMCustomElem();
        TIMImageElem timFileEntity = new TIMImageElem();
        String desc = CommonUtil.getStringRes(R.string.screen_shot);
        customEntity.setDesc(desc);
        // The marker is a plain string, not NetCustomMsg JSON, and it travels alongside the image
        // element so the receiver can tell a screenshot from a normal picture.
        String data = "ConsultationScreenshot";
        customEntity.setData(data.getBytes());
        timFileEntity.setLevel(0);
        timFileEntity.setPath(localImageUrl);
        txyMessage.addElement(customEntity);
        txyMessage.addElement(timFileEntity);
        long date = txyMessage.timestamp() * 1000;
        String faceUrl = userInfoProvider.getUserInfo(UserSession.getUserId()).getHeadIconUrl();
        // Type 2 with the local path used both as message text and as local path, matching the
        // image items that sendMediaMessage creates.
        MessageItem messageItem = new MessageItem(2,
                date, localImageUrl, localImageUrl, faceUrl, false, 0, caseMsgSession, txyMessage.getMsgId(), 0);
        messageItem.setImageSend(true);
        messageItem.setIdentify(UserSession.getUserId());
        messageItem.setIsSuccessSend(1);
        // The conversation is looked up only after the item is built, so a missing conversation
        // discards that work and nothing is stored.
        TIMConversation conversation = TencentImHelper.getConversationById(caseMsgSession);
        if (conversation == null) {
            LogUtils.logMessage("sendCustomRecord----conversation == null");
            return null;
        }
        messageStore.saveMessage(messageItem);
        TencentMessageHandler.getInstance().sendMessage(conversation, messageItem, txyMessage);
        return messageItem;
    }

    /**
     * 发送病历
     */
    public MessageItem sendMedicalRecord(MedicalRecordBean medicalRecord, String caseMsgSession) {
        if (medicalRecord == null) {
            LogUtils.logMessage("sendCustomRecord ---- " + "bean == null");
            return null;
        }
        // Only the patient name and medical id go into the record payload.
        String jsonStr = JsonUtils.toJson(new CustomRecordBean(medicalRecord.getPatientName(), medicalRecord.getMedicalId()));
        // 创建消息对象
        TIMMessage txyMessage = buildCustomRecordMessage(jsonStr);
        if (txyMessage == null) {
            LogUtils.logMessage("sendCustomRecord ---- " + "txyMessage == null");
            return null;
        }
        // 获取会话对象
        TIMConversation conversation = TencentImHelper.getConversationById(caseMsgSession);
        if (conversation == null) {
            LogUtils.logMessage("sendCustomRecord----conversation == null");
            return null;
        }
        String faceUrl = TencentImHelper.getSelfFaceUrl();
        String fromIdentify = conversation.getPeer();
        long timestamp = txyMessage.timestamp() * 1000;
        String message = CommonUtil.getStringRes(R.string.emr_msg_type);
        // Type 6 with record JSON and no record id, so a later resend through sendMessageItem
        // takes its CustomRecord branch.
        MessageItem messageItem = new MessageItem(
                6, timestamp, message, faceUrl, false,
                0, fromIdentify, 0);
        // The same JSON that went into the custom element is kept on the item, which is what the
        // resend branch rebuilds from.
        messageItem.setRecordMessage(jsonStr);
        messageItem.setIsSuccessSend(1);
        messageItem.setMsgId(txyMessage.getMsgId());
        messageItem.setIdentify(UserSession.getUserId());
        messageItem.setChatType(CommonUtil.getImSessionType(conversation));
        sendCustomMessage(CCPApplication.getInstance(), caseMsgSession, messageItem, txyMessage);

        return messageItem;
    }

    /**
     * 发送当前会话会诊消息
     */
    public MessageItem sendMedicalConsult(ConsultBean consultMemberBean, String caseMsgSession) {
        // A null bean returns null at once; the later null check on the built message cannot
        // trigger, because the builder always returns a message.
        if (consultMemberBean == null) {
            return null;
        }
        TIMMessage txyMessage = buildMedicalConsultMessage(consultMemberBean);
        if (txyMessage == null) {
            LogUtils.logMessage("sendShareRecord ---- txyMessage == null");
            return null;
        }
        TIMConversation txyConversation = TencentImHelper.getConversationById(caseMsgSession);
        if (txyConversation == null) {
            LogUtils.logMessage("sendShareRecord ---- conversation == null");
            return null;
        }
        String faceUrl = TencentImHelper.getSelfFaceUrl();
        String fromIdentify = txyConversation.getPeer();
        long timestamp = txyMessage.timestamp() * 1000;
        String message = CommonUtil.getStringRes(R.string.medical_consult_msg_type);
        // Tagged as type 11, which has no branch in sendMessageItem.
        MessageItem messageItem = new MessageItem(
                11, timestamp, message, faceUrl, false,
                0, fromIdentify, 0);
        messageItem.setRecordMessage(JsonUtils.toJson(consultMemberBean));
        messageItem.setIsSuccessSend(1);
        messageItem.setMsgId(txyMessage.getMsgId());
        messageItem.setIdentify(UserSession.getUserId());
        messageItem.setChatType(CommonUtil.getImSessionType(txyConversation));
        TIMConversation timConversation = TencentImHelper.getConversationById(caseMsgSession);
        if (timConversation == null) {
            LogUtils.logMessage("timConversation == null");
            return null;
        }
        messageStore.saveMessage(messageItem);
        TencentMessageHandler.getInstance().sendMessage(txyConversation, messageItem, txyMessage);
        return messageItem;
    }


    /**
     * 发送当前会话引用消息
     */
    //发腾讯
    public MessageItem sendShareRecord(PatientBean nowPatientBean, NewHospitalBean nowOrgBean, String patientToken, long powerTime, String caseMsgSession) {
        // An empty result from the JSON builder, meaning a null patient, stops the send here.
        String recordJsonMsg = buildShareRecordJson(nowPatientBean, nowOrgBean, patientToken, powerTime);
        if (CommonUtil.isBlank(recordJsonMsg)) {
            LogUtils.logMessage("sendShareRecord ---- " + "StringUtil.StringisEmpty(recordJsonMsg)");
            return null;
        }
        TIMMessage txyMessage = buildShareRecordMessage(recordJsonMsg);
        if (txyMessage == null) {
            LogUtils.logMessage("sendShareRecord ---- " + "txyMessage == null");
            return null;
        }
        TIMConversation conversation = TencentImHelper.getConversationById(caseMsgSession);
        if (conversation == null) {
            LogUtils.logMessage("sendShareRecord----conversation == null");
            return null;
        }
        String faceUrl = TencentImHelper.getSelfFaceUrl();
        String fromIdentify = conversation.getPeer();
        long timestamp = txyMessage.timestamp() * 1000;
        String message = CommonUtil.getStringRes(R.string.share_record_msg_type);
        // Type 4 with the record JSON attached, so sendShareRecordMessage can rebuild and resend
        // it later.
        MessageItem messageItem = new MessageItem(
                4, timestamp, message, faceUrl, false,
                0, fromIdentify, 0);
        messageItem.setRecordMessage(recordJsonMsg);
        messageItem.setIsSuccessSend(1);
        messageItem.setMsgId(txyMessage.getMsgId());
        messageItem.setIdentify(UserSession.getUserId());
        messageItem.setChatType(CommonUtil.getImSessionType(conversation));
        sendCustomMessage(CCPApplication.getInstance(), caseMsgSession, messageItem, txyMessage);
        return messageItem;
    }

    /**
     * 发送当前会话中的消息
     */
    //发腾讯
    public MessageItem sendIfActive(final ChatActivity chatActivity, TIMMessage txyMessage, String caseMsgSession, final MessageItem messageItem) {
        // Same steps as sendCurrentSessionMessage, but without the early return on a missing
        // conversation; whatever the lookup returns goes straight to the handler.
        TIMConversation conversation = TencentImHelper.getConversationById(caseMsgSession);
        String faceUrl = userInfoProvider.getUserInfo(UserSession.getUserId()).getHeadIconUrl();
        long date = txyMessage.timestamp() * 1000;
        if (messageItem != null) {
            messageItem.setDate(date);
            messageItem.setIsSuccessSend(1);
            messageItem.setHeadIconUrl(faceUrl);
            messageItem.setIdentify(UserSession.getUserId());
            messageItem.setMsgId(txyMessage.getMsgId());
            messageItem.setSessionId(caseMsgSession);
        }
        // The item is stored whether or not the activity is still active; only the send below
        // depends on it.
        messageStore.saveMessage(messageItem);

        if (chatActivity == null || chatActivity.isFinishing()) {
            return messageItem;
        }
        TencentMessageHandler.getInstance().sendMessage(conversation, messageItem, txyMessage);
        return messageItem;
    }

    /**
     * Builds an image, sound or video element from a local file and either creates a new item or
     * reuses src for a resend. A missing conversation returns src unchanged, while an empty path,
     * a failed element add, a failed video thumbnail or any exception returns null. In every
     * successful branch the item is saved before the message is sent.
     */
    public MessageItem sendMediaMessage(String path, TIMElemType msgType, String sessionId, int videoTime, MessageItem src) {
        TIMConversation conversation = TencentImHelper.getConversationById(sessionId);
        // Returns the caller's item rather than null, so a resend that cannot find its
        // conversation still gives back the original item.
        if (conversation == null) {
            LogUtils.logMessage("sendTimFile----conversation == null");
            return src;
        }
        String faceUrl = userInfoProvider.getUserInfo(UserSession.getUserId()).getHeadIconUrl();
        MessageItem message = null;
        // Checked after the conversation lookup, so an empty path with a missing conversation
        // returns src, not null.
        if (path.length() == 0) {
            LogUtils.logMessage("录音文件路径为空！");
            return null;
        }
        TIMMessage txyMessage = new TIMMessage();
        long timestamp = txyMessage.timestamp() * 1000;
        try {
            if (msgType == TIMElemType.Image) {
                TIMImageElem imgElem = new TIMImageElem();
                imgElem.setLevel(0);
                imgElem.setPath(path);
                // addElement reports failure with a non-zero result; the image element is added
                // before the item is built, so a failure leaves the store untouched.
                if (txyMessage.addElement(imgElem) != 0) {
                    LogUtils.logMessage("timEntity.addElement异常");
                    return null;
                }
                // For a resend the existing item keeps its old message id, while the new
                // TIMMessage carries a fresh one.
                if (src == null) {
                    String msgId = txyMessage.getMsgId();
                    message = new MessageItem(2,
                            timestamp, path, path, faceUrl, false, 0, sessionId, msgId, 0);
                    message.setImageSend(true);
                    message.setIdentify(UserSession.getUserId());
                    message.setIsSuccessSend(1);
                } else {
                    message = src;
                }
                messageStore.saveMessage(message);
            } else if (msgType == TIMElemType.Sound) {
                TIMSoundElem soundElem = new TIMSoundElem();
                soundElem.setPath(path);
                soundElem.setDuration(videoTime);
                // New sound items are marked as read by the sender and keep the local path and
                // duration, so they can be played back and resent later.
                if (src == null) {
                    message = new MessageItem(3,
                            timestamp, "[语音消息]", faceUrl, false, 0, sessionId, 0);
                    message.setVread(true);
                    message.setIdentify(UserSession.getUserId());
                    message.setMessageLocal(path);
                    message.setVoiceTime(videoTime);
                    message.setMsgId(txyMessage.getMsgId()); //消息唯一ID
                    message.setIsSuccessSend(1);
                } else {
                    // On resend the duration recorded on the item replaces the videoTime argument,
                    // which sendMessageItem passes as 0.
                    soundElem.setDuration(src.getVoiceTime()); //音频时长
                    message = src;
                }
                // The sound element is added only after the item is built, so a failure here
                // returns null without saving anything.
                if (txyMessage.addElement(soundElem) != 0) {
                    LogUtils.logMessage("添加消息对象失败！");
                    return null;
                }
                messageStore.saveMessage(message);
            } else if (msgType == TIMElemType.Video) {
                LogUtils.logMessage("构建视频消息");
                TIMVideoElem videoElem = new TIMVideoElem();
                TIMVideo video = new TIMVideo();
                video.setType("MP4");
                // Reads the clip length from the file through AudioPlayer instead of using the
                // videoTime argument.
                video.setDuaration(AudioPlayer.getInstance().loadDuration(path));
                videoElem.setVideo(video);

                videoElem.setVideoPath(path);
                // A thumbnail is required; if the platform cannot decode a frame, the video is not
                // sent.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
                if (bitmap == null) {
                    LogUtils.logMessage("视频缩略图创建失败！");
                    return null;
                }
                // The snapshot file name comes from the current time in the yyyyMMdd_HHmmss
                // pattern, so two videos in the same second share a name.
                videoElem.setSnapshotPath(FileUtil.saveBitmap(bitmap, new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())));
                TIMSnapshot snapshot = new TIMSnapshot();
                snapshot.setType("PNG");
                snapshot.setHeight(bitmap.getHeight());
                snapshot.setWidth(bitmap.getWidth());
                videoElem.setSnapshot(snapshot);
                if (txyMessage.addElement(videoElem) != 0) {
                    LogUtils.logMessage("timEntity.addElement异常");
                    return null;
                }
                if (src != null) {
                    message = src;
                } else {
                    String msgId = txyMessage.getMsgId();
                    message = new MessageItem(14,
                            timestamp, path, path, faceUrl, false, 0, sessionId, msgId, 0);
                    message.setImageSend(true);
                    message.setIdentify(UserSession.getUserId());
                    message.setIsSuccessSend(1);
                }
                messageStore.saveMessage(message);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
        // If msgType is not one of the three handled kinds, message is still null when it reaches
        // the handler.
        TencentMessageHandler.getInstance().sendMessage(conversation, message, txyMessage);
        return message;
    }

    /**
     * Sends a text element to the conversation for the given session id, creating an item unless
     * src is supplied for a resend. A missing conversation returns src, and a failed element add
     * returns null before anything is stored.
     */
    public MessageItem sendTextMessage(Context context, String recipient, String content, MessageItem src) {
        TIMConversation conversation = TencentImHelper.getConversationById(recipient);
        if (conversation == null) {
            LogUtils.logMessage("sendTimMessage----conversation == null");
            return src;
        }
        String faceUrl = userInfoProvider.getUserInfo(UserSession.getUserId()).getHeadIconUrl();
        TIMMessage txyMessage = new TIMMessage();
        long date = txyMessage.timestamp() * 1000;
        TIMTextElem textEntity = new TIMTextElem();
        textEntity.setText(content);
        // Returning null here differs from the missing-conversation case, which returns src.
        if (txyMessage.addElement(textEntity) != 0) {
            return null;
        }
        MessageItem message;
        // Only new items are stamped with the new message id; a resent src keeps its previous id.
        if (src == null) {
            String recipientOrSender = conversation.getPeer();
            message = new MessageItem(1, date, content, faceUrl, false, 0, recipientOrSender, CommonUtil.getImSessionType(conversation));
            message.setIsSuccessSend(1);
            message.setMsgId(txyMessage.getMsgId());
            message.setIdentify(UserSession.getUserId());
        } else {
            message = src;
        }
        messageStore.saveMessage(message);
        // A null context or null content still leaves the item saved but skips the network send.
        if (context == null || content == null) {
            return message;
        }
        TencentMessageHandler.getInstance().sendMessage(conversation, message, txyMessage);
        return message;
    }


}
