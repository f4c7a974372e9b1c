/*
 * Reads template-message metadata from the JSON payload of a ConsultingMessage. Each public method
 * parses getDataStr again from scratch. getTemMessageType maps the nested temMessageInfo object's
 * generaType and itemType to a MessageType constant, and the is... helpers compare against groups
 * of those constants. getTemMessageBean binds temMessageInfo into a TemMessage and also stores it
 * in the public temMessage field, which doctorVisible reads through. getMessageTime converts the
 * top-level time string to a timestamp string.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.temmessage.TemMessage;
import com.elviro.annetconsultation.tencent.consultation.ConsultingMessage;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.TimeUtil;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板消息
 */

public class TemMessageEngine {
    private static final TemMessageEngine instance = new TemMessageEngine();

    public static TemMessageEngine getInstance() {
        return instance;
    }

    /**
     * Overwritten by every getTemMessageBean call, including with null when binding fails, so it
     * holds whichever bean was parsed last.
     */
    public TemMessage temMessage;

    private TemMessageEngine() {
    }


    /**
     * 获取模板消息类型
     *
     * @param consultingMessage 消息对象
     */
    public int getTemMessageType(ConsultingMessage consultingMessage) {
        // Empty data, unparsable JSON or a missing temMessageInfo all return -1, the same value as
        // an unknown type combination.
        String dataStr = consultingMessage.getDataStr();
        if (StringUtil.StringisEmpty(dataStr)) return -1;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) return -1;
        JSONObject temMessageInfo = jsonObject.optJSONObject("temMessageInfo");
        if (temMessageInfo == null) return -1;
        // optInt gives 0 for a missing or non-numeric key, so a missing generaType reads as a
        // welcome message. For example, generaType 2 with itemType 1 maps to
        // TEXT_LIST_TEM_MESSAGE, while generaType 1 with itemType 2 falls through to -1.
        int generaType = temMessageInfo.optInt("generaType");//模板类型(0 欢迎语  1图文宣教   2常用语)
        int itemType = temMessageInfo.optInt("itemType");//模板小类型(图文宣教)0 知识库 1工作台
        String itemName = temMessageInfo.optString("itemName");//模板名称（医院为每个模板项定义的名称）
        LogUtil.info("模板名：" + itemName + "模板类型：" + generaType + "模板小项类型：" + itemType);
        // Welcome messages ignore itemType entirely.
        if (generaType == 0) {
            return MessageType.WELCOME_TEM_MESSAGE;
        }
        if (generaType == 1) {
            if (itemType == 0) {
                return MessageType.PIC_TEXT_TEM_MESSAGE;
            } else if (itemType == 1) {
                return MessageType.PIC_LIST_TEM_MESSAGE;
            }
        } else if (generaType == 2) {
            if (itemType == 0) {
                return MessageType.TEXT_TEM_MESSAGE;
            } else if (itemType == 1) {
                return MessageType.TEXT_LIST_TEM_MESSAGE;
            } else if (itemType == 2) {
                return MessageType.TEXT_LIST_NUM_TEM_MESSAGE;
            }
        }
        return -1;
    }

    /**
     * 判断是否是常用语消息
     */
    public Boolean isTextMsg(ConsultingMessage consultingMessage) {
        // Parses the payload again on every call. A result of -1 matches none of the constants, so
        // non-template messages give false.
        int TemMsgType = getTemMessageType(consultingMessage);
        return TemMsgType == MessageType.TEXT_TEM_MESSAGE ||
                TemMsgType == MessageType.TEXT_LIST_TEM_MESSAGE ||
                TemMsgType == MessageType.TEXT_LIST_NUM_TEM_MESSAGE;
    }

    /**
     * 判断是否是图文消息
     */
    public Boolean isPicTextMsg(ConsultingMessage consultingMessage) {
        int TemMsgType = getTemMessageType(consultingMessage);
        return TemMsgType == MessageType.PIC_TEXT_TEM_MESSAGE ||
                TemMsgType == MessageType.PIC_LIST_TEM_MESSAGE;
    }

    /**
     * 判断是否是欢迎语
     */
    public Boolean isWelcomeMsg(ConsultingMessage consultingMessage) {
        int TemMsgType = getTemMessageType(consultingMessage);
        return TemMsgType == MessageType.WELCOME_TEM_MESSAGE;
    }

    /**
     * 获取消息json对象中的模板消息json对象
     *
     * @param consultingMessage 消息对象
     * @return 模板对象
     */
    public TemMessage getTemMessageBean(ConsultingMessage consultingMessage) {
        String dataStr = consultingMessage.getDataStr();
        if (StringUtil.StringisEmpty(dataStr)) return null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) return null;
        JSONObject temMessageInfo = jsonObject.optJSONObject("temMessageInfo");
        if (temMessageInfo == null) return null;
        // temMessageInfo is serialized back to a string so JsonUtil can bind it to the bean.
        TemMessage bean = JsonUtil.json2Bean(temMessageInfo.toString(), TemMessage.class);
        temMessage = bean;
        if (bean != null) {
            return temMessage;
        } else {
            return null;
        }
    }

    /**
     * 获取模板消息关于医生的配置字段（是否医生可视）
     *
     * @param consultingMessage 消息对象
     * @return boolean
     */
    public boolean doctorVisible(ConsultingMessage consultingMessage) {
        // The local variable shadows the field; the method returns false whenever no template bean
        // can be built.
        TemMessage temMessage = getTemMessageBean(consultingMessage);
        if (temMessage != null) {
            return temMessage.isDoctorVisible();
        }
        return false;
    }

    /**
     * 获取消息json对象中的消息时间
     *
     * @param consultingMessage 消息对象
     * @return 消息时间，时间获取不到传null
     */
    public String getMessageTime(ConsultingMessage consultingMessage) {
        String dataStr = consultingMessage.getDataStr();
        if (StringUtil.StringisEmpty(dataStr)) return null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(dataStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObject == null) return null;
        // optString returns "" when time is absent, which is treated as missing and gives null.
        // Present values must follow the "yyyy-MM-dd HH:mm:ss" pattern, and the converted number
        // is returned as a string.
        String time = jsonObject.optString("time");
        if (StringUtil.StringisEmpty(time)) return null;
        return TimeUtil.date2TimeStamp(time, "yyyy-MM-dd HH:mm:ss") + "";
    }
}
