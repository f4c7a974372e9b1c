/*
 * Holds one instant-message element of a consultation chat as a LitePal model. Because it extends
 * LitePalSupport, each instance maps to a row in a local SQLite table and can be saved or queried
 * through LitePal, with its private fields stored as columns. The accessors only read and write
 * fields, with no checks or conversions.
 */
package com.elviro.annetconsultation.bean.msg;

import org.litepal.crud.LitePalSupport;

/*
 * IM 消息基本元素。
 */
public class IMElem extends LitePalSupport {
    /**
     * LitePal treats a field named id as the table's primary key, so whatever value is set here
     * also keys the local row.
     */
    private Long id; // 后台消息体的ID

    /**
     * Integer rather than int, so a missing value stays null instead of defaulting to 0.
     */
    private Integer consultChatId; // 咨询ID
    private String chatType; // 消息类型
    private String chatIndex; // 消息索引

    private String chatData;  // 多媒体数据

    private String chatExt;  // 附件扩展参数

    private String chatDesc;  // 多媒体描述内容

    private String chatSound; // 语音数据内容

    private String chatText; // 文本内容

    /**
     * Kept as a plain string; nothing here parses or validates its format, so any ordering by time
     * depends on the format callers store.
     */
    private String modifyDate; // 修改日期

    /**
     * Like modifyDate, stored as text exactly as set, with no conversion to a date type.
     */
    private String createTime; // 创建时间

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getChatData() {
        return chatData;
    }

    public void setChatData(String chatData) {
        this.chatData = chatData;
    }


    public String getChatDesc() {
        return chatDesc;
    }

    public void setChatDesc(String chatDesc) {
        this.chatDesc = chatDesc;
    }

    public String getChatSound() {
        return chatSound;
    }

    public void setChatSound(String chatSound) {
        this.chatSound = chatSound;
    }


    public String getChatText() {
        return chatText;
    }

    public void setChatText(String chatText) {
        this.chatText = chatText;
    }

    public Integer getConsultChatId() {
        return consultChatId;
    }

    public void setConsultChatId(Integer consultChatId) {
        this.consultChatId = consultChatId;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    public String getChatExt() {
        return chatExt;
    }

    public void setChatExt(String chatExt) {
        this.chatExt = chatExt;
    }


    public String getChatIndex() {
        return chatIndex;
    }

    public void setChatIndex(String chatIndex) {
        this.chatIndex = chatIndex;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
