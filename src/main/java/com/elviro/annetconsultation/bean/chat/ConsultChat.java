/*
 * Mutable holder for one chat message record: identity, timestamps, sender, group, sequence
 * number, type, summary and payload. Callers read and write it only through plain getters and
 * setters, which neither validate nor convert values. toString renders every field for logging.
 * All fields are object types, so any field never set stays null.
 */
package com.elviro.annetconsultation.bean.chat;

/**
 * <pre>
 * @Description: 聊天消息
 * </pre>
 */
public class ConsultChat {

    /**
     * Boxed Long, so the id is null until setId is called.
     */
    private Long id;

    //更新时间
    private String modifyDate;

    //保存时间
    private String createTime;

    //发送者ID
    private String fromAccount;

    //群组ID
    private String groupId;
    //群组类型
    private String groupType;

    // 消息编号
    private Integer chatSeq;

    //消息发送时间
    private Long chatTime;

    //消息类型
    private String chatType;
    //消息摘要
    private String chatDesc;

    //消息实体(具体保存的数据)
    private String chatData;

    /**
     * Kept as an opaque string; nothing in this class generates, checks or parses it.
     */
    private String random;

    /**
     * Getters return the stored reference with no defaults, so an unset chatSeq or chatTime comes
     * back as null and unboxing it would throw.
     */
    public String getChatData() {
        return chatData;
    }

    public String getChatDesc() {
        return chatDesc;
    }

    public Integer getChatSeq() {
        return chatSeq;
    }

    public Long getChatTime() {
        return chatTime;
    }

    public String getChatType() {
        return chatType;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public Long getId() {
        return id;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getRandom() {
        return random;
    }

    /**
     * Setters assign as given, so the payload text is kept exactly as passed, including null or
     * empty.
     */
    public void setChatData(String chatData) {
        this.chatData = chatData;
    }

    public void setChatDesc(String chatDesc) {
        this.chatDesc = chatDesc;
    }

    public void setChatSeq(Integer chatSeq) {
        this.chatSeq = chatSeq;
    }

    public void setChatTime(Long chatTime) {
        this.chatTime = chatTime;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setRandom(String random) {
        this.random = random;
    }

    @Override
    public String toString() {
        // String fields are wrapped in quotes but numbers are not, so an unset message prints as
        // id=null and chatDesc='null'. The whole chatData payload is included, so large payloads
        // give long output.
        return "ConsultChat{" +
                "id=" + id +
                ", modifyDate='" + modifyDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", fromAccount='" + fromAccount + '\'' +
                ", groupId='" + groupId + '\'' +
                ", groupType='" + groupType + '\'' +
                ", chatSeq=" + chatSeq +
                ", chatTime=" + chatTime +
                ", chatType='" + chatType + '\'' +
                ", chatDesc='" + chatDesc + '\'' +
                ", chatData='" + chatData + '\'' +
                ", random='" + random + '\'' +
                '}';
    }
}
