/*
 * Holds one message record: a title and body text, the numeric type, client and departmentId
 * values, the doctor, user and patient identifiers, and link data. Its accessors only read and
 * write fields; nothing is derived, checked or combined. Unset int fields read as 0, timestamp
 * reads as 0L and Strings read as null, so an unset id cannot be told apart from an explicit 0.
 */
package com.elviro.annetconsultation.bean;

import java.io.Serializable;

/**
 * Java derives the stream version of this Serializable class from its structure, so changing the
 * set of fields breaks reading instances that were serialized earlier.
 */
public class FormMsg implements Serializable{
    private int id;
    private String title; //标题
    private String descStr;//会话内容
    private int type;
    private int client;
    private String channel;
    /**
     * url, urlParam and fullUrl are independent; setting url and urlParam does not build fullUrl,
     * so a caller that needs the complete link must set or assemble it itself.
     */
    private String url;
    private String doctorId;
    private String userId;
    private int departmentId;
    private String patientCardNo;
    private String createTime;
    private String consultingRoomNo; //会议ID
    /**
     * timestamp is a long, while createTime and modifyDate are text, and none of them is filled in
     * from another.
     */
    private long timestamp;
    private String orgCode;
    private String inquiryNo;
    private String chatId;
    private String urlParam;//url链接的参数字符串
    private String patientId;
    private String modifyDate;
    private String fullUrl;//完整路径

    public String getChannel() {
        return channel;
    }

    public String getChatId() {
        return chatId;
    }

    public int getClient() {
        return client;
    }

    public String getConsultingRoomNo() {
        return consultingRoomNo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getDepartmentId() {
        return departmentId;
    }

    public String getDescStr() {
        return descStr;
    }

    public String getDoctorId() {
        return doctorId;
    }
    public String getFullUrl() {
        return fullUrl;
    }

    public int getId() {
        return id;
    }

    public String getInquiryNo() {
        return inquiryNo;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getPatientCardNo() {
        return patientCardNo;
    }

    public String getPatientId() {
        return patientId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlParam() {
        return urlParam;
    }

    public String getUserId() {
        return userId;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public void setConsultingRoomNo(String consultingRoomNo) {
        this.consultingRoomNo = consultingRoomNo;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDepartmentId(int departmentId) {
        this.departmentId = departmentId;
    }

    public void setDescStr(String descStr) {
        this.descStr = descStr;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public void setFullUrl(String fullUrl) {
        this.fullUrl = fullUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInquiryNo(String inquiryNo) {
        this.inquiryNo = inquiryNo;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }

    public void setPatientCardNo(String patientCardNo) {
        this.patientCardNo = patientCardNo;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Any int is accepted, negatives included; no set of allowed type codes is enforced here.
     */
    public void setType(int type) {
        this.type = type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlParam(String urlParam) {
        this.urlParam = urlParam;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
