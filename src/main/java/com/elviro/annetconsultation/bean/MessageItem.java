/*
 * A serializable record of one chat message. It carries the type, timestamp, text or local and
 * remote source, sender identify, session and group ids, voice length, read and send-status flags,
 * and display details such as avatar and organization. It also holds medical-record card fields
 * and an audio/video sub-item. Setting identify ties the message to the session: when it equals
 * UserSession's current user id, the message is marked as the user's own and as already read.
 * getAvMsg never returns null; it creates an empty AvMsgItem when the field is null.
 */
package com.elviro.annetconsultation.bean;

import com.elviro.annetconsultation.request.UserSession;

import java.io.Serializable;

public class MessageItem implements Serializable {
    /**
     * Declared explicitly so that Java serialization does not derive an id from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private int msgType;
    private long date;
    private String message;
    private String messageLocal;
    private String messageSrc;
    /**
     * Defaults to true. Only setComMeg, or setIdentify with the current user's id, turns it false.
     */
    private boolean isComMeg = true;
    private boolean isImageSend;
    private boolean isVread = true;
    private String msgId;
    private String group_id;
    private String identify;
    private String sessionId;
    private int voiceTime;
    /**
     * setIdentify sets 0 for the current user's own messages, which its comment treats as read.
     * Other values come only from the constructors or setIsNew.
     */
    private int isNew;//消息是否已阅读

    /**
     * Starts at 1 and changes only through setIsSuccessSend.
     */
    private int isSuccessSend = 1;

    private int chatType = 0;//默认为0
    //聊天头像地址
    private String headIconUrl = "";

    //非文本的自定义消息类型
    private String msgName = "";
    private String orgName;
    private String departmentName;

    //病历
    private String recordTitle = "";
    private String recordMessage = "";
    private String recordId = "";
    //图文费用
    private String recordFee = "";
    //重定向id
    private String recordRedirectId = "";

    /**
     * 音视频
     */
    private AvMsgItem avMsg = new AvMsgItem();

    public MessageItem() {
    }


    /**
     * Builds a message from source and local paths. The message text, group_id and identify stay
     * null, and isComMeg and isNew keep the passed values rather than being derived from identify.
     */
    public MessageItem(int msgType, long date, String messageSrc, String messageLocal,
                       String headIconUrl, boolean isComMeg, int isNew, String sessionId, String msgId, int chatType) {
        super();
        this.msgType = msgType;
        this.date = date;
        this.messageSrc = messageSrc;
        this.messageLocal = messageLocal;
        this.headIconUrl = headIconUrl;
        this.isComMeg = isComMeg;
        this.isNew = isNew;
        this.sessionId = sessionId;
        this.msgId = msgId;
        this.chatType = chatType;
    }

    /**
     * Builds a text message. messageSrc, messageLocal and msgId stay null, and no identify check
     * runs, so isComMeg and isNew keep the passed values.
     */
    public MessageItem(int msgType, long date, String message, String headIconUrl, boolean isComMeg, int isNew, String sessionId, int chatType) {
        super();
        this.msgType = msgType;
        this.date = date;
        this.message = message;
        this.headIconUrl = headIconUrl;
        this.isComMeg = isComMeg;
        this.isNew = isNew;
        this.sessionId = sessionId;
        this.chatType = chatType;
    }


    public AvMsgItem getAvMsg() {
        // Creates and stores an empty AvMsgItem when the field is null, for example after
        // setAvMsg(null), so callers can use the result without a null check. Later calls reuse
        // the stored item.
        if (avMsg == null) {
            avMsg = new AvMsgItem();
        }
        return avMsg;
    }

    public int getChatType() {
        return chatType;
    }

    public long getDate() {
        return date;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getGroup_id() {
        return group_id;
    }

    public String getHeadIconUrl() {
        return headIconUrl;
    }

    public String getIdentify() {
        return identify;
    }

    public int getIsNew() {
        return isNew;
    }

    public int getIsSuccessSend() {
        return isSuccessSend;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageLocal() {
        return messageLocal;
    }

    public String getMessageSrc() {
        return messageSrc;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getMsgName() {
        return msgName;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getRecordFee() {
        return recordFee;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getRecordMessage() {
        return recordMessage;
    }

    public String getRecordRedirectId() {
        return recordRedirectId;
    }

    /*病历相关*/
    public String getRecordTitle() {
        return recordTitle;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getVoiceTime() {
        return voiceTime;
    }

    public boolean isComMeg() {
        return isComMeg;
    }

    public boolean isImageSend() {
        return isImageSend;
    }

    public boolean isVread() {
        return isVread;
    }

    /**
     * Accepts null; getAvMsg later replaces a null with a new empty item.
     */
    public void setAvMsg(AvMsgItem avMsg) {
        this.avMsg = avMsg;
    }

    public void setChatType(int chatType) {
        this.chatType = chatType;
    }

    public void setComMeg(boolean isComMeg) {
        this.isComMeg = isComMeg;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setHeadIconUrl(String headIconUrl) {
        this.headIconUrl = headIconUrl;
    }

    /*发送者为当前用户时，标记为自己发出且已读*/
    public void setIdentify(String identify) {
        // The id is stored before the comparison, so it is kept whether or not the flags change.
        this.identify = identify;
        // Calls equals on the current user id. A non-matching or null identify leaves isComMeg and
        // isNew as they were; a match sets isComMeg to false and isNew to 0.
        if (UserSession.getCurrentUserId().equals(identify)) {
            setComMeg(false);
            setIsNew(0);
        }
    }

    public void setImageSend(boolean imageSend) {
        isImageSend = imageSend;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setIsSuccessSend(int isSuccessSend) {
        this.isSuccessSend = isSuccessSend;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageLocal(String messageLocal) {
        this.messageLocal = messageLocal;
    }

    public void setMessageSrc(String messageSrc) {
        this.messageSrc = messageSrc;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setMsgName(String msgName) {
        this.msgName = msgName;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setRecordFee(String recordFee) {
        this.recordFee = recordFee;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setRecordMessage(String recordMessage) {
        this.recordMessage = recordMessage;
    }

    public void setRecordRedirectId(String recordRedirectId) {
        this.recordRedirectId = recordRedirectId;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setVoiceTime(int voiceTime) {
        this.voiceTime = voiceTime;
    }

    public void setVread(boolean vread) {
        isVread = vread;
    }

    @Override
    public String toString() {
        // Lists every field except avMsg, whose contents are not printed.
        return "MessageItem{" +
                "msgType=" + msgType +
                ", date=" + date +
                ", message='" + message + '\'' +
                ", messageLocal='" + messageLocal + '\'' +
                ", messageSrc='" + messageSrc + '\'' +
                ", isComMeg=" + isComMeg +
                ", isImageSend=" + isImageSend +
                ", isVread=" + isVread +
                ", msgId='" + msgId + '\'' +
                ", group_id='" + group_id + '\'' +
                ", identify='" + identify + '\'' +
                ", sessionId='" + sessionId + '\'' +
                ", voiceTime=" + voiceTime +
                ", isNew=" + isNew +
                ", isSuccessSend=" + isSuccessSend +
                ", chatType=" + chatType +
                ", headIconUrl='" + headIconUrl + '\'' +
                ", msgName='" + msgName + '\'' +
                ", orgName='" + orgName + '\'' +
                ", departmentName='" + departmentName + '\'' +
                ", recordTitle='" + recordTitle + '\'' +
                ", recordMessage='" + recordMessage + '\'' +
                ", recordId='" + recordId + '\'' +
                ", recordFee='" + recordFee + '\'' +
                ", recordRedirectId='" + recordRedirectId + '\'' +
                '}';
    }
}
