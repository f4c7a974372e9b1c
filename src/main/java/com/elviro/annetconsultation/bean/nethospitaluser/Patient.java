/*
 * Holds one patient entry as a mutable bean: a card object, an info object, a nullable collected
 * flag, and the room number and start time of the latest consultation kept as plain strings.
 * Getters and setters store and return references with no checks, so any call order works.
 */
package com.elviro.annetconsultation.bean.nethospitaluser;

import java.io.Serializable;

public class Patient implements Serializable {

    /**
     * 病人卡信息
     */
    private PatientCard card;
    /**
     * 是否已被收
     */
    private Boolean collected;
    /**
     * 最近一次会诊诊室号
     */
    private String consultingRoomNo;
    /**
     * 病人信息
     */
    private PatientInfo info;
    /**
     * 最近一次会诊开始时间
     */
    private String lastInquiryStartTime;

    public PatientCard getCard() {
        return card;
    }

    /**
     * Returns the wrapper Boolean as stored, so it is null until setCollected runs. Unboxing it
     * into a boolean without a null check would throw.
     */
    public Boolean getCollected() {
        return collected;
    }

    public String getConsultingRoomNo() {
        return consultingRoomNo;
    }

    public PatientInfo getInfo() {
        return info;
    }

    public String getLastInquiryStartTime() {
        return lastInquiryStartTime;
    }

    public void setCard(PatientCard card) {
        this.card = card;
    }

    public void setCollected(Boolean collected) {
        this.collected = collected;
    }

    public void setConsultingRoomNo(String consultingRoomNo) {
        this.consultingRoomNo = consultingRoomNo;
    }

    public void setInfo(PatientInfo info) {
        this.info = info;
    }

    public void setLastInquiryStartTime(String lastInquiryStartTime) {
        this.lastInquiryStartTime = lastInquiryStartTime;
    }
}
