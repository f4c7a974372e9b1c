/*
 * Turns chat records into ConsultingMessage objects and builds outgoing IM messages for the
 * consultation room. Two input paths share one classification step. ConsultChatInfo records pulled
 * from the server go through parseAnnetCustomElem, and live TIMMessage objects go through
 * parseTIMCustomElem. Both map a type string to a MessageType code with getMessageTypeInt, then
 * let parseNetPushMag turn a JSON-object payload into a NetPushMapBean. Outgoing custom messages
 * carry a Gson-serialised NetCustomMsg, which is the shape the live parser reads back, and voice
 * payloads are fetched from OSS into the local voice folder.
 */
package com.elviro.annetconsultation.tencent.consultation;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.bean.NetPushMapBean;
import com.elviro.annetconsultation.bean.chat.ChatBody;
import com.elviro.annetconsultation.bean.chat.ConsultChat;
import com.elviro.annetconsultation.bean.chat.ConsultChatInfo;
import com.elviro.annetconsultation.data.CacheUser;
import com.elviro.annetconsultation.tools.ALiYunTools;
import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsultingRoomMsgManage {

    /**
     * Holds only static helpers, so the constructor is private and the class is never
     * instantiated.
     */
    private ConsultingRoomMsgManage() {
    }

    /**
     * Integer codes for audio/video call events, numbered 0 to 8 in declaration order;
     * getVideoChatMsgType maps the same-named strings onto them.
     */
    public abstract static class VideoChatMessageType {
        public static final int PAHANGUP = 0x00;//: 'PAHANGUP', //患者挂断
        public static final int PAREJECT = 0x01;//: 'PAREJECT', //患者拒绝
        public static final int PAACCEPT = 0x02;//: 'PAACCEPT', //患者接受
        public static final int PABUSY = 0x03;//: 'PABUSY', //占线中
        public static final int NEWINQUIRY = 0x04;//: 'NEWINQUIRY', //发起了问诊
        public static final int ENDCONSULT = 0x05;//: 'ENDCONSULT', //结束视频
        public static final int DOCHANGUP = 0x06;//: 'DOCHANGUP', //医生挂断
        public static final int PAISANSWER = 0x07;//: 'PAISANSWER', //发起了视频
        public static final int DOCCANCEL = 0x08;//: 'DOCCANCEL', //取消了视频
    }

    /**
     * Codes stored as a ConsultingMessage's message type; getMessageTypeInt maps wire type strings
     * onto them. The values are neither contiguous nor in declaration order (53 sits after 59, and
     * 44 and 52 are absent), so compare against the constants rather than ranges.
     */
    public abstract static class MessageType {
        /**
         * Returned for any unrecognised type string and for live elements that are neither text
         * nor custom.
         */
        public static final int INVALID_TYPE = -1;//无效类型
        public static final int TEXT = 1; //文本
        public static final int IMAGE = 2; //照片
        public static final int VOICE = 3; //声音
        public static final int VIDEO = 4; //录像
        public static final int VIDEOCHAT = 8; //音视频聊天事件
        public static final int BASE_INFO_TYPE = 9;//基础信息
        public static final int COMMON_SYSTEM_GRAY_FINE_TEXT = 51; //系统提示文字
        public static final int PUSH_DOCTOR_INFO = 20; // 医生信息卡片
        public static final int PUSH_RESPOND = 21; // 开始问诊提示卡片
        public static final int PUSH_PREDIAGNOSIS_SHEET = 22; // 提交患者预填单
        public static final int PUSH_DRUG_RECIPE = 23;//推送的非解密处方卡片
        public static final int PUSH_ONLIE_MAKE_RECIPE = 24;//推送的在线开方卡片
        public static final int PUSH_ASSAY_APPLY = 25;//推送的化验检验申请卡片
        public static final int PUSH_EXAMINE_APPLY = 26;//推送的检查申请卡片
        public static final int PUSH_ASSAY_REPORT = 27;//推送的化验报告卡片
        public static final int PUSH_EXAMINE_REPORT = 28;//推送的检查检查报告卡片

        //问诊室
        public static final int PUSH_DRUG_RECIPE_FINISH_PAY_UNSCRAMBLE = 29;//推送的支付完成时展示的非解密处方单卡片
        public static final int PUSH_EXAMINE_REPORT_FINISH_PAY_UNSCRAMBLE = 30;//推送的支付完成时展示的非解密检查报告卡片
        public static final int PUSH_ASSAY_REPORT_FINISH_PAY_UNSCRAMBLE = 31;//推送的支付完成时展示的非解密化验报告卡片
        public static final int PUSH_INQUIRY_ORDER_PAY_FINISH = 32;//推送的问诊单完成支付消息卡片
        public static final int PUSH_CLOSE_INQUIRY = 33;//推送关闭当前问诊单对话卡片

        public static final int PUSH_DRUG_RECIPE_UNSCRAMBLE_RESULT = 34; //推送非解密处方单解密结果卡片
        public static final int PUSH_EXAMINE_REPORT_UNSCRAMBLE_RESULT = 35; //推送非解密检查报告解密结果卡片
        public static final int PUSH_ASSAY_REPORT_UNSCRAMBLE_RESULT = 36;//推送非解密化验报告解密结果卡片

        public static final int PUSH_PAY_UNSCRAMBLE = 37; //推送查看解密结果时需要支付的卡片
        public static final int PUSH_APPOINT_NURSE_PAY_FINISH = 38; //推送陪护续费完成的卡片
        public static final int PUSH_APPOINT_RECORD_NURSE_DEPART = 39; //推送陪包护士确认离开的卡片
        public static final int PUSH_APPOINT_RECORD_START = 40; //推送护士陪护开始卡片
        public static final int PUSH_APPOINT_RECORD_END = 41; //推送护士陪护完成卡片
        public static final int FILLED_PERSONAL_DATA = 42;//推送患者填写个人基础信息卡片

        public static final int TEM_MESSAGE = 43; //doctor推送模板消息
        public static final int WELCOME_TEM_MESSAGE = 45; //推送欢迎语
        public static final int PIC_TEXT_TEM_MESSAGE = 46; //推送图文消息
        public static final int PIC_LIST_TEM_MESSAGE = 47; //推送图文消息列表
        public static final int TEXT_TEM_MESSAGE = 48; //推送文字消息
        public static final int TEXT_LIST_TEM_MESSAGE = 49; //推送文字消息列表消息
        public static final int TEXT_LIST_NUM_TEM_MESSAGE = 50; //推送文字编号消息列表消息

        public static final int PUSH_ROOM_PATIENT_DISEASE_DETAIL = 54; //推送房间号下的患者病情资料卡片
        public static final int PUSH_ROOM_ELECTRON_RECIPE_DRUG_AUDIT_NO_PASS = 55; //推送房间号下的推送的电子处方单审核不通过
        public static final int PUSH_ROOM_ELECTRON_RECIPE_DRUG = 56; // 推送房间号下的处方单消息。
        public static final int ELECTRON_RECIPE_SYSTEM_NOTICE_MSG = 57; // 电子处方的系统消息
        public static final int PUSH_ROOM_RECIPE_DRUG = 58; //推送房间号下的非解密处方单消息
        public static final int EXAM_TYPE = 59;
        public static final int PHYSICAL_REPORT = 53;//体检报告
        public static final int PUSH_SZYK_VIDEO = 60;//邀请添加随诊用药对方视频
    }


    /**
     * 方法功能：转换成消息实体对象
     * 参数：
     * 返回值：
     */
    public static ArrayList<ConsultingMessage> parseMessage(ArrayList<ConsultChatInfo> chatRootArrayList) {
        // A null input yields null rather than an empty list, so callers must check; an empty
        // input yields an empty list.
        if (chatRootArrayList == null) return null;
        ArrayList<ConsultingMessage> consultingMessages = new ArrayList<>();
        for (ConsultChatInfo chatRoot : chatRootArrayList) {
            ConsultingMessage consultingMessage = new ConsultingMessage();
            ConsultChat chat = chatRoot.getChat();
            consultingMessage.setChatSeq(chat.getChatSeq());
            consultingMessage.setSender(chat.getFromAccount());
            // The chat time is multiplied by 1000 to give milliseconds, so 5 becomes 5000; a
            // missing time becomes 0.
            consultingMessage.setMessageTime((chat.getChatTime() == null ? 0 : chat.getChatTime()) * 1000);
            // The sender must be non-null here; the message counts as the user's own when the
            // sender equals the cached user id.
            consultingMessage.setSelf(chat.getFromAccount().equals(CacheUser.getUserId()));
            consultingMessage.setPeer(chat.getGroupId());

            List<ChatBody> bodyList = chatRoot.getBody();


            // A record with no body, or with a null first body, keeps its default type and no
            // data, but it is still added to the result at the end of the loop.
            if (bodyList != null && bodyList.size() > 0) {
                //TODO  暂时只处理body列表中的第1条信息
                ChatBody body = bodyList.get(0);
                if (null != body) {

                    // The chat type strings match the IM element kinds; any other kind leaves the
                    // message type unset.
                    if ("TIMTextElem".equals(body.getChatType())) {// 文本消息
                        consultingMessage.setMessageType(MessageType.TEXT);
                        consultingMessage.setDataStr(body.getChatText());
                    } else if ("TIMCustomElem".equals(body.getChatType())) {
                        // The whole list is passed on because a bare type string in the first body
                        // has its payload in the second body.
                        parseAnnetCustomElem(consultingMessage, bodyList);
                    }
                }
            }

            consultingMessages.add(consultingMessage);
        }

        return consultingMessages;
    }

    /**
     * The type must be non-null, since a switch on a null String throws NullPointerException.
     * Matching is exact and case-sensitive, so "image_url" gives INVALID_TYPE (-1) while
     * "IMAGE_URL" gives IMAGE (2).
     */
    private static int getMessageTypeInt(String type) {
        switch (type) {
            case "IMAGE_URL":
                return MessageType.IMAGE;
            case "SOUND_URL":
                return MessageType.VOICE;
            case "VIDEO_URL":
                return MessageType.VIDEO;
            case "VIDEOCHAT":
                return MessageType.VIDEOCHAT;

            // 医生信息卡片
            case "push_doctor_info":
                // "push_doctor_info" yields BASE_INFO_TYPE (9); PUSH_DOCTOR_INFO (20) is never
                // returned by this method.
                return MessageType.BASE_INFO_TYPE;
            // 提交患者预填单
            case "push_prediagnosis_sheet":
                return MessageType.PUSH_PREDIAGNOSIS_SHEET;
            //病情详情
            case "push_room_patient_disease_detail":
                return MessageType.PUSH_ROOM_PATIENT_DISEASE_DETAIL;
            case "push_room_recipe_drug":
                return MessageType.PUSH_ROOM_RECIPE_DRUG;
            case "push_room_electron_recipe_drug":
                return MessageType.PUSH_ROOM_ELECTRON_RECIPE_DRUG;
            case "electron_recipe_system_notice_msg":
            // Two different wire strings share one code, so callers can't tell them apart
            // afterwards.
            case "comm_recipe_system_notice_msg":
                return MessageType.ELECTRON_RECIPE_SYSTEM_NOTICE_MSG;
            case "push_room_electron_recipe_drug_audit_no_pass":
                return MessageType.PUSH_ROOM_ELECTRON_RECIPE_DRUG_AUDIT_NO_PASS;
            case "FILLED_PERSONAL_DATA":
                return MessageType.FILLED_PERSONAL_DATA;

            // 推送非解密处方卡片
            case "push_drug_recipe":
                return MessageType.PUSH_DRUG_RECIPE;
            // 推送在线开方卡片
            case "push_onlie_make_recipe":
                return MessageType.PUSH_ONLIE_MAKE_RECIPE;
            // 推送化验检验申请卡片
            case "push_assay_apply":
                return MessageType.PUSH_ASSAY_APPLY;
            // 推送检查申请卡片
            case "push_examine_apply":
                return MessageType.PUSH_EXAMINE_APPLY;
            // 推送化验报告卡片
            case "push_assay_report":
                return MessageType.PUSH_ASSAY_REPORT;
            // 推送检查报告卡片
            case "push_examine_report":
                return MessageType.PUSH_EXAMINE_REPORT;
            //PHYSICAL_REPORT  体检
            case "PHYSICAL_REPORT":
                return MessageType.PHYSICAL_REPORT;

            //问诊室
            case "push_inquiry_order_pay_finish":
                return MessageType.PUSH_INQUIRY_ORDER_PAY_FINISH;
            case "push_close_inquiry":
                return MessageType.PUSH_CLOSE_INQUIRY;
            case "push_drug_recipe_finish_pay_unscramble":
                return MessageType.PUSH_DRUG_RECIPE_FINISH_PAY_UNSCRAMBLE;
            case "push_examine_report_finish_pay_unscramble":
                return MessageType.PUSH_EXAMINE_REPORT_FINISH_PAY_UNSCRAMBLE;
            case "push_assay_report_finish_pay_unscramble":
                return MessageType.PUSH_ASSAY_REPORT_FINISH_PAY_UNSCRAMBLE;

            case "push_drug_recipe_unscramble_result":
                return MessageType.PUSH_DRUG_RECIPE_UNSCRAMBLE_RESULT;
            case "push_examine_report_unscramble_result":
                return MessageType.PUSH_EXAMINE_REPORT_UNSCRAMBLE_RESULT;
            case "push_assay_report_unscramble_result":
                return MessageType.PUSH_ASSAY_REPORT_UNSCRAMBLE_RESULT;

            case "push_pay_unscramble":
                return MessageType.PUSH_PAY_UNSCRAMBLE;

            //陪护
            case "push_appoint_nurse_pay_finish":
                return MessageType.PUSH_APPOINT_NURSE_PAY_FINISH;
            case "push_appoint_record_nurse_depart":
                return MessageType.PUSH_APPOINT_RECORD_NURSE_DEPART;
            case "push_appoint_record_start":
                return MessageType.PUSH_APPOINT_RECORD_START;
            case "push_appoint_record_end":
                return MessageType.PUSH_APPOINT_RECORD_END;

            case "TEM_MESSAGE":
                return MessageType.TEM_MESSAGE;

            //系统通知
            case "COMMON_SYSTEM_GRAY_FINE_TEXT":
                return MessageType.COMMON_SYSTEM_GRAY_FINE_TEXT;

            case "examType":
                return MessageType.EXAM_TYPE;

            //邀请添加随诊用药对方视频
            case "PUSH_SZYK_VIDEO":
                return MessageType.PUSH_SZYK_VIDEO;

            // 未知
            default:
                return MessageType.INVALID_TYPE;
        }
    }

    /**
     * Only element 0 decides the type. A message with no elements keeps whatever the
     * ConsultingMessage constructor set, and any element kind other than text or custom becomes
     * INVALID_TYPE.
     */
    public static ConsultingMessage parseMessage(TIMMessage message) {
        ConsultingMessage consultingMessage = new ConsultingMessage(message);
        if (message.getElementCount() > 0) {
            TIMElem element = message.getElement(0);
            switch (element.getType()) {
                case Text: {
                    consultingMessage.setMessageType(MessageType.TEXT);
                    // The cast relies on the element reporting its type as Text.
                    consultingMessage.setDataStr(((TIMTextElem) element).getText());
                    break;
                }
                case Custom: {
                    // The whole message is passed because a bare type string in element 0 takes
                    // its payload from element 1.
                    parseTIMCustomElem(message, consultingMessage);
                    break;
                }
                default:
                    consultingMessage.setMessageType(MessageType.INVALID_TYPE);
                    break;
            }
        }
        return consultingMessage;
    }

    /**
     * 方法功能：解析自定义消息
     * 参数：
     * 返回值：
     */
    private static void parseAnnetCustomElem(ConsultingMessage consultingMessage, List<ChatBody> bodyList) {
        // Reads two payload shapes. In the first, the first body is JSON holding type and content.
        // In the second, it is a bare type string and the second body holds the data. System
        // gray-text records carry content as a nested object, so they are parsed by hand.
        ChatBody body = bodyList.get(0);
        String chatData = body.getChatData();
        NetCustomMsg netCustomMsg = null;
        // The test is a substring match on the raw data, so any payload mentioning that word takes
        // this branch. For example,
        // {"type":"COMMON_SYSTEM_GRAY_FINE_TEXT","content":{"text":"hi"}} becomes a NetCustomMsg
        // with type COMMON_SYSTEM_GRAY_FINE_TEXT and content "hi".
        if (chatData.contains("COMMON_SYSTEM_GRAY_FINE_TEXT")) {//解析拉取的系统消息，格式不同
            String content = null;
            try {
                JSONObject jsonObject = new JSONObject(chatData);
                JSONObject contentJsonObj = jsonObject.optJSONObject("content");
                // optString returns an empty string when the text field is absent.
                content = contentJsonObj.optString("text");
                netCustomMsg = new NetCustomMsg("COMMON_SYSTEM_GRAY_FINE_TEXT", content);
            } catch (JSONException e) {
                // On a JSON error netCustomMsg stays null, so the bare-type branch below runs with
                // the whole JSON string as the type name.
                e.printStackTrace();
            }
        } else {
            netCustomMsg = JsonUtil.json2Bean(chatData, NetCustomMsg.class);
        }
        if (netCustomMsg != null) { // 是json格式，承载了自定义消息
            String type = netCustomMsg.getType();
            consultingMessage.setTypeStr(type);
            consultingMessage.setMessageType(getMessageTypeInt(type));

            String content = netCustomMsg.getContent();
            // With empty content the data string stays unset and parseNetPushMag is skipped.
            if (!StringUtil.StringisEmpty(content)) {
                consultingMessage.setDataStr(content);
                parseNetPushMag(consultingMessage);
            }
        } else {
            // In the bare-type shape the first body's data is the type itself; for example,
            // "SOUND_URL" gives VOICE (3), and the second body's data, such as a file path,
            // becomes the data string.
            consultingMessage.setMessageType(getMessageTypeInt(chatData));
            if (bodyList.size() > 1) {
                ChatBody body1 = bodyList.get(1);
                if (null != body1) {

                    consultingMessage.setDataStr(body1.getChatData());
                }
            }
            consultingMessage.setTypeStr(chatData);
            // parseNetPushMag runs even when there was no second body; it does nothing unless the
            // data string starts with "{".
            parseNetPushMag(consultingMessage);
        }
    }

    /**
     * 方法功能：解析自定义消息
     * 参数：
     * 返回值：
     */
    private static void parseTIMCustomElem(TIMMessage message, ConsultingMessage consultingMessage) {
        // The live counterpart of parseAnnetCustomElem, with the same two shapes but no gray-text
        // special case. The bytes are decoded with the platform default charset, the same one
        // createCustomMessage encodes with.
        TIMCustomElem element = (TIMCustomElem) message.getElement(0);
        String extension = new String(element.getData());
        NetCustomMsg netCustomMsg = JsonUtil.json2Bean(extension, NetCustomMsg.class);
        if (netCustomMsg != null) { // 是json格式，承载了自定义消息
            String type = netCustomMsg.getType();
            consultingMessage.setTypeStr(type);
            consultingMessage.setMessageType(getMessageTypeInt(type));

            String content = netCustomMsg.getContent();
            if (!StringUtil.StringisEmpty(content)) {
                consultingMessage.setDataStr(content);
                parseNetPushMag(consultingMessage);
            }
        } else {
            consultingMessage.setTypeStr(extension);
            consultingMessage.setMessageType(getMessageTypeInt(extension));
            // When present, the second element must be a custom element, because it is cast before
            // its bytes are read.
            if (message.getElementCount() > 1) {
                TIMCustomElem element1 = (TIMCustomElem) message.getElement(1);
                consultingMessage.setDataStr(new String(element1.getData()));
                parseNetPushMag(consultingMessage);
            }
        }
    }


    /**
     * 方法功能：解析自定义消息内容
     * 参数：
     * 返回值：
     */
    private static void parseNetPushMag(ConsultingMessage consultingMessage) {
        // Only data beginning with "{" is treated as a JSON object; URLs and plain text leave the
        // push map unset. Any exception during parsing is swallowed, which also leaves the map
        // unset.
        String dataStr = consultingMessage.getDataStr();
        if (dataStr != null && dataStr.startsWith("{")) {
            try {
                // A new Gson is built on each call. The String adapter lets string fields of
                // NetPushMapBean accept any JSON value. Strings pass through, numbers keep their
                // literal text (12.5 becomes "12.5"), and booleans become "true" or "false".
                // Nested arrays and objects give null.
                Gson gson = new GsonBuilder().registerTypeAdapterFactory(new JsonUtil.NullStringToEmptyAdapterFactory())
                        .registerTypeAdapter(String.class, new TypeAdapter<String>() {
                            @Override
                            public void write(JsonWriter out, String value) throws IOException {
                                if (value == null) {
                                    out.nullValue();
                                } else {
                                    out.value(value);
                                }
                            }

                            @Override
                            public String read(JsonReader in) throws IOException {
                                switch (in.peek()) {
                                    case STRING:
                                        return in.nextString();
                                    case NULL:
                                        in.nextNull();
                                        return null;
                                    case NUMBER:
                                        return String.valueOf(in.nextString());
                                    case BOOLEAN:
                                        return String.valueOf(in.nextBoolean());
                                    case BEGIN_ARRAY:
                                    case BEGIN_OBJECT:
                                        // skipValue consumes the whole nested structure, so the
                                        // reader stays positioned on the next field instead of
                                        // failing.
                                        in.skipValue();
                                        return null;
                                    default:
                                        return null;
                                }
                            }

                        }).create();
                NetPushMapBean hashMap = gson.fromJson(dataStr, NetPushMapBean.class);
                consultingMessage.setNetPushMap(hashMap);
            } catch (Exception e) {
            }
        }

    }


    /**
     * Sorts the caller's list in place, by timestamp and then by sequence number, both ascending.
     * For (timestamp, seq) pairs (100,5), (100,3), (99,1), the order becomes (99,1), (100,3),
     * (100,5). Only messages whose conversation peer starts with "ZS1_" are converted; the rest
     * are dropped from the result but stay in the sorted input.
     */
    public static List<ConsultingMessage> parseMessage(List<TIMMessage> msgs) {
        Collections.sort(msgs, new Comparator<TIMMessage>() {
            @Override
            public int compare(TIMMessage o1, TIMMessage o2) {
                if (o1.timestamp() == o2.timestamp()) {
                    return (int) (o1.getSeq() - o2.getSeq());
                } else {
                    return (int) (o1.timestamp() - o2.timestamp());
                }
            }
        });

        ArrayList<ConsultingMessage> consultingMessages = new ArrayList<>();
        for (TIMMessage msg : msgs) {
            if (msg.getConversation().getPeer().startsWith("ZS1_")) {
                consultingMessages.add(parseMessage(msg));
            }
        }
        return consultingMessages;
    }

    /**
     * Null, empty or unknown strings give -1. A known name gives its VideoChatMessageType code;
     * for example, "DOCHANGUP" gives 6.
     */
    public static int getVideoChatMsgType(String str) {
        if (StringUtil.StringisEmpty(str)) {
            return -1;
        }
        int type = -1;
        switch (str) {
            case "PAHANGUP"://: 'PAHANGUP', //患者挂断
                type = VideoChatMessageType.PAHANGUP;
                break;
            case "PAREJECT"://: 'PAREJECT', //患者拒绝
                type = VideoChatMessageType.PAREJECT;
                break;
            case "PAACCEPT"://: 'PAACCEPT', //患者接受
                type = VideoChatMessageType.PAACCEPT;
                break;
            case "PABUSY"://: 'PABUSY', //占线中
                type = VideoChatMessageType.PABUSY;
                break;
            case "NEWINQUIRY"://: 'NEWINQUIRY', //发起了问诊
                type = VideoChatMessageType.NEWINQUIRY;
                break;
            case "ENDCONSULT"://: 'ENDCONSULT', //结束视频
                type = VideoChatMessageType.ENDCONSULT;
                break;
            case "DOCHANGUP"://: 'DOCHANGUP', //医生挂断
                type = VideoChatMessageType.DOCHANGUP;
                break;
            case "PAISANSWER"://: 'PAISANSWER', //发起了视频
                type = VideoChatMessageType.PAISANSWER;
                break;
            case "DOCCANCEL"://: 'DOCCANCEL', //取消了视频
                type = VideoChatMessageType.DOCCANCEL;
                break;
            default:
                break;
        }
        return type;
    }

    /**
     * Builds the tip shown for a call event. The name is prefixed only for actions by a party;
     * PABUSY, NEWINQUIRY and ENDCONSULT use fixed text. For example, name "A" with "PAREJECT"
     * gives "A拒绝了视频". Empty or unknown input keeps the default unknown-message text.
     */
    public static String getVideoChatTipMsgText(String name, String dataSrt) {
        String msgStr = "未知音视频消息";
        if (StringUtil.StringisEmpty(dataSrt)) {
            return msgStr;
        }

        switch (dataSrt) {
            case "PAHANGUP"://: 'PAHANGUP', //患者挂断
                msgStr = name + "挂断了视频";
                break;
            case "PAREJECT"://: 'PAREJECT', //患者拒绝
                msgStr = name + "拒绝了视频";
                break;
            case "PAACCEPT"://: 'PAACCEPT', //患者接受
                msgStr = name + "接受了视频";
                break;
            case "PABUSY"://: 'PABUSY', //占线中
                msgStr = "占线中";
                break;
            case "NEWINQUIRY"://: 'NEWINQUIRY', //发起了问诊
                msgStr = "发起问诊";
                break;
            case "ENDCONSULT"://: 'ENDCONSULT', //结束视频
                msgStr = "结束问诊";
                break;
            case "DOCHANGUP"://: 'DOCHANGUP', //医生挂断
                msgStr = name + "挂断了视频";
                break;
            case "PAISANSWER"://: 'PAISANSWER', //发起了视频
                msgStr = name + "发起了视频";
                break;
            case "DOCCANCEL"://: 'DOCCANCEL', //取消了视频
                msgStr = name + "取消了视频";
                break;
        }

        return msgStr;
    }


    /**
     * Builds a single-element text message without sending it; pass the result to sendMessage.
     */
    public static TIMMessage createTextMessage(String inputText) {
        TIMMessage timMessage = new TIMMessage();

        // "TIMTextElem"
        TIMTextElem elem = new TIMTextElem();
        elem.setText(inputText);
        timMessage.addElement(elem);

        return timMessage;
    }


    /**
     * 方法功能：创建自定义消息
     * 参数：
     * 返回值：
     */
    public static TIMMessage createCustomMessage(String msgType, String msgData) {
        TIMMessage timMessage = new TIMMessage();

        NetCustomMsg netCustomMsg = new NetCustomMsg(msgType, msgData);
        // 生成json

        Gson gson = new Gson();
        String jsonBDID = gson.toJson(netCustomMsg);
        TIMCustomElem elem0 = new TIMCustomElem();
        // Encoded with the platform default charset, matching the decoding in parseTIMCustomElem.
        elem0.setData(jsonBDID.getBytes());
        timMessage.addElement(elem0);
        return timMessage;
    }


    /**
     * Every send reports to the shared SendMessageCallBackManager singleton, so no per-call
     * callback can be supplied.
     */
    public static void sendMessage(TIMConversation conversation, TIMMessage timMessage) {
        conversation.sendMessage(timMessage, SendMessageCallBackManager.getInstance());
    }


    /**
     * 方法功能：自动下载语音资源，缓存到本地
     */
    public static void autoDownLoadVoice(ConsultingMessage consultingMessage) {
        String path;
        if (consultingMessage != null && MessageType.VOICE == consultingMessage.getMessageType()) {
            path = consultingMessage.getDataStr();
            downLoadVoice(path);
            return;
        }
    }

    /**
     * 方法功能：根据资源路径下载语音
     */
    public static void downLoadVoice(String path) {
        // Downloads asynchronously and returns nothing; the outcome is only logged. The local file
        // name is the text after the last "/". The remote key is a fixed folder plus that name, so
        // the rest of the given path is ignored: "a/b/c.amr" is fetched as
        // internetHospital/chatItem/c.amr and saved as IMESSAGE_VOICE/c.amr.
        if (StringUtil.StringisEmpty(path))
            return;

        int lastIndex = path.lastIndexOf("/");
        // Rejects a path with no "/" (lastIndex -1, as in "abc") or one ending in "/" ("a/" has
        // length 2 and lastIndex 1, and 2 <= 2), since neither yields a file name.
        if (path.length() <= lastIndex + 1 || lastIndex < 0) {
            return;
        }
        String voiceFileName = path.substring(lastIndex + 1);
        if (StringUtil.StringisEmpty(voiceFileName))
            return;

        String voiceFileLocalPath = FileAccessor.IMESSAGE_VOICE + "/"
                + voiceFileName;

        String voiceLocalPath = FileAccessor.IMESSAGE_VOICE + "/";
        ALiYunTools.downLoadAliYunFile("internetHospital/chatItem/" + voiceFileName,
                voiceLocalPath, voiceFileName,
                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // The whole object is buffered in memory in 1024-byte chunks before it is
                        // written. A read error logs and returns without writing, and the stream
                        // is closed in the finally block either way.
                        InputStream inputStream = result.getObjectContent();
                        if (inputStream != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len;
                            try {
                                while ((len = inputStream.read(buffer)) != -1) {
                                    byteArrayOutputStream.write(buffer, 0, len);
                                    byteArrayOutputStream.flush();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtil.info("下载语音失败");
                                return;
                            } finally {
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                            byte[] data = byteArrayOutputStream.toByteArray();
                            // writeBytes reports whether the bytes were saved; a failure is only
                            // logged.
                            boolean isWrite = FileTools.writeBytes(voiceFileLocalPath, data);
                            if (isWrite) {
                                LogUtil.info("下载语音成功");
                            } else {
                                LogUtil.info("请求语音成功，但是保存时失败");
                            }
                        }
                    }


                    @Override
                    public void onFailure(GetObjectRequest getObjectRequest, ClientException e, ServiceException e1) {
                        // A failed request is logged only, with no retry.
                        LogUtil.info("下载语音失败");
                    }
                });


    }

    /**
     * 方法功能：根据资源路径下载语音
     */
    public static void downLoadUnRscrambleVoice(String path) {
        if (StringUtil.StringisEmpty(path))
            return;

        int lastIndex = path.lastIndexOf("/");
        if (path.length() <= lastIndex + 1 || lastIndex < 0) {
            return;
        }
        String voiceFileName = path.substring(lastIndex + 1);
        if (StringUtil.StringisEmpty(voiceFileName))
            return;

        String voiceFileLocalPath = FileAccessor.IMESSAGE_VOICE + "/"
                + voiceFileName;

        String voiceLocalPath = FileAccessor.IMESSAGE_VOICE + "/";
        ALiYunTools.downLoadAliYunFile(path,
                voiceLocalPath, voiceFileName,
                new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
                    @Override
                    public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                        // Same buffering and closing as in downLoadVoice: a read error skips the
                        // write, and the stream is closed in all cases.
                        InputStream inputStream = result.getObjectContent();
                        if (inputStream != null) {
                            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            byte[] buffer = new byte[1024];
                            int len;
                            try {
                                while ((len = inputStream.read(buffer)) != -1) {
                                    byteArrayOutputStream.write(buffer, 0, len);
                                    byteArrayOutputStream.flush();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                LogUtil.info("下载语音失败");
                                return;
                            } finally {
                                try {
                                    inputStream.close();
                                } catch (IOException ignored) {
                                }
                            }
                            byte[] data = byteArrayOutputStream.toByteArray();
                            boolean isWrite = FileTools.writeBytes(voiceFileLocalPath, data);
                            if (isWrite) {
                                LogUtil.info("下载语音成功");
                            } else {
                                LogUtil.info("请求语音成功，但是保存时失败");
                            }
                        }
                    }


                    @Override
                    public void onFailure(GetObjectRequest getObjectRequest, ClientException e, ServiceException e1) {
                        LogUtil.info("下载语音失败");
                    }
                });


    }

}
