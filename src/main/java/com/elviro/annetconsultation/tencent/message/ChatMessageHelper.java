/*
 * Converts between Tencent IM messages and the app's MessageInfo model, and fetches voice files
 * from object storage. Outgoing text and custom messages are built here, with custom payloads
 * written as a JSON type/content pair, and they are sent through the shared SendCallbackHub.
 * Incoming messages take one of two routes. Live TIMMessage objects pass through filterAndConvert,
 * toMessageInfo and fillCustomMessage, while server chat history passes through toMessageInfoList
 * and fillMessageFromBody. Both routes end by mapping the type string to a numeric code and, when
 * the content is JSON, parsing a push map. Every method is static and the class holds no state.
 */
package com.elviro.annetconsultation.tencent.message;

import com.elviro.annetconsultation.bean.NetCustomMsg;
import com.elviro.annetconsultation.bean.NetPushMapBean;
import com.elviro.annetconsultation.bean.chat.ChatBody;
import com.elviro.annetconsultation.bean.chat.ConsultChat;
import com.elviro.annetconsultation.bean.chat.ConsultChatInfo;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.FileUtils;
import com.elviro.annetconsultation.util.FileUploadHelper;
import com.elviro.annetconsultation.util2.AppPaths;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.consultation.ConsultingRoomMsgManage.MessageType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此处封装一个工具类
 * 更方便对消息的加载
 */
public class ChatMessageHelper {
    /**
     * 若为语音消息则下载对应的语音文件
     */
    public static void downloadSoundMessage(MessageInfo messageInfo) {
        // Only a message whose code equals 3 starts a download; a null message is ignored.
        if (messageInfo == null || 3 != messageInfo.getCode()) {
            return;
        }
        // For these messages the content holds the voice URL, but downloadChatVoice uses only its
        // last path segment.
        String soundPath = messageInfo.getContent();
        downloadChatVoice(soundPath);
    }


    /**
     * Serializes the type and content pair with Gson into a single custom element. getBytes uses
     * the platform default charset, which is also the charset fillCustomMessage uses when decoding
     * the bytes.
     */
    public static TIMMessage buildCustomMessage(String type, String content) {

        TIMMessage timMessage = new TIMMessage();
        NetCustomMsg customMsg = new NetCustomMsg(type, content);
        String json = new Gson().toJson(customMsg);
        TIMCustomElem customElem = new TIMCustomElem();
        customElem.setData(json.getBytes());
        timMessage.addElement(customElem);
        return timMessage;
    }


    /**
     * 构造文本消息
     */
    public static TIMMessage buildTextMessage(String text) {
        TIMMessage timMessage = new TIMMessage();
        TIMTextElem textElem = new TIMTextElem();
        textElem.setText(text);
        timMessage.addElement(textElem);
        return timMessage;
    }


    /**
     * Passes the full URL to FileUploadHelper.fetchFile and saves the file under
     * AppPaths.voiceDir, named after the URL's last path segment. It returns before the download
     * finishes, and the outcome is only logged, so callers get no success signal.
     */
    public static void downloadVoice(String voiceUrl) {
        if (CommonUtil.isBlank(voiceUrl)) {
            return;
        }
        int pos = voiceUrl.lastIndexOf("/");
        // Example: "a/b/c.amr" gives pos 3 and fileName "c.amr". For "a/b/" pos is 3 and the
        // length is 4, so 4 <= 4 returns. A URL with no slash gives pos -1 and also returns.
        if (voiceUrl.length() <= pos + 1 || pos < 0) {
            return;
        }
        String fileName = voiceUrl.substring(pos + 1);
        if (CommonUtil.isBlank(fileName)) {
            return;
        }
        final String folderPath = AppPaths.voiceDir;
        final String fileAbsPath = folderPath + "/" + fileName;


        FileUploadHelper.fetchFile(voiceUrl, folderPath + "/", fileName, new OSSCompletedCallback<com.alibaba.sdk.android.oss.model.GetObjectRequest, com.alibaba.sdk.android.oss.model.GetObjectResult>() {
            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.GetObjectRequest request, com.alibaba.sdk.android.oss.model.GetObjectResult result) {
                // The whole stream is buffered in memory before saving. A read error partway
                // through saves nothing.
                InputStream inputStream = result.getObjectContent();
                // A null content stream ends the callback without saving and without logging.
                if (inputStream != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int leng = -1;
                    try {
                        while ((leng = inputStream.read(data)) != -1) {
                            byteArrayOutputStream.write(data, 0, leng);
                            byteArrayOutputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.logMessage("下载语音失败");
                        return;
                    } finally {
                        try {
                            // Closing in finally releases the stream both after a full read and
                            // after a read error; a failure to close is ignored.
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    byte[] formatMp3 = byteArrayOutputStream.toByteArray();

                    // The saveBytes result only decides which log line is written.
                    boolean result1 = FileUtils.saveBytes(fileAbsPath, formatMp3);

                    if (result1) {
                        LogUtils.logMessage("下载语音成功");
                    } else {
                        LogUtils.logMessage("请求语音成功，但是保存时失败");
                    }
                }
            }

            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.GetObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                LogUtils.logMessage("下载语音失败");
            }
        });
    }

    /**
     * Runs the same checks and uses the same save path as downloadVoice, but it rebuilds the
     * requested key from the fixed prefix plus the file name, so the URL's host and folders are
     * dropped. Example: "x/y/abc.amr" fetches "internetHospital/chatItem/abc.amr" and saves it as
     * voiceDir + "/abc.amr".
     */
    public static void downloadChatVoice(String voiceUrl) {
        if (CommonUtil.isBlank(voiceUrl)) {
            return;
        }
        int pos = voiceUrl.lastIndexOf("/");
        if (voiceUrl.length() <= pos + 1 || pos < 0) {
            return;
        }
        String fileName = voiceUrl.substring(pos + 1);
        if (CommonUtil.isBlank(fileName)) {
            return;
        }
        final String folderPath = AppPaths.voiceDir;
        final String fileAbsPath = folderPath + "/" + fileName;


        FileUploadHelper.fetchFile("internetHospital/chatItem/" + fileName, folderPath + "/", fileName, new OSSCompletedCallback<com.alibaba.sdk.android.oss.model.GetObjectRequest, com.alibaba.sdk.android.oss.model.GetObjectResult>() {
            @Override
            public void onSuccess(com.alibaba.sdk.android.oss.model.GetObjectRequest request, com.alibaba.sdk.android.oss.model.GetObjectResult result) {
                // The stream is buffered and then saved exactly as in downloadVoice, so a read
                // error partway through saves nothing.
                InputStream inputStream = result.getObjectContent();
                if (inputStream != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int leng = -1;
                    try {
                        while ((leng = inputStream.read(data)) != -1) {
                            byteArrayOutputStream.write(data, 0, leng);
                            byteArrayOutputStream.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        LogUtils.logMessage("下载语音失败");
                        return;
                    } finally {
                        try {
                            inputStream.close();
                        } catch (IOException ignored) {
                        }
                    }
                    byte[] formatMp3 = byteArrayOutputStream.toByteArray();

                    boolean result1 = FileUtils.saveBytes(fileAbsPath, formatMp3);

                    if (result1) {
                        LogUtils.logMessage("下载语音成功");
                    } else {
                        LogUtils.logMessage("请求语音成功，但是保存时失败");
                    }
                }
            }

            @Override
            public void onFailure(com.alibaba.sdk.android.oss.model.GetObjectRequest request, com.alibaba.sdk.android.oss.ClientException clientException, ServiceException serviceException) {
                LogUtils.logMessage("下载语音失败");
            }
        });
    }


    /**
     * Maps a type string to a MessageType code. An unknown string gives -1, and so does a whole
     * JSON text passed in by the fallback paths; -1 is also MessageInfo's default code. Switching
     * on a String requires it to be non-null. Both recipe notice strings map to the same code, and
     * the last two cases return the literals 61 and 62.
     */
    private static int getMessageCode(String code) {
        switch (code) {
            default:
                return -1;
            case "COMMON_SYSTEM_GRAY_FINE_TEXT":
                return MessageType.COMMON_SYSTEM_GRAY_FINE_TEXT;
            case "IMAGE_URL":
                return MessageType.IMAGE;
            case "SOUND_URL":
                return MessageType.VOICE;
            case "VIDEO_URL":
                return MessageType.VIDEO;
            case "VIDEOCHAT":
                return MessageType.VIDEOCHAT;
            case "push_inquiry_order_pay_finish":
                return MessageType.PUSH_INQUIRY_ORDER_PAY_FINISH;
            case "push_close_inquiry":
                return MessageType.PUSH_CLOSE_INQUIRY;
            case "push_examine_report_finish_pay_unscramble":
                return MessageType.PUSH_EXAMINE_REPORT_FINISH_PAY_UNSCRAMBLE;
            case "push_assay_report_finish_pay_unscramble":
                return MessageType.PUSH_ASSAY_REPORT_FINISH_PAY_UNSCRAMBLE;
            case "push_drug_recipe_finish_pay_unscramble":
                return MessageType.PUSH_DRUG_RECIPE_FINISH_PAY_UNSCRAMBLE;
            case "push_drug_recipe_unscramble_result":
                return MessageType.PUSH_DRUG_RECIPE_UNSCRAMBLE_RESULT;
            case "push_assay_report_unscramble_result":
                return MessageType.PUSH_ASSAY_REPORT_UNSCRAMBLE_RESULT;
            case "push_examine_report_unscramble_result":
                return MessageType.PUSH_EXAMINE_REPORT_UNSCRAMBLE_RESULT;
            case "push_doctor_info":
                return MessageType.BASE_INFO_TYPE;
            case "push_prediagnosis_sheet":
                return MessageType.PUSH_PREDIAGNOSIS_SHEET;
            case "push_drug_recipe":
                return MessageType.PUSH_DRUG_RECIPE;
            case "push_onlie_make_recipe":
                return MessageType.PUSH_ONLIE_MAKE_RECIPE;
            case "push_assay_apply":
                return MessageType.PUSH_ASSAY_APPLY;
            case "push_examine_apply":
                return MessageType.PUSH_EXAMINE_APPLY;
            case "push_assay_report":
                return MessageType.PUSH_ASSAY_REPORT;
            case "push_examine_report":
                return MessageType.PUSH_EXAMINE_REPORT;
            case "FILLED_PERSONAL_DATA":
                return MessageType.FILLED_PERSONAL_DATA;
            case "TEM_MESSAGE":
                return MessageType.TEM_MESSAGE;
            case "push_appoint_record_end":
                return MessageType.PUSH_APPOINT_RECORD_END;
            case "push_appoint_record_start":
                return MessageType.PUSH_APPOINT_RECORD_START;
            case "push_appoint_record_nurse_depart":
                return MessageType.PUSH_APPOINT_RECORD_NURSE_DEPART;
            case "push_appoint_nurse_pay_finish":
                return MessageType.PUSH_APPOINT_NURSE_PAY_FINISH;
            case "push_pay_unscramble":
                return MessageType.PUSH_PAY_UNSCRAMBLE;
            case "electron_recipe_system_notice_msg":
                return MessageType.ELECTRON_RECIPE_SYSTEM_NOTICE_MSG;
            case "comm_recipe_system_notice_msg":
                return MessageType.ELECTRON_RECIPE_SYSTEM_NOTICE_MSG;
            case "push_room_recipe_drug":
                return MessageType.PUSH_ROOM_RECIPE_DRUG;
            case "push_room_electron_recipe_drug":
                return MessageType.PUSH_ROOM_ELECTRON_RECIPE_DRUG;
            case "push_room_electron_recipe_drug_audit_no_pass":
                return MessageType.PUSH_ROOM_ELECTRON_RECIPE_DRUG_AUDIT_NO_PASS;
            case "push_room_patient_disease_detail":
                return MessageType.PUSH_ROOM_PATIENT_DISEASE_DETAIL;
            case "PHYSICAL_REPORT":
                return MessageType.PHYSICAL_REPORT;
            case "PUSH_SZYK_VIDEO":
                return MessageType.PUSH_SZYK_VIDEO;
            case "examType":
                return MessageType.EXAM_TYPE;
            case "PUSH_SZYK_EXAM_REPORT":
                return 61;
            case "PUSH_SZYK_LIS_REPORT":
                return 62;
        }
    }

    /**
     * Maps a call-signal text to a fixed code from 0 to 10; blank or unknown text gives -1. The
     * numbers do not follow the case order: ENDCONSULT is 5 and DOCHANGUP is 6.
     */
    public static int getCallCode(String content) {
        if (CommonUtil.isBlank(content)) {
            return -1;
        }
        switch (content) {
            default:
                return -1;

            case "PAHANGUP":
                return 0;
            case "PAREJECT":
                return 1;
            case "PAACCEPT":
                return 2;
            case "PABUSY":
                return 3;
            case "NEWINQUIRY":
                return 4;
            case "ENDCONSULT":
                return 5;
            case "DOCHANGUP":
                return 6;
            case "PAISANSWER":
                return 7;
            case "PAISANSWER_VIDEO":
                return 8;
            case "PAISANSWER_AUDIO":
                return 9;
            case "DOCCANCEL":
                return 10;
        }
    }

    /**
     * Most texts are prefixed with the given name. PABUSY, NEWINQUIRY and ENDCONSULT ignore it,
     * and PAHANGUP and DOCHANGUP produce the same text. Blank or unknown content gives the fixed
     * unknown-call text.
     */
    public static String getCallText(String name, String content) {
        if (CommonUtil.isBlank(content)) {
            return "未知音视频消息";
        }
        switch (content) {
            default:
                return "未知音视频消息";

            case "PAHANGUP":
                return name + "挂断了通话";
            case "PAREJECT":
                return name + "拒绝了通话";
            case "PAACCEPT":
                return name + "接受了通话";
            case "PABUSY":
                return "占线中";
            case "NEWINQUIRY":
                return "发起问诊";
            case "DOCHANGUP":
                return name + "挂断了通话";
            case "PAISANSWER":
                return name + "发起了通话";
            case "PAISANSWER_VIDEO":
                return name + "发起了视频通话";
            case "PAISANSWER_AUDIO":
                return name + "发起了语音通话";
            case "DOCCANCEL":
                return name + "取消了通话";
            case "ENDCONSULT":
                return "结束问诊";
        }
    }

    /**
     * Fills a history message from its bodies; the caller checks that at least one body exists.
     * The first body's data is either a JSON custom message or a bare type string, and in the bare
     * case the second body carries the content.
     */
    private static void fillMessageFromBody(MessageInfo messageInfo, List<ChatBody> chatBodies) {
        NetCustomMsg customMsg = null;
        String firstData = chatBodies.get(0).getChatData();
        // Gray notice payloads are read by hand: the type is fixed and the text comes from the
        // nested "content" object. If the JSON fails to parse, customMsg stays null, and the
        // fallback below uses the whole JSON as the type, which yields code -1.
        if (firstData.contains("COMMON_SYSTEM_GRAY_FINE_TEXT")) {
            try {
                JSONObject jsonObject = new JSONObject(firstData);
                final String text = jsonObject.optJSONObject("content").optString("text");
                customMsg = new NetCustomMsg("COMMON_SYSTEM_GRAY_FINE_TEXT", text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // When fromJson returns null, the fallback branch below is taken.
            customMsg = JsonUtils.fromJson(firstData, NetCustomMsg.class);
        }

        if (customMsg != null) {
            String msgType = customMsg.getType();
            messageInfo.setType(msgType);
            messageInfo.setCode(getMessageCode(msgType));
            String data = customMsg.getContent();
            // Blank content leaves content null and pushMap unset.
            if (!CommonUtil.isBlank(data)) {
                messageInfo.setContent(data);
                parsePushMap(messageInfo);
            }
        } else {
            // Example: a first body of "PUSH_SZYK_LIS_REPORT" gives code 62, and the content comes
            // from the second body when one exists.
            messageInfo.setCode(getMessageCode(firstData));
            if (chatBodies.size() > 1) {
                ChatBody body = chatBodies.get(1);
                if (body != null) {
                    messageInfo.setContent(body.getChatData());
                }
            }
            messageInfo.setType(firstData);
            parsePushMap(messageInfo);
        }
    }

    /**
     * Only the first element decides the kind. A message with no elements is returned with code -1
     * and null content, keeping whatever the constructor copied.
     */
    public static MessageInfo toMessageInfo(TIMMessage timMessage) {
        MessageInfo message = new MessageInfo(timMessage);
        if (timMessage.getElementCount() <= 0) {
            return message;
        }

        TIMElem elem = timMessage.getElement(0);
        TIMElemType type = elem.getType();
        switch (type) {
            case Text:
                message.setCode(MessageType.TEXT);
                message.setContent(((TIMTextElem) elem).getText());
                break;
            case Custom:
                fillCustomMessage(timMessage, message);
                break;
            default:
                // Any other element type is marked INVALID_TYPE and gets no content.
                message.setCode(MessageType.INVALID_TYPE);
                break;
        }
        return message;
    }


    /**
     * A null list returns null and an empty list returns an empty list. Each entry yields one
     * MessageInfo even when its body is empty, in which case code stays -1. The no-arg constructor
     * leaves message null and conversationType as Group.
     */
    public static ArrayList<MessageInfo> toMessageInfoList(List<ConsultChatInfo> consultChatInfoArrayList) {
        if (consultChatInfoArrayList == null) {
            return null;
        }
        final ArrayList<MessageInfo> list = new ArrayList<>();
        for (ConsultChatInfo consultChatInfo : consultChatInfoArrayList) {
            final MessageInfo message = new MessageInfo();
            ConsultChat chatMessage = consultChatInfo.getChat();
            // chatSeq and fromAccount must be non-null here; the seq is narrowed to int before it
            // is stored as long.
            message.setSeq(chatMessage.getChatSeq().intValue());
            message.setSender(chatMessage.getFromAccount());
            // 注意：需要对时间戳转为毫秒
            Long chatTime = chatMessage.getChatTime();
            if (chatTime == null) {
                chatTime = 0L;
            }
            // chatTime is in seconds and a missing time counts as 0. Example: 1600 s becomes
            // 1,600,000 ms.
            message.setTimestamp(chatTime * 1000);
            // Self is decided by comparing the sender with the current session account.
            message.setSelf(chatMessage.getFromAccount().equals(UserSession.getAccount()));
            message.setPeer(chatMessage.getGroupId());
            final List<ChatBody> bodyList = consultChatInfo.getBody();
            if (bodyList != null && bodyList.size() > 0) {
                final ChatBody chatBody = bodyList.get(0);
                if (chatBody != null) {
                    String clientType = chatBody.getChatType();
                    // Only the first body's chatType chooses the branch; any other type leaves
                    // code -1 and content null.
                    if ("TIMTextElem".equals(clientType)) {
                        message.setCode(MessageType.TEXT);
                        message.setContent(chatBody.getChatText());
                    } else if ("TIMCustomElem".equals(clientType)) {
                        fillMessageFromBody(message, bodyList);
                    }
                }
            }
            list.add(message);

        }
        return list;

    }

    /**
     * 排序、过滤以及转换
     */
    public static List<MessageInfo> filterAndConvert(List<TIMMessage> messages) {

        // 1.排序
        Collections.sort(messages, (msg1, msg2) -> {
            // Messages in the same second are ordered by seq, so they keep their send order.
            if (msg1.timestamp() == msg2.timestamp()) {
                return (int) (msg1.getSeq() - msg2.getSeq());
            }
            return (int) (msg1.timestamp() - msg2.timestamp());
        });

        // 2.过滤以及转换
        ArrayList<MessageInfo> list = new ArrayList<>();
        for (TIMMessage message : messages) {
            final String peerId = message.getConversation().getPeer();
            // 目前只显示以“ZS1_”开头的会话消息
            if (peerId.startsWith("ZS1_")) {
                MessageInfo info = toMessageInfo(message);
                list.add(info);
            }
        }

        return list;
    }

    /**
     * Parses only when content starts with "{"; otherwise pushMap is left as it was. Any exception
     * is swallowed, which also leaves pushMap unchanged.
     */
    private static void parsePushMap(MessageInfo messageInfo) {
        String jsonString = messageInfo.getContent();
        try {
            if (jsonString == null || !jsonString.startsWith("{")) {
                return;
            }
            // A new Gson is built on every call. Its String adapter accepts any JSON kind: objects
            // and arrays are skipped and read as null, numbers keep their text, and booleans
            // become "true" or "false". Example: {"a":12,"b":true,"c":[1]} gives "12", "true" and
            // null for String fields.
            NetPushMapBean bean = new GsonBuilder().registerTypeAdapterFactory(new JsonUtils.GsonNullSafeFactory<>()).registerTypeAdapter(String.class, new TypeAdapter<String>() {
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
                    JsonToken token = in.peek();
                    switch (token) {

                        case BEGIN_ARRAY:
                        case BEGIN_OBJECT:
                            in.skipValue();
                            return null;
                        case STRING:
                            return in.nextString();

                        case NULL:
                            in.nextNull();
                            return null;
                        case NUMBER:
                            // nextString on a number returns its literal text, so "1.50" stays
                            // "1.50".
                            return String.valueOf(in.nextString());

                        case BOOLEAN:
                            return String.valueOf(in.nextBoolean());

                        default:
                            return null;
                    }

                }
            }).create().fromJson(jsonString, NetPushMapBean.class);
            messageInfo.setPushMap(bean);
        } catch (Exception ignored) {

        }
    }


    /**
     * This is the live-message counterpart of fillMessageFromBody; the caller has already checked
     * that the first element is custom. The fallback uses the raw element data as the type.
     */
    private static void fillCustomMessage(TIMMessage timMessage, MessageInfo messageInfo) {
        TIMCustomElem customElem = (TIMCustomElem) timMessage.getElement(0);
        final String elemDataContent = new String(customElem.getData());
        NetCustomMsg customMsg = JsonUtils.fromJson(elemDataContent, NetCustomMsg.class);
        if (customMsg != null) {
            String msgType = customMsg.getType();
            messageInfo.setType(msgType);
            messageInfo.setCode(getMessageCode(msgType));
            String data = customMsg.getContent();
            if (!CommonUtil.isBlank(data)) {
                messageInfo.setContent(data);
                parsePushMap(messageInfo);
            }
        } else {
            messageInfo.setType(elemDataContent);
            messageInfo.setCode(getMessageCode(elemDataContent));
            // The second element is cast to a custom element, and its data becomes the content and
            // the source of the push map.
            if (timMessage.getElementCount() > 1) {
                TIMCustomElem customElem2 = (TIMCustomElem) timMessage.getElement(1);
                messageInfo.setContent(new String(customElem2.getData()));
                parsePushMap(messageInfo);
            }
        }
    }


    /**
     * The result of every send goes to the SendCallbackHub singleton, which forwards it to each
     * registered callback.
     */
    public static void sendMessage(TIMConversation conversation, TIMMessage message) {

        conversation.sendMessage(message, SendCallbackHub.getInstance());
    }


}
