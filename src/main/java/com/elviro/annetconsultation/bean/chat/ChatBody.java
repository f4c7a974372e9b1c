/*
 * Plain mutable holder for one chat entry: an id, two timestamps kept as text, a link number and
 * several text fields. Every field starts as null, and each getter and setter passes values
 * through unchanged with no checks. toString prints all fields for logging.
 */
package com.elviro.annetconsultation.bean.chat;

/**
 * Null checks belong to callers, since no field has a default and the setters accept null.
 */
public class ChatBody {
    /**
     * id is a Long while consultChatId is an Integer. Code that compares or copies the two must
     * convert between these types.
     */
    private Long      id;
    /**
     * Both timestamps are kept as the strings supplied and are never parsed here, so their format
     * is whatever the source provides.
     */
    private String modifyDate;
    private String createTime;
    private Integer consultChatId;
    private String  chatType;
    private String  chatText;
    private String  chatData;
    private String  chatDesc;
    private String  chatExt;
    /**
     * chatIndex is held as text, not as a number, so sorting on it compares characters; for
     * example, "10" sorts before "9".
     */
    private String  chatIndex;
    private String  chatSound;

    public String getChatData() {
        return chatData;
    }

    public String getChatDesc() {
        return chatDesc;
    }

    public String getChatExt() {
        return chatExt;
    }

    public String getChatIndex() {
        return chatIndex;
    }

    public String getChatSound() {
        return chatSound;
    }

    public String getChatText() {
        return chatText;
    }

    public String getChatType() {
        return chatType;
    }

    public Integer getConsultChatId() {
        return consultChatId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public Long getId() {
        return id;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setChatData(String chatData) {
        this.chatData = chatData;
    }

    public void setChatDesc(String chatDesc) {
        this.chatDesc = chatDesc;
    }

    public void setChatExt(String chatExt) {
        this.chatExt = chatExt;
    }

    public void setChatIndex(String chatIndex) {
        this.chatIndex = chatIndex;
    }

    public void setChatSound(String chatSound) {
        this.chatSound = chatSound;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public void setConsultChatId(Integer consultChatId) {
        this.consultChatId = consultChatId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * String fields are printed inside single quotes and the two numeric fields without them. Null
     * fields appear as the word null through string concatenation.
     */
    @Override
    public String toString() {
        return "ChatBody{" +
                "id=" + id +
                ", modifyDate='" + modifyDate + '\'' +
                ", createTime='" + createTime + '\'' +
                ", consultChatId=" + consultChatId +
                ", chatType='" + chatType + '\'' +
                ", chatText='" + chatText + '\'' +
                ", chatData='" + chatData + '\'' +
                ", chatDesc='" + chatDesc + '\'' +
                ", chatExt='" + chatExt + '\'' +
                ", chatIndex='" + chatIndex + '\'' +
                ", chatSound='" + chatSound + '\'' +
                '}';
    }
}
