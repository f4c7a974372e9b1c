/*
 * Builds outgoing chat messages and hands them to IMChattingHelper for delivery. The kinds are
 * text, image, sound, video, screenshots, busy/refuse call signals, shared patient records, custom
 * records, consultation sheets and appointment times. Most send methods take one path: look up the
 * TIMConversation by session id, build a TIMMessage with elements, derive a millisecond date from
 * its timestamp, create or reuse a MessageItem marked with send state 1, save it to the message
 * database, then send both. resendMessage routes a stored item back into these builders by its
 * numeric type. The singleton holds two database handles fetched at construction, and clearData
 * drops the instance so the next getInstance builds a fresh one.
 */
package com.elviro.annetconsultation.tencent;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.R;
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
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.db.MessageDB;
import com.elviro.annetconsultation.db.SQLManager;
import com.elviro.annetconsultation.db.SQLManagerAccount;
import com.elviro.annetconsultation.db.UserBaseInfoDB;
import com.elviro.annetconsultation.tencent.media.FileUtil;
import com.elviro.annetconsultation.util2.AudioUtils;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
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
import java.util.ArrayList;
import java.util.Date;

public class SendMsgEngine {
    /**
     * Message database from SQLManager; each send path that saves locally writes its MessageItem
     * here before the network send starts.
     */
    private final MessageDB mMsgDB;
    /**
     * Created eagerly, but clearData can set it back to null, which is why getInstance checks for
     * null before returning it.
     */
    private static SendMsgEngine instance = new SendMsgEngine();
    /**
     * Account database, read only to fetch the current user's head icon URL for newly built items.
     */
    private final UserBaseInfoDB mUserBaseInfoDB;

    /**
     * Returns the shared engine, rebuilding it if clearData has discarded the previous one.
     */
    public static SendMsgEngine getInstance() {
        if (null == instance)
            instance = new SendMsgEngine();
        return instance;
    }

    /**
     * Both database handles are taken once here, so an engine rebuilt after clearData picks up
     * whatever the two SQL managers return at that moment.
     */
    private SendMsgEngine() {
        SQLManager manager = SQLManager.getInstance();
        mMsgDB = manager.getMessageDB();
        SQLManagerAccount managerAccount = SQLManagerAccount.getInstance();
        mUserBaseInfoDB = managerAccount.getUserBaseInfoDB();

    }
    /**
     * Only clears the static reference; any caller still holding the old engine keeps using its
     * old database handles.
     */
    public void clearData() {
        instance = null;
    }
    /**
     * 选择图片 拍照，录像 以及录音调用本方法发送文件
     *
     * @param path
     *            图片|录音|视频 sdcard 中的 path
     * @param type
     *            消息类型
     * @param sessionId
     *            会话id
     * @param soundTime
     *            语音消息的长度
     * @param messageItem
     */
    public MessageItem sendTimFile(String path, TIMElemType type, String sessionId, int soundTime, MessageItem messageItem) {
        // A missing conversation returns the caller's item unchanged, which is null on a first
        // send; nothing is saved or sent in that case.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendTimFile" + "----" + "conversation == null");
            return messageItem;
        }
        // The head icon URL is read before any branch but is only used when a new MessageItem is
        // built, not when a resent item is reused.
        UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
        // An empty path returns null, unlike the missing-conversation case which returns the
        // passed item; the check runs after the conversation lookup and database read.
        if (path.length() == 0) {
            LogUtil.info("录音文件路径为空！");
            return null;
        }
        MessageItem msg = null;
        TIMMessage timEntity = new TIMMessage();
        // The TIM timestamp is scaled by 1000 to give the millisecond value stored on the item,
        // e.g. 5 becomes 5000.
        long message_date = timEntity.timestamp() * 1000;
        try {
            // 图片
            if (type == TIMElemType.Image) {
                TIMImageElem imgElem = new TIMImageElem();
                imgElem.setLevel(0);
                imgElem.setPath(path);
                // 将此条图片消息加到 timMsg 中
                if (timEntity.addElement(imgElem) != 0) {
                    LogUtil.info("timEntity.addElement异常");
                    return null;
                }
                // On resend the passed item is reused so its stored fields stay as they were; a
                // new item instead takes the TIM message id, linking the saved row to the outgoing
                // message. Type 2 is the code resendMessage maps back to Image.
                if (messageItem == null) {
                    String mid = timEntity.getMsgId();
                    msg = new MessageItem(2, message_date, path, path, headIconUrl, false, 0, sessionId, mid, 0);
                    msg.setImageSend(true);
                    msg.setIdentify(CacheUser.getUserId());
                    msg.setIsSuccessSend(1);
                } else {
                    msg = messageItem;
                }
                // Saved before the send call, so the row exists locally whatever the network
                // outcome is.
                mMsgDB.saveMsg(msg);
            } else if (type == TIMElemType.Sound) {// 声音
                TIMSoundElem soundEemm = new TIMSoundElem();
                soundEemm.setPath(path);
                // Duration starts from the caller's soundTime; resendMessage passes 0, so the
                // resend branch below replaces it with the stored voice time.
                soundEemm.setDuration(soundTime);
                if (messageItem != null) {
                    msg = messageItem;
                    soundEemm.setDuration(messageItem.getVoiceTime());
                } else {
                    // Type 3 is the sound code resendMessage maps back to Sound; storing the local
                    // path in messageLocal is what lets a resend find the recording again.
                    msg = new MessageItem(3, message_date, "[语音消息]", headIconUrl, false, 0, sessionId, 0);
                    msg.setVread(true);
                    msg.setIdentify(CacheUser.getUserId());
                    msg.setMessageLocal(path);
                    msg.setVoiceTime(soundTime);
                    msg.setMsgId(timEntity.getMsgId());
                    msg.setIsSuccessSend(1);
                }
                // Unlike the image branch, the item is prepared before the element is added, but a
                // failed add still returns before anything is saved.
                if (timEntity.addElement(soundEemm) != 0) {
                    LogUtil.info("添加消息对象失败！");
                    return null;
                }
                mMsgDB.saveMsg(msg);
            } else if (type == TIMElemType.Video) {
                //发送视频消息
                LogUtil.info("构建视频消息");
                TIMVideoElem videoElem = new TIMVideoElem();
                TIMVideo video = new TIMVideo();
                video.setType("MP4");
                // The duration text from AudioUtils is parsed as an int; a non-numeric value
                // throws NumberFormatException, which the catch below turns into a null result.
                int duration = Integer.parseInt(AudioUtils.getDuration(path));
                video.setDuaration(duration);
                videoElem.setVideo(video);
                videoElem.setVideoPath(path);

                // The MINI_KIND thumbnail is saved under a name built from the current time in
                // yyyyMMdd_HHmmss form, and its dimensions are copied into the snapshot. If
                // Android cannot decode a thumbnail it returns null, and the getHeight call then
                // throws into the catch below.
                Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
                videoElem.setSnapshotPath(FileUtil.saveBitmap(bitmap, dateFormat.format(new Date())));
                TIMSnapshot timSnapshot = new TIMSnapshot();
                timSnapshot.setType("PNG");
                timSnapshot.setHeight(bitmap.getHeight());
                timSnapshot.setWidth(bitmap.getWidth());
                videoElem.setSnapshot(timSnapshot);

                if (timEntity.addElement(videoElem) != 0) {
                    LogUtil.info("timEntity.addElement异常");
                    return null;
                }

                if (messageItem == null) {
                    String mid = timEntity.getMsgId();
                    // Type 14 is the video code resendMessage maps back to Video; the path fills
                    // both the text and local-path constructor slots as in the image branch.
                    msg = new MessageItem(14, message_date, path, path, headIconUrl, false, 0, sessionId, mid, 0);
                    msg.setImageSend(true);
                    msg.setIdentify(CacheUser.getUserId());
                    msg.setIsSuccessSend(1);
                } else {
                    msg = messageItem;
                }
                mMsgDB.saveMsg(msg);
            }
        } catch (Exception e) {
            LogUtil.info(e);
            return null;
        }
        // The local item and the TIM message are passed together so the helper has both the stored
        // record and the payload to deliver.
        IMChattingHelper.getInstance().sendTimMessage(conversation, msg, timEntity);
        return msg;
    }

    /**
     * 发送TIM文本消息
     *
     * @param context   context
     * @param sessionId 唯一标示群聊和单聊
     */
    public MessageItem sendTimMessage(Context context,
                                      String sessionId, String msgText, MessageItem messageItem) {
        // As in sendTimFile, a missing conversation returns the caller's item unchanged without
        // saving.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendTimMessage" + "----" + "conversation == null");
            return messageItem;
        }
        UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
        TIMMessage timEntity = new TIMMessage();
        long message_date = timEntity.timestamp() * 1000;
        // 消息内容
        TIMTextElem timTxtMsg = new TIMTextElem();
        timTxtMsg.setText(msgText);

        // 将消息内容添加到TIM消息中
        int iRet = timEntity.addElement(timTxtMsg);
        if (iRet != 0) {
            return null;
        }

        MessageItem msg;
        // A new item uses the conversation's peer as its session id and derives its chat type from
        // the conversation, so group and single chats are stored apart. Type 1 is the code
        // resendMessage treats as text.
        if (messageItem == null) {
            String sessionIdString = conversation.getPeer();
            msg = new MessageItem(1, message_date, msgText, headIconUrl, false, 0, sessionIdString, StringUtil.getConversationType(conversation));
            msg.setIsSuccessSend(1);
            msg.setMsgId(timEntity.getMsgId());
            msg.setIdentify(CacheUser.getUserId());
        } else {
            msg = messageItem;
        }
        // The item is saved whether or not the send below happens.
        mMsgDB.saveMsg(msg);

        // Sending needs a context and non-null text; resendMessage always passes the application
        // instance, so only null text leaves a resent item saved but not sent.
        if (context != null && msgText != null) {
            IMChattingHelper.getInstance().sendTimMessage(conversation, msg, timEntity);
        }
        return msg;
    }

    /**
     * 发送声视频邀请消息
     */
    public MessageItem sendAvMessage(ChatActivity context, TIMMessage timMessage, String sessionId,
                                     MessageItem messageItem){
        // Unlike the text and file senders, a missing conversation returns null here.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendCustomMessage" + "----" + "conversation == null");
            return null;
        }
        UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
        // The date comes from the caller-built TIM message, not from a new one.
        long message_date = timMessage.timestamp() * 1000;
        // The caller's item is refreshed with that message's date, id, send state, icon, sender
        // and session, so the saved row describes the TIM message actually being sent.
        if (null != messageItem) {
            messageItem.setDate(message_date);
            messageItem.setIsSuccessSend(1);
            messageItem.setHeadIconUrl(headIconUrl);
            messageItem.setIdentify(CacheUser.getUserId());
            messageItem.setMsgId(timMessage.getMsgId());
            messageItem.setSessionId(sessionId);
        }
        mMsgDB.saveMsg(messageItem);
        // The save above happens regardless; the network send is skipped when the chat activity is
        // finishing.
        if (context != null && !context.isFinishing()) {
            IMChattingHelper.getInstance().sendTimMessage(conversation, messageItem, timMessage);
        }
        return messageItem;
    }

    /**
     * 发送 忙线 自定义消息
     */
    static void sendBusyMsg(final String sender) {
        // The C2C conversation comes straight from TIMManager by user id rather than from the
        // session lookup, and nothing is saved locally, so this signal never appears in the chat
        // list.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, sender);
        TIMMessage message = new TIMMessage();
        String type = "ConsultationVideoOrAudio";
        String data = "video.busy";
        NetCustomMsg customMessage = new NetCustomMsg(type, data);
        // The payload is a NetCustomMsg of type and data serialized to JSON; its bytes (UTF-8, the
        // Android default charset) become the custom element data.
        String jsonStr = JsonUtil.saveBean2Json(customMessage);
        TIMCustomElem tim = new TIMCustomElem();
        tim.setData(jsonStr.getBytes());
        message.addElement(tim);
        // The callback only logs; failures are not retried or reported to the caller.
        IMChattingHelper.getInstance().sendTimMessage(conversation, message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtil.info("发送忙线的消息成功！");
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.info(i, s);

            }
        });
    }

    /**
     * 发送 拒绝接听 自定义消息
     */
    static public void sendRefuseAVMsg(final String peer) {
        // Builds the same ConsultationVideoOrAudio payload as sendBusyMsg, addressed to the given
        // peer, without saving it locally.
        TIMConversation conversation = TIMManager.getInstance().getConversation(TIMConversationType.C2C, peer);
        TIMMessage message = new TIMMessage();
        String type = "ConsultationVideoOrAudio";
        String data = "video.busy";
        NetCustomMsg customMessage = new NetCustomMsg(type, data);
        String jsonStr = JsonUtil.saveBean2Json(customMessage);
        TIMCustomElem tim = new TIMCustomElem();
        tim.setData(jsonStr.getBytes());
        message.addElement(tim);
        IMChattingHelper.getInstance().sendTimMessage(conversation, message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage timMessage) {
                LogUtil.info("发送拒绝接听消息成功！");
            }

            @Override
            public void onError(int i, String s) {
                LogUtil.info(i, s);

            }
        });
    }

    /**
     * Mirrors sendAvMessage: refreshes the caller's item from the caller's TIM message, saves it,
     * and sends unless the activity is finishing. The looked-up conversation is passed on as
     * returned.
     */
    public MessageItem sendSingedMsg(ChatActivity context, TIMMessage timMessage, String sessionId,
                                     MessageItem messageItem){
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
        long message_date = timMessage.timestamp() * 1000;
        if (null != messageItem) {
            messageItem.setDate(message_date);
            messageItem.setIsSuccessSend(1);
            messageItem.setHeadIconUrl(headIconUrl);
            messageItem.setIdentify(CacheUser.getUserId());
            messageItem.setMsgId(timMessage.getMsgId());
            messageItem.setSessionId(sessionId);
        }
        mMsgDB.saveMsg(messageItem);
        if (context != null && !context.isFinishing()) {
            IMChattingHelper.getInstance().sendTimMessage(conversation, messageItem, timMessage);
        }
        return messageItem;
    }

    /**
     * 发送 自定义消息
     */
    private void sendCustomMessage(Context context, String sessionId, MessageItem msg,
                                   TIMMessage message) {
        // Shared tail for the record senders: a missing conversation returns before the item is
        // saved.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendCustomMessage" + "----" + "conversation == null");
            return;
        }
        if (4 == msg.getMsgType()) {
            msg = msg;
        } else {
            msg = msg;
        }
        // Save happens first, then the send, which needs a non-null context; every caller here
        // passes the application instance.
        mMsgDB.saveMsg(msg);
        if (context != null) {
            IMChattingHelper.getInstance().sendTimMessage(conversation, msg, message);
        }

    }

    /**
     * 发送分享病历
     *
     * @param sessionId
     */
    private void sendShareRecordMessage(String sessionId, MessageItem msg) {
        // Resend path for type 4: rebuilds a fresh TIM message from the stored record JSON and
        // sends it as a new item, then removes the old row.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendShareRecordMessage" + "----" + "conversation == null");
            return;
        }
        String recordMessage = msg.getRecordMessage();
        // Without stored record JSON there is nothing to rebuild, so the resend silently does
        // nothing.
        if (StringUtil.StringisEmpty(recordMessage)) {
            return;
        }
        TIMMessage timEntity = packageRecordMsg(recordMessage);

        /**
         * 保存本地
         */
        String headIconUrl = IMUserInfoHelper.getSelfFaceUrl();
        String sessionId1 = conversation.getPeer();
        long message_date = timEntity.timestamp() * 1000;
        String strTextMsg = StringUtil.getResourcesStr(R.string.share_record_msg_type);
        // A brand-new item with a new message id is built instead of reusing msg, which is why the
        // old row has to be deleted afterwards.
        MessageItem newMsg = new MessageItem(4, message_date, strTextMsg, headIconUrl, false, 0, sessionId1, 0);
        newMsg.setRecordMessage(recordMessage);
        newMsg.setIsSuccessSend(1);
        newMsg.setMsgId(timEntity.getMsgId());
        newMsg.setIdentify(CacheUser.getUserId());
        newMsg.setChatType(StringUtil.getConversationType(conversation));
        sendCustomMessage(CCPApplication.getInstance(), sessionId, newMsg, timEntity);

        // 删除重发前的旧消息
        MessageDB messageDB = SQLManager.getInstance().getMessageDB();
        boolean exist = messageDB.isExistMessage(msg.getMsgId());
        LogUtil.info("存在：" + exist);
        messageDB.delMsgById(msg.getMsgId());
        exist = messageDB.isExistMessage(msg.getMsgId());
        LogUtil.info("存在：" + exist);
    }

    /**
     * 重发消息
     *
     * @param messageItem
     */
    public void resendMessage(MessageItem messageItem) {
        // Routes a stored item by type: 1 text, 4 shared record, 2 image, 3 sound, 14 video, 6
        // medical record. Any other type does nothing.
        int msgType = messageItem.getMsgType();
        String sessionId = messageItem.getSessionId();
        if (1 == msgType) {
            String msgText = messageItem.getMessage();
            sendTimMessage(CCPApplication.getInstance(), sessionId, msgText, messageItem);

        } else if (4 == msgType) {
            sendShareRecordMessage(sessionId, messageItem);

        } else if (2 == msgType) {
            String path = messageItem.getMessageLocal();
            // soundTime is 0 on every resend; only the sound branch uses it, and it overrides it
            // with the stored voice time.
            sendTimFile(path, TIMElemType.Image, sessionId, 0, messageItem);

        } else if (3 == msgType) {
            String path = messageItem.getMessageLocal();
            sendTimFile(path, TIMElemType.Sound, sessionId, 0, messageItem);

        } else if (14 == msgType) {
            String path = messageItem.getMessageLocal();
            sendTimFile(path, TIMElemType.Video, sessionId, 0, messageItem);

        } else if (6 == msgType) {
            TIMMessage msg = new TIMMessage();
            String type = "MedicalRecord";
            // The data field joins record id, redirect id, title and fee with dashes, e.g. id 12,
            // redirect 34, title CT and fee 50 give "12-34-CT-50".
            String data = messageItem.getRecordId() + "-" + messageItem.getRecordRedirectId() +
                    "-" + messageItem.getRecordTitle() + "-" + messageItem.getRecordFee();
            // The item's recordMessage is sent as the third NetCustomMsg argument.
            String fee = messageItem.getRecordMessage();
            NetCustomMsg customMessage = new NetCustomMsg(type, data, fee);
            String jsonStr = JsonUtil.saveBean2Json(customMessage);
            TIMCustomElem tim = new TIMCustomElem();
            tim.setData(jsonStr.getBytes());
            msg.addElement(tim);
            // The existing item is passed through, so it is saved again as-is before the rebuilt
            // payload is sent.
            sendCustomMessage(CCPApplication.getInstance(), sessionId, messageItem, msg);
        }
    }

    /**
     * 发送分享病历
     *
     * @param patientBean
     * @param hospitalBean
     * @param patientToken
     * @param time
     * @return
     */
    public MessageItem sendShareRecord(PatientBean patientBean, NewHospitalBean hospitalBean,
            String patientToken, long time, String sessionId) {
        // An empty JSON string here only arises from a null patient, which patient2RecordBean maps
        // to "".
        String recordJsonMsg = patient2RecordBean(patientBean, hospitalBean, patientToken, time);
        if (StringUtil.StringisEmpty(recordJsonMsg)) {
            LogUtil.info("sendShareRecord" + " ---- " + "StringUtil.StringisEmpty(recordJsonMsg)");
            return null;
        }
        // packageRecordMsg as shown always returns a message, so this null check does not fire on
        // that path.
        TIMMessage timEntity = packageRecordMsg(recordJsonMsg);
        if (timEntity == null) {
            LogUtil.info("sendShareRecord" + " ---- " + "txyMessage == null");
            return null;
        }
        // The conversation is looked up after the payload is built; if it is missing, null is
        // returned and nothing is saved.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendShareRecord" + "----" + "conversation == null");
            return null;
        }
        MessageItem msg;
        /**
         * 保存本地
         */
        String headIconUrl = IMUserInfoHelper.getSelfFaceUrl();
        String sessionId1 = conversation.getPeer();
        long message_date = timEntity.timestamp() * 1000;
        String strTextMsg = StringUtil.getResourcesStr(R.string.share_record_msg_type);
        // Type 4 carries a localized label as display text, while the full record JSON is kept in
        // recordMessage so sendShareRecordMessage can rebuild it on resend.
        msg = new MessageItem(4, message_date, strTextMsg, headIconUrl, false, 0, sessionId1, 0);
        msg.setRecordMessage(recordJsonMsg);
        msg.setIsSuccessSend(1);
        msg.setMsgId(timEntity.getMsgId());
        msg.setIdentify(CacheUser.getUserId());
        msg.setChatType(StringUtil.getConversationType(conversation));
        sendCustomMessage(CCPApplication.getInstance(), sessionId, msg, timEntity);
        return msg;
    }

    /**
     * 将分享的病历转化为病历对象
     *
     * @param patientBean
     * @param hospitalBean
     * @param patientToken
     * @param time
     * @return
     */
    private String patient2RecordBean(PatientBean patientBean, NewHospitalBean hospitalBean, String patientToken, long time) {
        // A null patient yields "", which sendShareRecord treats as failure. hospitalBean, its
        // organization config and its data account must be non-null, or the getters below throw.
        if (patientBean == null) {
            return "";
        }
        ShareRecordBean recordBean = new ShareRecordBean();
        recordBean.setName(patientBean.getPatientName());
        recordBean.setBedNum(patientBean.getBedNo());
        recordBean.setGender(patientBean.getGender());
        recordBean.setAge(patientBean.getAge());
        recordBean.setDeptName(patientBean.getDeptName());
        recordBean.setDeptCode(patientBean.getDeptNo());
        recordBean.setPatientSno(patientBean.getPatientSno());
        recordBean.setPatientNo(patientBean.getPatientNo());
        // 授权时长
        recordBean.setPowerTime("" + time);
        //就诊类型
        recordBean.setTreattype(patientBean.getTreatType());
        // Creation time is the device clock in milliseconds, taken when the record is built, not
        // when the message is sent.
        long createtime = System.currentTimeMillis();
        //创建时间
        recordBean.setCreateTime("" + createtime);
        //机构编码
        recordBean.setOrgCode(hospitalBean.getOrgCode());
        //机构名称
        recordBean.setOrgName(hospitalBean.getOrgName());
       //机构的地址
        recordBean.setOrgIP(hospitalBean.getOrganizationConfig().getCdsIp());
        //机构的端口
        recordBean.setOrgPort("" + hospitalBean.getOrganizationConfig().getCdsPort());
        //token
        recordBean.setOrgToken(hospitalBean.getUserDataAccount().getDataToken());
        recordBean.setPatientToken(patientToken);
        // The VPN flag is flattened to "1" or "0" because the bean carries it as text.
        recordBean.setIsVpn(hospitalBean.getOrganizationConfig().getIsVpn() ? "1" : "0");
        recordBean.setVpnIp(hospitalBean.getOrganizationConfig().getVpnIp());
        recordBean.setVpnPort(hospitalBean.getOrganizationConfig().getVpnPort());
        recordBean.setVpnUser(hospitalBean.getOrganizationConfig().getVpnUsername());
        recordBean.setVpnPassword(hospitalBean.getOrganizationConfig().getVpnPassword());
        // The CDS version is concatenated to a string whatever its numeric type.
        recordBean.setCdsVersion("" + hospitalBean.getOrganizationConfig().getCdsVersion());

        return JsonUtil.saveBean2Json(recordBean);
    }
    /**
     * 将要发送的数据封装为TIM消息实体
     */
    private TIMMessage packageRecordMsg(String recordJsonMsg) {
        // The record JSON is nested as a string inside a NetCustomMsg of type ShareRecord, then
        // serialized again, so the receiver decodes two JSON layers. The description comes from
        // string resources.
        TIMMessage txyMessage = new TIMMessage();
        NetCustomMsg netCustomMsg;
        String jsonStr;
        TIMCustomElem customElem;
        String desc = StringUtil.getResourcesStr(R.string.share_record);
        String data = "ShareRecord";
        netCustomMsg = new NetCustomMsg(data, recordJsonMsg);
        jsonStr = JsonUtil.saveBean2Json(netCustomMsg);
        customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        customElem.setDesc(desc);

        // The addElement result is not checked, so a message is returned even if the element was
        // rejected.
        txyMessage.addElement(customElem);
        return txyMessage;
    }

    /**
     * 发送自定义病历
     *
     * @param medicalRecordBean
     * @return
     */
    public MessageItem sendCustomRecord(MedicalRecordBean medicalRecordBean, String sessionId) {
        // Only the patient name and medical id from the bean go into the payload.
        if (medicalRecordBean == null) {
            LogUtil.info("sendCustomRecord" + " ---- " + "bean == null");
            return null;
        }
        CustomRecordBean customRecordBean = new CustomRecordBean(medicalRecordBean.getPatientName(), medicalRecordBean.getMedicalId());
        String recordJson = JsonUtil.saveBean2Json(customRecordBean);
        // null is returned when the serialized record is empty.
        TIMMessage timEntity = packageCustomRecordMsg(recordJson);
        if (timEntity == null) {
            LogUtil.info("sendCustomRecord" + " ---- " + "txyMessage == null");
            return null;
        }

        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendCustomRecord" + "----" + "conversation == null");
            return null;
        }
        /**
         * 保存本地
         */
        MessageItem msg;
        String headIconUrl = IMUserInfoHelper.getSelfFaceUrl();
        String sessionId1 = conversation.getPeer();
        long message_date = timEntity.timestamp() * 1000;
        String strTextMsg = StringUtil.getResourcesStr(R.string.emr_msg_type);
        // Type 6 is the code resendMessage handles as a medical record.
        msg = new MessageItem(6, message_date, strTextMsg, headIconUrl, false, 0, sessionId1, 0);
        msg.setRecordMessage(recordJson);
        msg.setIsSuccessSend(1);
        msg.setMsgId(timEntity.getMsgId());
        msg.setIdentify(CacheUser.getUserId());
        msg.setChatType(StringUtil.getConversationType(conversation));
        sendCustomMessage(CCPApplication.getInstance(), sessionId, msg, timEntity);
        return msg;
    }

    /**
     * 将自定义数据封装为TIM消息实体
     */
    private TIMMessage packageCustomRecordMsg(String recordJsonMsg) {
        // Empty JSON yields null, which sendCustomRecord logs and turns into a null result.
        if (StringUtil.StringisEmpty(recordJsonMsg)) {
            LogUtil.info("packageCustomRecordMsg" + " ---- " + "StringUtil.StringisEmpty(jsonStr)");
            return null;
        }
        TIMMessage txyMessage = new TIMMessage();
        NetCustomMsg netCustomMsg;
        String jsonStr;
        TIMCustomElem customElem;
        String desc = StringUtil.getResourcesStr(R.string.custom_record);
        // The record JSON is wrapped under the type CustomRecord, the same two-layer layout as the
        // shared record.
        String data = "CustomRecord";
        netCustomMsg = new NetCustomMsg(data, recordJsonMsg);
        jsonStr = JsonUtil.saveBean2Json(netCustomMsg);
        customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        customElem.setDesc(desc);

        txyMessage.addElement(customElem);
        return txyMessage;
    }

    /**
     * The screenshot file must already exist on disk; otherwise nothing is built.
     */
    public MessageItem sendCaptureScreen(String fileName, String sessionId) {
        File file = new File(fileName);
        if (!file.exists()) {
            LogUtil.info("sendCaptureScreen" + " ---- " + "发送文件失败");
            return null;
        }
        TIMMessage message = new TIMMessage();
        TIMCustomElem custom = new TIMCustomElem();
        TIMImageElem image = new TIMImageElem();

        String desc = StringUtil.getResourcesStr(R.string.screen_shot);
        String data = "ConsultationScreenshot";
        custom.setDesc(desc);
        // The custom element carries the plain marker bytes rather than JSON, and it is added
        // before the image, so the marker comes first in element order.
        custom.setData(data.getBytes());

        image.setLevel(0);
        image.setPath(fileName);

        message.addElement(custom);
        message.addElement(image);

        long message_date = message.timestamp() * 1000;

        UserBaseInfoBean mUserBaseInfoBean = mUserBaseInfoDB.getUserBaseInfoByUserId(CacheUser.getUserId());
        String headIconUrl = mUserBaseInfoBean.getHeadIconUrl();
        // Stored locally as an ordinary image item of type 2 with the file path, so a resend goes
        // through the Image branch and sends the picture without the screenshot marker.
        MessageItem msg = new MessageItem(2, message_date, fileName, fileName, headIconUrl, false, 0, sessionId, message.getMsgId(), 0);
        msg.setImageSend(true);
        msg.setIdentify(CacheUser.getUserId());
        msg.setIsSuccessSend(1);

        // The conversation is checked after the item is built; a missing one returns null before
        // the item is saved.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendCustomRecord" + "----" + "conversation == null");
            return null;
        }
        mMsgDB.saveMsg(msg);
        IMChattingHelper.getInstance().sendTimMessage(conversation, msg, message);
        return msg;
    }

    /**
     * 发送会诊单共享患者信息
     *
     * @param consultBean
     * @param sessionId
     * @return 消息实体
     */
    public MessageItem sendMedicalConsult(ConsultBean consultBean, String sessionId) {
        // A null bean returns null without logging.
        if (consultBean == null) {
            return null;
        }
        TIMMessage timEntity = packageMedicalConsultMsg(consultBean);
        if (timEntity == null) {
            LogUtil.info("sendShareRecord" + " ---- " + "txyMessage == null");
            return null;
        }

        TIMConversation conversation = IMUserInfoHelper.getConversationById(sessionId);
        if (null == conversation) {
            LogUtil.info("sendShareRecord" + " ---- " + "conversation == null");
            return null;
        }
        MessageItem msg;
        String headIconUrl = IMUserInfoHelper.getSelfFaceUrl();
        String sessionId1 = conversation.getPeer();
        long message_date = timEntity.timestamp() * 1000;
        String strTextMsg = StringUtil.getResourcesStr(R.string.medical_consult_msg_type);
        // Type 11; the consult bean is serialized twice, once inside the TIM payload and once into
        // recordMessage for local display.
        msg = new MessageItem(11, message_date, strTextMsg, headIconUrl, false, 0, sessionId1, 0);
        msg.setRecordMessage(JsonUtil.saveBean2Json(consultBean));
        msg.setIsSuccessSend(1);
        msg.setMsgId(timEntity.getMsgId());
        msg.setIdentify(CacheUser.getUserId());
        msg.setChatType(StringUtil.getConversationType(conversation));

        TIMConversation conversation1 = IMUserInfoHelper.getConversationById(sessionId);
        if (conversation1 == null) {
            LogUtil.info("timConversation == null");
            return null;
        }
        // Saved locally first, then sent on the conversation from the first lookup.
        mMsgDB.saveMsg(msg);
        IMChattingHelper.getInstance().sendTimMessage(conversation, msg, timEntity);
        return msg;
    }

    /**
     * 将会诊单的患者信息封装为TIM消息实体
     */
    private TIMMessage packageMedicalConsultMsg(ConsultBean consultBean) {
        // The consult JSON is nested inside a NetCustomMsg of type MedicalConsult and serialized
        // again, with a resource string as description.
        TIMMessage txyMessage = new TIMMessage();
        NetCustomMsg netCustomMsg;
        String jsonStr;
        TIMCustomElem customElem;
        String desc = StringUtil.getResourcesStr(R.string.medical_consult_str);
        String data = "MedicalConsult";
        netCustomMsg = new NetCustomMsg(data, JsonUtil.saveBean2Json(consultBean));
        jsonStr = JsonUtil.saveBean2Json(netCustomMsg);
        customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        customElem.setDesc(desc);

        txyMessage.addElement(customElem);
        return txyMessage;
    }

    /**
     * 发送定时就诊申请通知
     *
     *@param appointmentTime 就诊时间
     * @param consultation 当前会诊
     * @return 消息实体
     */
    public MessageItem sendAppointmentMessage(String appointmentTime,
                                              Consultation consultation) {
        // An empty time or missing consultation returns null before anything is built.
        if (StringUtil.StringisEmpty(appointmentTime)) {
            LogUtil.info("选择的时间为空！");
            return null;
        }
        if (consultation == null) {
            LogUtil.info("当前会诊为空！");
            return null;
        }
        // The applicant name is the current user's name in the consultation's member list; if no
        // member matches, it stays empty. getMembers must return a list, or the loop throws.
        String applyName = "";
        ArrayList<ConsultationMember> members = consultation.getMembers();
        for (ConsultationMember member : members) {
            if (CacheUser.getUserId().equals(member.getUserId())) {
                applyName = member.getName();
                break;
            }
        }
        // The bean ties the consultation id to the chosen time and applicant name; it is
        // serialized both into the payload and into recordMessage.
        AppointmentTimeBean appointmentTimeBean = new AppointmentTimeBean(consultation.getConsultationId(), appointmentTime, applyName);
        TIMMessage timEntity = packageAppointmentTimeMsg(appointmentTimeBean);
        if (timEntity == null) {
            LogUtil.info("sendShareRecord" + " ---- " + "txyMessage == null");
            return null;
        }

        // The session id comes from the consultation rather than from a parameter.
        TIMConversation conversation = IMUserInfoHelper.getConversationById(consultation.getSessionId());
        if (null == conversation) {
            LogUtil.info("sendShareRecord" + "----" + "conversation == null");
            return null;
        }
        MessageItem msg;
        String headIconUrl = IMUserInfoHelper.getSelfFaceUrl();
        String sessionId1 = conversation.getPeer();
        long message_date = timEntity.timestamp() * 1000;
        String strTextMsg = StringUtil.getResourcesStr(R.string.appointment_time_msg_type);
        // Type 12 marks the appointment notice; the display text is a localized label.
        msg = new MessageItem(12, message_date, strTextMsg, headIconUrl, false, 0, sessionId1, 2);
        msg.setRecordMessage(JsonUtil.saveBean2Json(appointmentTimeBean));
        msg.setIsSuccessSend(1);
        msg.setMsgId(timEntity.getMsgId());
        msg.setIdentify(CacheUser.getUserId());
        msg.setChatType(StringUtil.getConversationType(conversation));
        TIMConversation conversation1 = IMUserInfoHelper.getConversationById(consultation.getSessionId());
        if (conversation1 == null) {
            LogUtil.info("timConversation == null");
            return null;
        }
        // Saved before sending, matching the other custom senders.
        mMsgDB.saveMsg(msg);
        IMChattingHelper.getInstance().sendTimMessage(conversation, msg, timEntity);
        return msg;
    }

    /**
     * 将预约时间封装为TIM消息实体
     */
    private TIMMessage packageAppointmentTimeMsg(AppointmentTimeBean appointmentTimeBean) {
        // Wraps the appointment JSON under the type ConsultationDateClock with a resource string
        // as description, in the same nested layout as the other custom payloads.
        TIMMessage txyMessage = new TIMMessage();
        NetCustomMsg netCustomMsg;
        String jsonStr;
        TIMCustomElem customElem;
        String desc = StringUtil.getResourcesStr(R.string.appointment_time_str);
        String data = "ConsultationDateClock";
        netCustomMsg = new NetCustomMsg(data, JsonUtil.saveBean2Json(appointmentTimeBean));
        jsonStr = JsonUtil.saveBean2Json(netCustomMsg);
        customElem = new TIMCustomElem();
        customElem.setData(jsonStr.getBytes());
        customElem.setDesc(desc);

        txyMessage.addElement(customElem);
        return txyMessage;
    }
}
