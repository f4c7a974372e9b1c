/*
 * Reads template messages from chat MessageInfo content, which is JSON text carrying a
 * temMessageInfo object. Every query parses the content again from scratch, so each answer
 * reflects only the message passed in. The one piece of state is the public temMessage field,
 * which parseTemMessage overwrites with the last object it decoded. getTemplateType maps the
 * template's generaType and itemType to a MessageType view constant or -1. The boolean checks and
 * alias methods below build on it or on parseTemMessage.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.temmessage.TemMessage;
import com.elviro.annetconsultation.tencent.message.MessageInfo;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage.MessageType;

import org.json.JSONException;
import org.json.JSONObject;

public class TemMessageParser {
    private static final TemMessageParser instance = new TemMessageParser();

    /**
     * Holds the last TemMessage decoded by parseTemMessage on this shared instance. It is left as
     * it was when the content is blank, unparsable or lacks temMessageInfo.
     */
    public TemMessage temMessage;

    private TemMessageParser() {
    }

    public static TemMessageParser getInstance() {
        return instance;
    }

    /**
     * Missing or undecodable template data counts as not visible to the doctor.
     */
    public boolean isDoctorVisible(MessageInfo info) {
        TemMessage temMessage = parseTemMessage(info);
        if (temMessage != null) {
            return temMessage.isDoctorVisible();
        }
        return false;
    }

    /* 获取格式化的时间 */
    public String getFormattedTime(MessageInfo info) {
        String content = info.getContent();
        if (CommonUtil.isBlank(content)) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return null;
        }
        // The time is read from the top level of the content, not from temMessageInfo, and
        // formatted with the given pattern.
        String dateStr = json.optString("time");
        if (CommonUtil.isBlank(dateStr)) {
            return null;
        }
        String dateString = DateUtils.formatTime(dateStr, "yyyy-MM-dd HH:mm:ss");
        return dateString + "";
    }

    public TemMessage parseTemMessage(MessageInfo info) {
        String content = info.getContent();
        if (CommonUtil.isBlank(content)) {
            return null;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            // A parse failure is printed and leaves json null, which the next check turns into a
            // null result.
            e.printStackTrace();
        }
        if (json == null) {
            return null;
        }

        JSONObject temMessageJson = json.optJSONObject("temMessageInfo");
        if (temMessageJson == null) {
            return null;
        }
        temMessage = JsonUtils.parseObject(temMessageJson.toString(), TemMessage.class);
        if (temMessage != null) {
            return temMessage;
        }
        return null;
    }

    // 根据模板类型和小项类型返回消息类型，无法识别时返回 -1
    public int getTemplateType(MessageInfo info) {
        String content = info.getContent();
        if (CommonUtil.isBlank(content)) {
            return -1;
        }

        JSONObject json = null;
        try {
            json = new JSONObject(content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return -1;
        }

        JSONObject temMessageJson = json.optJSONObject("temMessageInfo");
        if (temMessageJson == null) {
            return -1;
        }
        // optInt yields 0 for a missing key, so content with no generaType is treated as a welcome
        // template.
        int type = temMessageJson.optInt("generaType");
        int itemType = temMessageJson.optInt("itemType");
        LogUtils.logMessage("模板名：" + temMessageJson.optString("itemName") + "模板类型：" + type + "模板小项类型：" + itemType);
        // generaType 0 is a welcome template whatever its itemType; 1 allows itemType 0 or 1, and
        // 2 allows 0 to 2. For example, generaType 2 with itemType 1 gives TEXT_LIST_TEM_MESSAGE,
        // and with itemType 3 gives -1.
        if (type == 0) {
            return MessageType.WELCOME_TEM_MESSAGE;
        } else if (type == 1) {
            if (itemType == 0) {
                return MessageType.PIC_TEXT_TEM_MESSAGE;
            } else if (itemType == 1) {
                return MessageType.PIC_LIST_TEM_MESSAGE;
            }
        } else if (type == 2) {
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
     * Returns a boxed Boolean built from a primitive test, so it is never null; each call
     * re-parses the content through getTemplateType.
     */
    public Boolean isTypeOne(MessageInfo info) {
        int type = getTemplateType(info);
        return ((type == MessageType.PIC_TEXT_TEM_MESSAGE) || (type == MessageType.PIC_LIST_TEM_MESSAGE));
    }

    public Boolean isTypeTwo(MessageInfo info) {
        int type = getTemplateType(info);
        return ((type == MessageType.TEXT_TEM_MESSAGE) || (type == MessageType.TEXT_LIST_TEM_MESSAGE) || (type == MessageType.TEXT_LIST_NUM_TEM_MESSAGE));
    }

    // ---- 调用方使用的其他名称 ----

    public boolean canParse(MessageInfo info) {
        // True exactly when getTemplateType recognises the template, including welcome templates.
        return getTemplateType(info) != -1;
    }

    public int getViewType(MessageInfo info) {
        return getTemplateType(info);
    }

    public TemMessage parse(MessageInfo info) {
        return parseTemMessage(info);
    }

    /** 图文消息（46、47） */
    public boolean isImageTextMessage(MessageInfo info) {
        return isTypeOne(info);
    }

    /** 文本消息（48–50） */
    public boolean isTextMessage(MessageInfo info) {
        return isTypeTwo(info);
    }

    /** 外链拼接参数中的时间 */
    public String toParams(MessageInfo info) {
        // Passes on getFormattedTime, so it returns null under the same conditions.
        return getFormattedTime(info);
    }
}
