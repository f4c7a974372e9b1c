/*
 * Holds one chat message for display. ChatMessageHelper builds it either from a live TIMMessage or
 * field by field from server history. Timestamps are in milliseconds on both paths, and code -1
 * means no recognized type.
 */
package com.elviro.annetconsultation.tencent.message;

import com.elviro.annetconsultation.bean.NetPushMapBean;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;

/**
 * 消息的实体类：封装 TIMMessage 及其所属会话的信息
 */
public class MessageInfo {
    private String nickName;
    private String faceUrl;

    /**
     * Null for messages built from history.
     */
    private TIMMessage message;// TIM消息对象
    private long seq;// 消息序列号
    private String sender;// 发送者账号
    private long timestamp;// 发送时间戳（毫秒）
    private boolean self;// 是否为自己发送的消息
    private String peer;// 会话Id
    /**
     * Stays Group unless the TIMMessage constructor finds a conversation.
     */
    private TIMConversationType conversationType = TIMConversationType.Group;// 会话类型、默认为Group
    private String content; // 内容
    /**
     * -1 until a type is recognized, which matches getMessageCode's unknown value.
     */
    private int code = -1;    // 消息分类：包括文本、图片等
    private String type;  // 消息类型字符串
    private String subType; // 消息子分类
    private NetPushMapBean pushMap;

    /**
     * Used for history messages; the caller sets each field it needs.
     */
    MessageInfo() {

    }

    /**
     * Copies seq, sender and self directly and scales the seconds timestamp by 1000.
     */
    MessageInfo(TIMMessage msg) {
        message = msg;
        seq = msg.getSeq();
        sender = msg.getSender();
        // 注意：需要对时间戳转为毫秒
        timestamp = msg.timestamp() * 1000;
        self = msg.isSelf();

        // The profile lookup is asynchronous, so nickName and faceUrl may be filled after the
        // constructor returns. They stay null on error or when the profile is null.
        msg.getSenderProfile(new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                if (timUserProfile != null) {
                    nickName = timUserProfile.getNickName();
                    faceUrl = timUserProfile.getFaceUrl();
                }
            }
        });
        // 获取消息所属会话
        TIMConversation conversation = msg.getConversation();

        // Without a conversation, peer stays null.
        if (conversation != null) {
            peer = conversation.getPeer();
            // 获取会话类型
            conversationType = conversation.getType();
        }
    }

    public long getSeq() {
        return seq;
    }

    public String getContent() {
        return content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public int getCode() {
        return code;
    }

    public NetPushMapBean getPushMap() {
        return pushMap;
    }

    public String getPeer() {
        return peer;
    }

    public String getSender() {
        return sender;
    }

    public TIMMessage getMessage() {
        return message;
    }

    public void setSeq(long seq) {
        this.seq = seq;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPushMap(NetPushMapBean pushMap) {
        this.pushMap = pushMap;
    }

    public void setPeer(String peer) {
        this.peer = peer;
    }

    public boolean isSelf() {
        return self;
    }

    public void setSelf(boolean self) {
        this.self = self;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }



}
