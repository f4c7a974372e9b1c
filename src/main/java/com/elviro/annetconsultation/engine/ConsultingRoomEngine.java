/*
 * Wraps the consulting-room, inquiry, reply, favourite, label and questionnaire HTTP endpoints as
 * static methods. Each method builds a URL or a parameter map, hands it to VolleyHelper as a GET
 * or POST, and turns the JSON reply into a callback. Most replies are judged by a numeric "code"
 * field, where 0 means success; the "data" field is then converted into beans through JsonUtil,
 * while other codes and transport errors take the failure path. Two callback styles are used:
 * ResponseCallBack passes a single message, and ValueCallBack's onError passes a code and a
 * message, with -1 marking a local parse or network failure. No request state is kept between
 * calls, and addNewest is the only method that takes no callback and only logs its outcome.
 */
package com.elviro.annetconsultation.engine;

import com.elviro.annetconsultation.bean.ConsultingMemberImInfo;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.FormMsg;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.Interface.PageBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.Label;
import com.elviro.annetconsultation.bean.Questionnaire;
import com.elviro.annetconsultation.bean.chat.CommonMessage;
import com.elviro.annetconsultation.bean.nethospitaluser.Patient;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientNet;
import com.elviro.annetconsultation.bean.netpatientdata.UnscrambleDetail;
import com.elviro.annetconsultation.network.VolleyHelper;
import com.elviro.annetconsultation.tencent.consultation.ConsultingMessage;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.annetconsultation.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields besides its own eager singleton, and every method is static, so calls do not need
 * to go through getInstance.
 */
public class ConsultingRoomEngine {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    static ConsultingRoomEngine instance = new ConsultingRoomEngine();

    public static ConsultingRoomEngine getInstance() {
        return instance;
    }

    /**
     * Private, so the instance above is the only one that can exist.
     */
    private ConsultingRoomEngine() {

    }


    /**
     * Fetches one room's details by appending the room number to the path. Success is decided by
     * whether JsonUtil yields a non-null data bean, not by a code field, and a missing bean
     * produces a fixed failure message.
     */
    public static void getConsultingRoomDetails(String consultingRoomNo, ResponseCallBack callBack) {
        String url = "https://hospital.example/v2/consultingRoom/details/" + consultingRoomNo;

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            InternetHospitalResponse<ConsultingRoomBean> responseData = JsonUtil.jsonToConsultingRoomBean(response);
            ConsultingRoomBean consultingRoomBean = responseData.getData();

            if (consultingRoomBean != null) {
                if (callBack != null) {
                    callBack.successCallBack(consultingRoomBean);
                }
            } else {
                if (callBack != null) {
                    callBack.failCallBack("获取诊室详情失败");
                }
            }
        }, error -> {

            // Transport errors are logged and reach the caller only as a generic network-error
            // text; the Volley error object itself is not passed on.
            LogUtil.info(error);
            if (callBack != null) {
                callBack.failCallBack("网络错误");
            }
        });
    }


    /**
     * Loads the IM member list of a room. optInt without a default gives 0 when "code" is absent
     * or not numeric, so such a reply takes the success branch and then depends on data.members
     * being present.
     */
    public static void getConsultingRoomMember(String consultingRoomNo, ResponseCallBack callBack) {
        String url = "https://hospital.example/v2/consultingRoom/getConsultingRoomMember/" + consultingRoomNo;

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code");
            if (code == 0) {
                try {
                    // getJSONObject and getJSONArray throw JSONException when data or members is
                    // missing or has the wrong type, and the catch turns that into a parse-failure
                    // message; for example {"code":0,"data":{}} ends up there.
                    JSONObject jsonObject = response.getJSONObject("data");
                    JSONArray array = jsonObject.getJSONArray("members");
                    // The members array is turned back into JSON text for JsonUtil, and the array
                    // class argument tells it which bean type to build.
                    List<ConsultingMemberImInfo> consultingMemberImInfos = JsonUtil.jsons2Beans(array.toString(), ConsultingMemberImInfo[].class);
                    if (callBack != null) {
                        callBack.successCallBack(consultingMemberImInfos);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.failCallBack("解析数据失败");
                    }
                }
            } else {
                // optString returns an empty string when "error" is absent, so the caller can
                // receive an empty failure message.
                String error = response.optString("error");
                if (callBack != null) {
                    callBack.failCallBack(error);
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (callBack != null) {
                callBack.failCallBack("网络错误");
            }
        });
    }

    /**
     * 关闭问诊
     *
     * @param inquiryNo 问诊单号
     */
    public static void closeInquiry(String inquiryNo, ResponseCallBack callBack) {
        // Closes the inquiry from the doctor side, with the inquiry number embedded in the path
        // ahead of the fixed "doctor" segment.
        String url = "https://hospital.example/v2/inquiry/closeInquiry/" + inquiryNo + "/doctor";
        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code");
            if (code == 0) {
                if (callBack != null) {
                    // Success and every failure path pass an empty string, so callers can tell the
                    // outcomes apart only by which callback runs.
                    callBack.successCallBack("");
                }
            } else {
                if (callBack != null) {
                    callBack.failCallBack("");
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (callBack != null) {
                callBack.failCallBack("");
            }
        });
    }


    /**
     * Fetches an unscramble detail addressed by three path segments, in the order itemNo,
     * itemType, detailId. Server failures keep the server's code, while parse and transport
     * failures are reported as -1.
     */
    public static void getUnscrambleDetail(String itemNo, String itemType, String detailId, ValueCallBack<UnscrambleDetail> callBack) {
        String url = "https://hospital.example/v2/unscramble/get/" + itemNo + "/" + itemType + "/" + detailId;

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code");
            if (code == 0) {
                try {
                    JSONObject contentJson = response.getJSONObject("data");
                    UnscrambleDetail unscrambleDetail = JsonUtil.json2Bean(contentJson.toString(), UnscrambleDetail.class);
                    if (callBack != null) {
                        callBack.onSuccess(unscrambleDetail);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.onError(-1, "解析数据失败");
                    }
                }
            } else {
                String error = response.optString("error");
                if (callBack != null) {
                    callBack.onError(code, error);
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (callBack != null) {
                // Passes the Volley error's own message instead of a fixed text;
                // Throwable.getMessage can return null, so onError may receive a null message.
                callBack.onError(-1, error.getMessage());
            }
        });
    }


    /**
     * Posts a "newest message" record for the room, but only for VIDEOCHAT messages whose data
     * string is PAISANSWER, DOCHANGUP or DOCCANCEL; every other message returns before any request
     * is built.
     */
    public static void addNewest(ConsultingRoomBean mConsultingRoomBean,
                                 ConsultingMessage msg) {
        // The constant is placed first in each equals call, so a null type or data string simply
        // fails the test. For example, type VIDEOCHAT with data DOCCANCEL passes both checks,
        // while type VIDEOCHAT with any other data, or any other type, returns here.
        if (!"VIDEOCHAT".equals(msg.getTypeStr())) {
            return;
        }
        if (!("PAISANSWER".equals(msg.getDataStr()) || "DOCHANGUP".equals(msg.getDataStr())
                || "DOCCANCEL".equals(msg.getDataStr()))) {
            return;
        }
        // getConsultingRoom is dereferenced without a check, so the bean must already hold a room
        // when this runs.
        ConsultingRoom consultingRoom = mConsultingRoomBean.getConsultingRoom();
        String doctorId = consultingRoom.getDoctorId();
        String patientId = consultingRoom.getPatientId();
        String groupId = consultingRoom.getGroupId();
        String itemNo;
        // The item number comes from the current inquiry when the bean has one, and otherwise
        // falls back to the room's last inquiry number. Either way it is sent with itemType fixed
        // to "inquiry".
        if (mConsultingRoomBean.getInquiryBO() != null
                && mConsultingRoomBean.getInquiryBO().getInquiry() != null) {
            itemNo = mConsultingRoomBean.getInquiryBO().getInquiry().getInquiryNo();
        } else {
            itemNo = consultingRoom.getLastInquiryNo();
        }
        // The message's sequence number is sent as chatSeq, while chatType and isRead are fixed at
        // 1 and 0 on every call.
        long chatSeq = msg.getChatSeq();
        String url = "https://hospital.example/consult/chat/newest/add";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("patientId", patientId);
        hashMap.put("groupId", groupId);
        hashMap.put("itemNo", itemNo);
        hashMap.put("itemType", "inquiry");
        hashMap.put("chatSeq", chatSeq);
        hashMap.put("chatType", 1);
        hashMap.put("isRead", 0);
        // The outcome is only written to the log; nothing is reported back to whoever triggered
        // the message handling.
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            LogUtil.info("增加或更新患者收到最新IM群消息" + response.toString());
        }, error -> {
            LogUtil.info("增加或更新患者收到最新IM群消息失败");
        }, hashMap);
    }


    /**
     * 收藏拜访患者
     *
     * @param doctorId   //医生
     * @param patientId  //患者id
     * @param cardId     //患者卡id
     * @param myCallBack //收藏回调
     */
    public static void collectPatient(String doctorId, String patientId, String cardId,
                                      boolean isFavorite, ValueCallBack<Object> myCallBack) {
        // Sets or clears the favourite flag through one endpoint: isFavorite true sends collect 1
        // and false sends 0. Because optInt defaults to -1 here, a reply without a numeric code
        // counts as a failure.
        String url = "https://hospital.example/doctor/collect";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("patientId", patientId);
        hashMap.put("cardId", cardId);
        hashMap.put("collect", isFavorite ? 1 : 0);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                if (myCallBack != null) {
                    // Success carries no value, so the ValueCallBack<Object> receives null.
                    myCallBack.onSuccess(null);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 是否收藏拜访患者
     *
     * @param doctorId
     * @param cardId
     * @param myCallBack
     */
    public static void isCollectPatient(String doctorId, Long cardId,
                                        ValueCallBack<Boolean> myCallBack) {
        // Only doctorId and cardId are sent. The card id is a Long here, while collectPatient
        // takes it as a String.
        String url = "https://hospital.example/doctor/isCollectPatient";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("cardId", cardId);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                // data 1 maps to true. A 0, any other number, or a missing field (defaulted to -1)
                // maps to false, so a missing value reads as not collected.
                int data = response.optInt("data", -1);
                if (myCallBack != null) {
                    myCallBack.onSuccess(data == 1);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 收藏患者列表
     *
     * @param doctorId
     * @param page       //页码
     * @param rows       //页面行数
     * @param myCallBack
     */
    public static void getCollectList(String doctorId, int page, int rows,
                                      ValueCallBack<List<Patient>> myCallBack) {
        // Pages through the doctor's favourite patients. page and rows are forwarded unchanged as
        // "number" and "size", so the page indexing is whatever the server uses.
        String url = "https://hospital.example/doctor/collectList";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("number", page);
        hashMap.put("size", rows);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                try {
                    // "data" must be a bare JSON array here; an object in its place throws and is
                    // reported as a parse error. Catching Exception also covers failures raised
                    // while JsonUtil converts the array.
                    JSONArray content = response.getJSONArray("data");
                    List<Patient> objects = JsonUtil.jsons2Beans(content.toString(), Patient[].class);
                    if (myCallBack != null) {
                        myCallBack.onSuccess(objects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                }
            } else {
                // A non-zero code is reported with the fixed parse-error text rather than the
                // server's error field, although the real code is kept.
                if (myCallBack != null) {
                    myCallBack.onError(code, "解析错误");
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 咨询患者列表
     *
     * @param doctorId
     * @param payed
     * @param startTime
     * @param endTime
     * @param page
     * @param rows
     * @param myCallBack
     */
    public static void getPatientCardList(String doctorId, Boolean payed, String startTime, String endTime, int page, int rows, ValueCallBack<List<Patient>> myCallBack) {
        // Lists consulting patients filtered by payment state and by a time window passed through
        // as strings. payed is a boxed Boolean, so a null value goes into the map as null.
        String url = "https://hospital.example/v2/consultingRoom/roomInquiry/patientCardList";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("payed", payed);
        hashMap.put("startTime", startTime);
        hashMap.put("endTime", endTime);
        hashMap.put("number", page);
        hashMap.put("size", rows);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                try {
                    // The list sits one level deeper than in getCollectList, in data.content, the
                    // shape of a paged result.
                    JSONObject data = response.getJSONObject("data");
                    JSONArray content = data.getJSONArray("content");
                    List<Patient> objects = JsonUtil.jsons2Beans(content.toString(), Patient[].class);
                    if (myCallBack != null) {
                        myCallBack.onSuccess(objects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, "解析错误");
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 常用回复列表
     *
     * @param doctorId
     * @param page
     * @param rows
     * @param myCallBack
     */
    public static void getReplyPage(String doctorId, int page, int rows, ValueCallBack<List<CommonMessage>> myCallBack) {
        // Fetches one page of the doctor's common replies, read from "data" as a bare array.
        String url = "https://hospital.example/doctor/getReplyPage";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("number", page);
        hashMap.put("size", rows);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                JSONArray data = null;
                try {
                    data = response.getJSONArray("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                    // Returning here keeps the null data away from the conversion below, and it
                    // also skips the response logging at the end of the lambda.
                    return;
                }
                List<CommonMessage> objects = JsonUtil.jsons2Beans(data.toString(), CommonMessage[].class);
                if (myCallBack != null) {
                    myCallBack.onSuccess(objects);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 新增常用回复
     *
     * @param doctorId
     * @param content
     * @param myCallBack
     */
    public static void addReply(String doctorId, String content, ValueCallBack<Boolean> myCallBack) {
        // Creates a reply. onSuccess receives true only when data equals 1, so a code-0 reply with
        // any other data reaches onSuccess(false) rather than onError.
        String url = "https://hospital.example/doctor/addReply";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("content", content);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                int data = response.optInt("data", -1);
                if (myCallBack != null) {
                    myCallBack.onSuccess(data == 1);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 修改常用回复
     *
     * @param id
     * @param content
     * @param myCallBack
     */
    public static void updateReply(int id, String content, ValueCallBack<Boolean> myCallBack) {
        // Same contract as addReply, but the reply is addressed by its numeric id.
        String url = "https://hospital.example/doctor/updateReply";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("content", content);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                int data = response.optInt("data", -1);
                if (myCallBack != null) {
                    myCallBack.onSuccess(data == 1);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 删除
     * @param id
     * @param myCallBack
     */
    public static void delReplys(int[] id, ValueCallBack<Boolean> myCallBack) {
        // Deletes every reply whose id is in the array in a single request, under the key
        // replyIds; the data == 1 test below follows addReply.
        String url = "https://hospital.example/doctor/delReplys";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("replyIds", id);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                int data = response.optInt("data", -1);
                if (myCallBack != null) {
                    myCallBack.onSuccess(data == 1);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 获取附加参数路径
     *
     * @param path          路径
     * @param roomId        房间id
     * @param doctorId      医生id
     * @param timestamp     时间戳
     * @param inquiryNo     问诊单号
     * @param myCallBack
     */
    public static void getpathLink(String path, String roomId, String doctorId, String timestamp, String inquiryNo,
                                   ValueCallBack<String> myCallBack) {
        // Asks the server to append common parameters to a path, with client always "1". timestamp
        // and inquiryNo are left out of the map when StringUtil reports them empty. For example,
        // an empty timestamp and an inquiryNo of "Q1" send only path, consultingRoomNo, client,
        // doctorId and inquiryNo.
        String url = "https://hospital.example/v2/pathLink/jointCommonParam";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("path", path);
        hashMap.put("consultingRoomNo", roomId);
        hashMap.put("client", "1");
        hashMap.put("doctorId", doctorId);
        if (!StringUtil.StringisEmpty(timestamp)) {
            hashMap.put("timestamp", timestamp);
        }
        if (!StringUtil.StringisEmpty(inquiryNo)) {
            hashMap.put("inquiryNo", inquiryNo);
        }
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // optString returns an empty string when path is missing, and the check below
                    // treats that as a failure, so onSuccess only ever receives a non-empty URL.
                    String pathUrl = data.optString("path");
                    if (myCallBack != null && !StringUtil.StringisEmpty(pathUrl)) {
                        myCallBack.onSuccess(pathUrl);
                    } else if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 获取流程单
     *
     * @param mConsultingRoomBean 诊室信息
     * @param myCallBack
     */
    public static void getPathLink(ConsultingRoomBean mConsultingRoomBean, ValueCallBack<List<FormMsg>> myCallBack) {
        // A null bean returns at once without calling the callback. The doctor info, patient info,
        // patient card and room are dereferenced directly, so all four must be set.
        if (mConsultingRoomBean == null) {
            return;
        }

        String orgCode = mConsultingRoomBean.getDoctorInfo().getOrgCode();
        String patientId = mConsultingRoomBean.getPatientInfo().getPatientId();
        mConsultingRoomBean.getDoctorInfo().getDoctorId();
        String patientCardNo = mConsultingRoomBean.getPatientCard().getPatientCardNo();
        String consultingRoomNo = mConsultingRoomBean.getConsultingRoom().getConsultingRoomNo();

        String url = "https://hospital.example/v2/pathLink/pathLinkPage";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orgCode", orgCode);
        hashMap.put("patientId", patientId);
        hashMap.put("patientCardNo", patientCardNo);
        hashMap.put("consultingRoomNo", consultingRoomNo);
        // One request asks for page 0 with up to 100 entries, and no further pages are fetched.
        hashMap.put("number", 0);
        hashMap.put("size", 100);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // optString returns the content array as JSON text, which JsonUtil then parses
                    // into FormMsg beans.
                    String content = data.optString("content");
                    if (content != null) {
                        List<FormMsg> formMsgs = JsonUtil.jsons2Beans(content, FormMsg[].class);
                        myCallBack.onSuccess(formMsgs);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }


    /**
     * 获取问卷列表
     *
     * @param mConsultingRoomBean  诊室信息
     * @param myCallBack
     */
    public static void getQuestionnaireList(ConsultingRoomBean mConsultingRoomBean, ValueCallBack<List<Questionnaire>> myCallBack) {
        // Only the organisation code is sent. As in getPathLink, a null bean ends the call without
        // any callback.
        if (mConsultingRoomBean == null) {
            return;
        }

        String orgCode = mConsultingRoomBean.getDoctorInfo().getOrgCode();

        String url = "https://hospital.example/thirdparty/deepaint/questionnaire/getQuestionnaireList";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("orgCode", orgCode);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                // data is read as a string, and onSuccess runs only when that string is non-empty,
                // so a code-0 reply with no data field produces neither success nor error.
                String data = response.optString("data");
                List<Questionnaire> questionnaires = JsonUtil.jsons2Beans(data, Questionnaire[].class);
                if (data != null && data.length() != 0) {
                    myCallBack.onSuccess(questionnaires);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }


    /**
     * Sends the questionnaire to the room as a real-time text template message, using its template
     * name as the title and its template URL as url. A null questionnaire returns without any
     * callback.
     */
    public static void sendRealTimeTextTemMessage(Questionnaire questionnaire, String consultingRoomNo, ValueCallBack myCallBack) {
        if (questionnaire == null) {
            return;
        }


        String url = "https://hospital.example/v2/temMessageSend/sendRealTimeTextTemMessage";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("consultingRoomNo", consultingRoomNo);
        hashMap.put("title", questionnaire.getTemplate_name());
        hashMap.put("url", questionnaire.getTemplate_url());

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                myCallBack.onSuccess(true);
                // The success toast is shown after the callback has run. Failures show no toast
                // and are left to the callback.
                ToastUtil.showMessage("发送成功");
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }



    /**
     * Creates a contact label for the doctor. Only the reply's code is examined, and its data is
     * ignored.
     */
    public static void addLabel(String doctorId, String name, ValueCallBack<Boolean> myCallBack) {
        String url = "https://hospital.example/v2/contacts/label/addLabel";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("name", name);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                if (myCallBack != null) {
                    myCallBack.onSuccess(true);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 修改分组名称
     *
     * @param id
     * @param name
     * @param myCallBack
     */
    public static void aeditLabel(String id, String name, ValueCallBack<Boolean> myCallBack) {
        // Renames a label by id, with the same code-only handling as addLabel.
        String url = "https://hospital.example/v2/contacts/label/updateLabel";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", id);
        hashMap.put("name", name);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                if (myCallBack != null) {
                    myCallBack.onSuccess(true);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 删除分组名称
     *
     * @param id
     * @param myCallBack
     */
    public static void deleteLabel(String id, ValueCallBack<Boolean> myCallBack) {
        // Deletion is a GET with the id in the path, so no body is sent.
        String url = "https://hospital.example/v2/contacts/label/deleteLabel/" + id;

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                if (myCallBack != null) {
                    myCallBack.onSuccess(true);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        });
    }

    /**
     * 分组中移除患者
     *
     * @param mLabId
     * @param myCallBack
     */
    public static void deleteLabelPatient(String mLabId, Long[] ids,ValueCallBack<Boolean> myCallBack){
        // Removes the given contact-patient ids from one label in a single POST.
        String url = "https://hospital.example/v2/contacts/label/deleteLabelPatient";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("labelId", mLabId);
        hashMap.put("contactsPatientIds", ids);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                if (myCallBack != null) {
                    myCallBack.onSuccess(true);
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }

    /**
     * 分组列表
     *
     * @param doctorId
     * @param myCallBack
     */
    public static void getLabelList(String doctorId, ValueCallBack<List<Label>> myCallBack) {
        // A null or empty list goes to onError with -1 and an empty message, so a doctor with no
        // labels is reported the same way as a failed reply.
        String url = "https://hospital.example/v2/contacts/label/getLabels/" + doctorId;

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                List<Label> labels = JsonUtil.jsons2Beans(response.optString("data"), Label[].class);
                if (labels != null && labels.size() > 0) {
                    myCallBack.onSuccess(labels);
                } else {
                    myCallBack.onError(-1, "");
                }

            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, response.optString("error"));
                }
            }
            LogUtil.info(response.toString());
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        });
    }

    /**
     * 分组患者
     *
     * @param labelId
     * @param myCallBack
     */
    public static void getLabelPatients(String labelId, ValueCallBack<List<PatientNet>> myCallBack) {
        // Lists the patients in one label. As in getCollectList, data must be a bare array, and a
        // non-zero code is reported with the parse-error text.
        String url = "https://hospital.example/v2/contacts/label/getLabelPatients/" + labelId;

        VolleyHelper.getInstance().getRequestByGET(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                try {
                    JSONArray content = response.getJSONArray("data");
                    List<PatientNet> objects = JsonUtil.jsons2Beans(content.toString(), PatientNet[].class);
                    if (myCallBack != null) {
                        myCallBack.onSuccess(objects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, "解析错误");
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        });
    }

    /**
     * 新增患者时关键字搜索
     *
     * @param key        关键字
     * @param myCallBack
     */
    public static void searchLabelPatients(String doctorId, String key, ValueCallBack<List<PatientNet>> myCallBack) {
        // Searches the doctor's contacts by keyword. Paging is sent as a nested page object with
        // number 0 and size 50, not as the flat number/size fields used elsewhere, so it requests
        // only the first 50 matches.
        String url = "https://hospital.example/v2/contacts/patient/searchPage";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);
        hashMap.put("keyword", key);
        HashMap<String, Object> page = new HashMap<>();
        page.put("number", 0);
        page.put("size", 50);
        hashMap.put("page", page);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                try {
                    // The matches sit in data.content, the paged shape also read by
                    // getPatientCardList.
                    JSONObject data = response.getJSONObject("data");
                    JSONArray content = data.getJSONArray("content");
                    List<PatientNet> objects = JsonUtil.jsons2Beans(content.toString(), PatientNet[].class);
                    if (myCallBack != null) {
                        myCallBack.onSuccess(objects);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (myCallBack != null) {
                        myCallBack.onError(code, "解析错误");
                    }
                }
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, "解析错误");
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }


    /**
     * 关键字搜索患者
     */
    public static void searchPatients(String doctorId, String key, ValueCallBack<List<ConsultingRoomBean>> myCallBack) {
        // Searches paid consulting rooms whose patient card name matches the key, requesting the
        // first page of 20.
        String url = "https://hospital.example/v2/consultingRoom/getPage";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("doctorId", doctorId);

        //设置查询的诊室类型
        ArrayList<Integer> roomTypes = new ArrayList<>();
        // The room type codes are sent as a list, so changing this set changes which rooms the
        // search covers.
        roomTypes.add(0);
        roomTypes.add(1);
        roomTypes.add(3);
        roomTypes.add(4);
        roomTypes.add(99);

        hashMap.put("patientCardName", key);
        hashMap.put("roomTypes", roomTypes);
        hashMap.put("number", 0);
        hashMap.put("size", 20);
        hashMap.put("payed", true);
        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            // JsonUtil builds the typed page wrapper from the whole reply, and its code decides
            // the branch. On failure, the code and error text are read again from the raw JSON.
            InternetHospitalResponse<PageBean<ConsultingRoomBean>> consultingRoomList = JsonUtil.jsonToConsultingRoomBeanPage(response);
            // Only code 0 with page data reaches onSuccess; anything else goes to onError.
            if (consultingRoomList.getCode() == 0) {
                PageBean<ConsultingRoomBean> data = consultingRoomList.getData();
                if (data != null) {
                    //拿到原始数据
                    List<ConsultingRoomBean> content = data.getContent();
                    myCallBack.onSuccess(content);
                } else {
                    myCallBack.onError(-1, "解析错误");
                }
            } else {
                myCallBack.onError(response.optInt("code", -1), response.optString("error"));
            }
        }, error -> {
            myCallBack.onError(0, "");
        }, hashMap);

    }


    public static void addLabelPatient(String mLabId, Long[] ids, ValueCallBack<Object> myCallBack) {
        // Adds contact-patient ids to a label with the same parameters as deleteLabelPatient, and
        // the success callback receives true.
        String url = "https://hospital.example/v2/contacts/label/addLabelPatient";
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("labelId", mLabId);
        hashMap.put("contactsPatientIds", ids);

        VolleyHelper.getInstance().getRequestByPOST(url, response -> {
            int code = response.optInt("code", -1);
            if (code == 0) {
                myCallBack.onSuccess(true);
            } else {
                if (myCallBack != null) {
                    myCallBack.onError(code, "解析错误");
                }
            }
        }, error -> {
            LogUtil.info(error);
            if (myCallBack != null) {
                myCallBack.onError(-1, "网络错误");
            }
        }, hashMap);
    }
}
