/*
 * Carries a message template: text, image-text or welcome content, send times and groups, owning
 * organisation, and release and visibility flags. Lombok generates the plain accessors. Only
 * doctorVisible is boxed, so nullable, and its accessors are written by hand.
 */
package com.elviro.annetconsultation.bean.temmessage;

import java.io.Serializable;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class TemMessage implements Serializable {
    private int id;
    private List<ImageTextMessageInfo> imageTextMessageInfoList;
    private String messageGroupList;
    // 消息发送分组
    private String messageSendTimeList;
    private long createTime;
    //创建时间
    private long modifyDate;
    //修改时间
    private int sendNumber;
    //发送次数
    private String sendTimeList;
    //发送时间
    private int typeId;
    private ImageTextMessageInfo imageTextMessageInfo;
    //图文消息
    private String sendGroupScope;
    private String itemName;
    //模板备注
    private Boolean doctorVisible;
    //是否在医生端显示
    private String groupIdList;
    //消息分组Id
    private int generaType;
    //模板归属类型
    private String generaName;
    //归属名称
    private String orgCode;
    //所属机构code

    private TextMessageInfo textMessageInfo;
    //文字消息
    private boolean patientVisible;
    private int itemType;
    //类型
    private String sendType;
    //发送方式
    private boolean released;
    //是否已经推送
    private Object welcomeMessageInfo;
    //欢迎语消息
    private boolean opened;

    /**
     * Returns the raw Boolean, which is null until a setter has run.
     */
    public Boolean getDoctorVisible() {
        return doctorVisible;
    }

    // A null flag, as on a fresh instance, counts as not visible.
    public boolean isDoctorVisible() {
        return Boolean.TRUE.equals(doctorVisible);
    }

    /**
     * The primitive argument autoboxes, so after this call the flag is never null.
     */
    public void setDoctorVisible(boolean doctorVisible) {
        this.doctorVisible = doctorVisible;
    }

    /**
     * Unlike the primitive overload, this can store null, which makes getDoctorVisible return null
     * again.
     */
    public void setDoctorVisible(Boolean doctorVisible) {
        this.doctorVisible = doctorVisible;
    }
}
