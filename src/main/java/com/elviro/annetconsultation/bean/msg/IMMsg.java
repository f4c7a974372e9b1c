/*
 * Carries one chat message's metadata as a LitePal-persistable bean with plain getters and
 * setters: type, raw data, sequence, timestamp, sender account, group id and type, description and
 * a random value.
 */
package com.elviro.annetconsultation.bean.msg;

import org.litepal.crud.LitePalSupport;

public class IMMsg extends LitePalSupport {
    /**
     * Creation and modification times are kept as strings, unlike chatTime, which is a Long;
     * nothing here parses them or checks their format.
     */
    private String createTime;
    private String modifyDate;
    /**
     * id, chatSeq and chatTime are wrapper types, so they stay null until set, and unboxing a null
     * getter result into long or int throws NullPointerException.
     */
    private Long id;
    private String chatType;
    private String chatData;
    private Integer chatSeq;
    private Long chatTime;
    private String fromAccount;
    private String groupId;
    private String groupType;
    private String chatDesc;
    private String random;
    /**
     * The public no-argument constructor lets reflective code create an empty instance and fill it
     * through the setters afterwards.
     */
    public IMMsg() {
    }
    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getChatData() {
        return chatData;
    }

    public void setChatData(String chatData) {
        this.chatData = chatData;
    }

    public Integer getChatSeq() {
        return chatSeq;
    }

    public void setChatSeq(Integer chatSeq) {
        this.chatSeq = chatSeq;
    }

    public Long getChatTime() {
        return chatTime;
    }

    public void setChatTime(Long chatTime) {
        this.chatTime = chatTime;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupType() {
        return groupType;
    }

    public void setGroupType(String groupType) {
        this.groupType = groupType;
    }

    public String getChatDesc() {
        return chatDesc;
    }

    public void setChatDesc(String chatDesc) {
        this.chatDesc = chatDesc;
    }

    public String getRandom() {
        return random;
    }

    public void setRandom(String random) {
        this.random = random;
    }
}
