/*
 * Older entry points for JSON parsing. Most methods forward to the inherited JsonUtils, and the
 * stored-object methods go through its putObject, getObject and removeObject. The class itself
 * reads the smart note service replies: the text is parsed to a JSONObject, checked with
 * isSuccess, and only then is its data turned into NoteBean values. getAttachmentBean parses the
 * whole attachment list first, then keeps one type.
 */
package com.elviro.annetconsultation.utils;

import com.elviro.annetconsultation.bean.Attachment;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.Interface.PageBean;
import com.elviro.annetconsultation.bean.NoteBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 旧版调用处的 JSON 工具名称，解析都交给 {@link JsonUtils}；保存的对象与 JsonUtils.putObject 共用一处。
 */
public class JsonUtil extends JsonUtils {

    public static <T> T GsonFromJson(JSONObject json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T GsonFromJson(String json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T json2Bean(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T json2Bean(String json, Type type) {
        return fromJson(json, type);
    }

    /**
     * jsons2Beans and jsonStr2Beans make the same call; both hand the class to parseList.
     */
    public static <T> List<T> jsons2Beans(String json, Class<?> arrayClass) {
        return parseList(json, arrayClass);
    }

    public static <T> List<T> jsonStr2Beans(String json, Class<?> clazz) {
        return parseList(json, clazz);
    }

    public static String saveBean2Json(Object bean) {
        return toJson(bean);
    }

    public static void saveBeanToSP(String key, Object bean) {
        putObject(key, bean);
    }

    public static Object getBeanFromSP(String key, Class<?> clazz) {
        return getObject(key, clazz);
    }

    public static void clearBeanOfSP(String key) {
        removeObject(key);
    }

    public static RequestNetDataBean getRequestNetDataBean(String json) {
        return parseRequestNetData(json);
    }

    public static InternetHospitalResponse<String> jsonToResponseBean(JSONObject json) {
        return parseInternetHospitalResponse(json);
    }

    public static InternetHospitalResponse<ConsultingRoomBean> jsonToConsultingRoomBean(JSONObject json) {
        return parseData(json);
    }

    public static InternetHospitalResponse<PageBean<ConsultingRoomBean>> jsonToConsultingRoomBeanPage(JSONObject json) {
        return parsePageResponse(json);
    }

    public static Consultation getConsultation(String json, Consultation consultation) {
        return fillConsultation(json, consultation);
    }

    /**
     * Same call as getConsultation: the given Consultation goes to fillConsultation, and its
     * result is returned.
     */
    public static Consultation getReferralInfo(String json, Consultation consultation) {
        return fillConsultation(json, consultation);
    }

    public static ArrayList<Consultation> getTransConsultation(String json, ArrayList<Consultation> consultations) {
        return parseConsultationList(json, consultations);
    }

    public static List<DataAccountBaseInfoBean> getDataAccountBaseInfos(String json) {
        return parseDataAccountInfos(json);
    }

    public static String parseIatResult(String json) {
        return parseSpeechText(json);
    }

    /**
     * 附件列表中类型为 type 的附件。
     */
    public static ArrayList<Attachment> getAttachmentBean(String json, int type) {
        ArrayList<Attachment> result = new ArrayList<>();
        List<Attachment> all = parseList(json, Attachment.class);
        for (Attachment attachment : all) {
            // Types are compared as text, so type 2 matches an attachment type of "2" but not
            // "02". Null items are skipped, and a null type never equals the text.
            if (attachment != null && String.valueOf(type).equals(attachment.getAttachmentType())) {
                result.add(attachment);
            }
        }
        return result;
    }

    // ---- 智能笔记服务的返回 ----

    private static JSONObject parseObjectSafe(String json) {
        try {
            // Any exception while parsing is logged and gives null, which isSuccess then treats as
            // failure.
            return new JSONObject(json);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return null;
        }
    }

    private static boolean isSuccess(JSONObject object) {
        if (object == null) {
            return false;
        }
        // A true success flag is enough. Otherwise the code must be "0", "200" or "OK" in any
        // case, so "ok" passes. A numeric code passes too, because optString returns it as text. A
        // missing code reads as empty and fails.
        if (object.optBoolean("success", false)) {
            return true;
        }
        String code = object.optString("code", "");
        return "0".equals(code) || "OK".equalsIgnoreCase(code) || "200".equals(code);
    }

    /** 登录是否成功 */
    public static boolean parseLoginInfo(String json) {
        return isSuccess(parseObjectSafe(json));
    }

    /**
     * 历史笔记：data 为数组，或 data 中的 content/list 数组。失败时为 null。
     */
    public static List<NoteBean> parseHistoryNote(String json) {
        JSONObject object = parseObjectSafe(json);
        if (!isSuccess(object)) {
            return null;
        }
        // data may be an array or an object, so both lookups run and at most one is non-null.
        JSONArray array = object.optJSONArray("data");
        JSONObject data = object.optJSONObject("data");
        if (array == null && data != null) {
            // In the object form, content is tried before list.
            array = data.optJSONArray("content");
            if (array == null) {
                array = data.optJSONArray("list");
            }
        }
        // A successful reply without any array gives an empty list, while a failure gives null, so
        // callers can tell the two apart.
        if (array == null) {
            return new ArrayList<>();
        }
        // The array is turned back into text because parseList takes a string.
        return parseList(array.toString(), NoteBean.class);
    }

    /**
     * 发送笔记的返回：成功时为 data 中的笔记，否则为 null。
     */
    public static NoteBean parseMessage(String json) {
        JSONObject object = parseObjectSafe(json);
        if (!isSuccess(object)) {
            return null;
        }
        JSONObject data = object.optJSONObject("data");
        // A successful reply without an object under data still yields no note.
        if (data == null) {
            return null;
        }
        return fromJson(data.toString(), NoteBean.class);
    }

    /**
     * 旧版名称：字符串字段读到 null 时为空字符串。
     */
    public static class NullStringToEmptyAdapterFactory extends GsonNullSafeFactory<Object> {
    }
}
