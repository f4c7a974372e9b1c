/*
 * Holds one chat message for display in a message list, built either empty or from an SDK
 * TIMMessage. The message-based constructor copies sequence, sender, self flag and time, takes
 * peer and conversation type from the message's conversation when one exists, and requests the
 * sender profile through a callback. As a result, nickname and avatar URL stay null until that
 * callback succeeds. Type string, data string, date text, message type and push map are set only
 * through setters.
 */
package com.elviro.annetconsultation.tencent.consultation;

import com.elviro.annetconsultation.bean.NetPushMapBean;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * 消息列表中的消息结构
 */

public class ConsultingMessage {
    private long chatSeq;
    private String sender;
    private long messageTime;
    private String senderNick;
    private String senderFaceUrl;
    private String typeStr;
    /**
     * Starts at -1, and neither constructor changes it, so -1 remains until setMessageType is
     * called.
     */
    private int messageType = -1;
    private TIMMessage srcMessage;
    private String dataStr;
    private String temDate;
    /**
     * Defaults to Group, and the message constructor keeps this default when the message has no
     * conversation.
     */
    private TIMConversationType type = TIMConversationType.Group;
    private String peer;
    private boolean isSelf;
    private NetPushMapBean netPushMap;

    /**
     * Leaves every field at its default, so callers must fill the message through the setters.
     */
    ConsultingMessage() {

    }


    ConsultingMessage(TIMMessage msg) {
        srcMessage = msg;
        chatSeq = msg.getSeq();
        sender = msg.getSender();
        // Multiplied by 1000 so messageTime is kept in milliseconds; for example, a timestamp of
        // 1500 becomes 1500000.
        messageTime = msg.timestamp() * 1000;

        isSelf = msg.isSelf();
        // The callback may run after the constructor returns, so senderNick and senderFaceUrl can
        // still be null when the object is first used; on error they stay null.
        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String desc) {

            }

            @Override
            public void onSuccess(TIMUserProfile res) {
                // A null profile leaves nickname and avatar URL unchanged.
                if (res != null) {
                    senderNick = res.getNickName();
                    senderFaceUrl = res.getFaceUrl();
                }
            }
        });
        // Peer stays null when the message has no conversation.
        TIMConversation conversation = msg.getConversation();
        if (conversation != null) {
            peer = conversation.getPeer();
            type = conversation.getType();
        }
    }

    public long getChatSeq() {
        return chatSeq;
    }

    public void setChatSeq(long chatSeq) {
        this.chatSeq = chatSeq;
    }

    public TIMMessage getSrcMessage() {
        return srcMessage;
    }

    public long getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(long messageTime) {
        this.messageTime = messageTime;
    }

    public String getSenderNick() {
        return senderNick;
    }

    public void setSenderNick(String senderNick) {
        this.senderNick = senderNick;
    }

    public String getSenderFaceUrl() {
        return senderFaceUrl;
    }

    public void setSenderFaceUrl(String senderFaceUrl) {
        this.senderFaceUrl = senderFaceUrl;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public String getDataStr() {
        return dataStr;
    }

    /**
     * Stores the argument in dataStr, the field read back by getDataStr.
     */
    public void setDataStr(String textMsg) {
        this.dataStr = textMsg;
    }

    public String getTemDate() {
        return temDate;
    }

    public void setTemDate(String temDate) {
        this.temDate = temDate;
    }

    public String getSender() {
        return sender;
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setTypeStr(String typeStr) {
        this.typeStr = typeStr;
    }

    public String getTypeStr() {
        return typeStr;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public void setType(TIMConversationType type) {
        this.type = type;
    }

    public void setSelf(boolean self) {
        isSelf = self;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setSrcMessage(TIMMessage srcMessage) {
        this.srcMessage = srcMessage;
    }

    public NetPushMapBean getNetPushMap() {
        return netPushMap;
    }

    public void setNetPushMap(NetPushMapBean netPushMap) {
        this.netPushMap = netPushMap;
    }
}
