/*
 * Converts between JSON and beans with one shared Gson, and reads the reply shapes of the app's
 * back ends. The generic helpers fromJson, parseList and parseLinkedMap catch parse errors, log
 * them, and return null, an empty list or an empty map; the many alias methods route to them.
 * Replies are read in three shapes: {statusCode, data} through RequestNetDataBean, {code, message,
 * data}, where dataObject unwraps data, and {code, error, data} through internetResponse.
 * putObject, getObject and removeObject keep beans as JSON strings in one private
 * SharedPreferences file.
 */
package com.elviro.annetconsultation.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.DataAccountBaseInfoBean;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.Interface.PageBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.utils.BeanUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON 与对象的互转（Gson）以及应用各接口返回格式的解析。解析失败时返回 null（列表为空列表）并写日志。
 */
public class JsonUtils {
    /** putObject/getObject 以及旧版 saveBeanToSP/getBeanFromSP 共用的偏好文件 */
    public static final String OBJECT_PREFS = "json_object_cache";

    /**
     * A plain Gson with no adapters registered, so GsonNullSafeFactory below does not apply to it.
     */
    private static final Gson GSON = new Gson();

    /**
     * Creates a new parser on each call, so no parser state carries over between calls.
     */
    private static com.google.gson.JsonParser parser() {
        return new com.google.gson.JsonParser();
    }

    // ---- 通用转换 ----

    public static String toJson(Object object) {
        // A null object serialises to "null".
        return GSON.toJson(object);
    }

    public static void printJson(Object object) {
        LogUtils.logMessage(toJson(object));
    }

    /**
     * Any exception, including a JSON type mismatch, gives null. A null or empty json string also
     * gives null, from Gson itself.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return null;
        }
    }

    public static <T> T fromJson(String json, Type type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return null;
        }
    }

    public static <T> T fromJson(JSONObject json, Type type) {
        // Goes through the JSON text: the org.json object is printed and then read again by Gson.
        return json == null ? null : JsonUtils.<T>fromJson(json.toString(), type);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    public static <T> T parseObject(JSONObject json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseBean(String json, Class<T> clazz) {
        return fromJson(json, clazz);
    }

    /** 接口返回 {code, message, data} 等整体按 type 解析 */
    public static <T> T parseResponse(JSONObject json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseResponseMessage(JSONObject json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseMessage(JSONObject json, Type type) {
        return fromJson(json, type);
    }

    public static <T> T parseJson(JSONObject json, Type type) {
        return fromJson(json, type);
    }

    /**
     * JSON 数组解析为列表。type 可以是数组类（如 Bean[].class）或元素类（如 String.class）。
     * 为空或解析失败时返回空列表。
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> parseList(String json, Class<?> type) {
        // A new list is made on each call, so callers may add to the result.
        List<T> list = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return list;
        }
        // Bean[].class becomes Bean and String.class stays String. type is read before the try
        // block, so it must not be null.
        Class<?> elementType = type.isArray() ? type.getComponentType() : type;
        try {
            JsonElement element = parser().parse(json);
            // A JSON object or primitive at the top level gives an empty list, not a one-item
            // list.
            if (element == null || !element.isJsonArray()) {
                return list;
            }
            for (JsonElement item : element.getAsJsonArray()) {
                list.add((T) GSON.fromJson(item, elementType));
            }
        } catch (Exception e) {
            // An item that fails to parse ends the loop; the items parsed before it stay in the
            // returned list.
            LogUtils.logExceptionMessage(e);
        }
        return list;
    }

    public static <T> List<T> fromJsonArray(String json, Class<?> type) {
        return parseList(json, type);
    }

    public static <T> List<T> fromJsonList(String json, Class<?> type) {
        return parseList(json, type);
    }

    public static <T> List<T> parseArray(String json, Class<?> type) {
        return parseList(json, type);
    }

    public static <T> List<T> toList(String json, Class<?> type) {
        return parseList(json, type);
    }

    /** 按原有顺序读出 JSON 对象的键值 */
    public static LinkedHashMap<String, String> parseLinkedMap(String json) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        try {
            JsonElement element = parser().parse(json);
            if (element != null && element.isJsonObject()) {
                for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                    JsonElement value = entry.getValue();
                    // Example: {"a":1,"b":{"c":2},"d":null} gives a="1", b="{\"c\":2}" and d="".
                    // Keys keep the order they have in the text.
                    map.put(entry.getKey(), value == null || value.isJsonNull() ? ""
                            : value.isJsonPrimitive() ? value.getAsString() : value.toString());
                }
            }
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
        return map;
    }

    /** JSON 对象中 key 的文字值；没有时为空字符串 */
    public static String getJsonValue(String json, String key) {
        try {
            return new JSONObject(json).optString(key, "");
        } catch (Exception e) {
            // Malformed JSON falls through to this catch and gives "".
            LogUtils.logExceptionMessage(e);
            return "";
        }
    }

    // ---- 本地保存的对象 ----

    private static SharedPreferences objectPrefs() {
        // MODE_PRIVATE keeps the file to this app, and every object method opens it through here.
        return CCPApplication.getInstance().getSharedPreferences(OBJECT_PREFS, Context.MODE_PRIVATE);
    }

    public static void putObject(String key, Object object) {
        if (object == null) {
            // Storing null removes the key, so getObject then returns null.
            objectPrefs().edit().remove(key).apply();
        } else {
            // apply writes to disk asynchronously, while the in-memory preferences show the new
            // value at once.
            objectPrefs().edit().putString(key, toJson(object)).apply();
        }
    }

    /** 没保存过或读不出时为 null */
    public static Object getObject(String key, Class<?> clazz) {
        String json = objectPrefs().getString(key, null);
        // Returned as Object; the caller casts it to clazz.
        return json == null ? null : fromJson(json, clazz);
    }

    public static void removeObject(String key) {
        objectPrefs().edit().remove(key).apply();
    }

    // ---- 医院 WebService 的返回 {statusCode, data} ----

    public static RequestNetDataBean parseRequestNetData(String json) {
        return fromJson(json, RequestNetDataBean.class);
    }

    public static RequestNetDataBean parseRequestBean(String json) {
        return parseRequestNetData(json);
    }

    public static RequestNetDataBean parseRequestData(String json) {
        return parseRequestNetData(json);
    }

    public static RequestNetDataBean parseNetData(String json) {
        return parseRequestNetData(json);
    }

    /** 请求成功时的 data；失败时为空字符串 */
    public static String extractData(String json) {
        RequestNetDataBean bean = parseRequestNetData(json);
        // A reply whose own success check fails also gives ""; the reason for the failure is not
        // returned.
        if (bean == null || !bean.checkRequestSucces() || bean.getData() == null) {
            return "";
        }
        return bean.getData();
    }

    /**
     * 次数、价格等整数：data 本身是整数，或是 JSON 对象中的 times、consultPrice、price。读不出时为 0。
     */
    public static int parseTimes(String data) {
        if (data == null) {
            return 0;
        }
        try {
            // Example: " 12 " parses as 12 after trimming.
            return Integer.parseInt(data.trim());
        } catch (NumberFormatException ignored) {
            // 不是整数，按 JSON 读
        }
        try {
            // The JSON branch uses the untrimmed text.
            JSONObject object = new JSONObject(data);
            for (String key : new String[]{"times", "consultPrice", "price"}) {
                // Keys are tried in the order times, consultPrice, price, and the first one
                // present wins. A non-numeric value there gives 0 without trying the next key.
                // Example: {"price":30} gives 30.
                if (object.has(key)) {
                    return object.optInt(key, 0);
                }
            }
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
        return 0;
    }

    // ---- 应用服务器的返回 {code, message, data} ----

    private static JSONObject dataObject(JSONObject json) {
        if (json == null) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        // When data is absent or not an object, for example a string, the whole reply is used
        // instead.
        return data == null ? json : data;
    }

    /** 登录返回的用户信息 */
    public static UserInfoBean parseUserInfoBean(JSONObject json) {
        // Always returns a bean. Its base info stays unset when json is null, and is null when
        // Gson cannot read data.
        UserInfoBean info = new UserInfoBean();
        JSONObject data = dataObject(json);
        if (data != null) {
            info.setUserBaseInfoBean(fromJson(data.toString(), UserBaseInfoBean.class));
        }
        return info;
    }

    public static UserInfoBean parseUserInfo(JSONObject json) {
        return parseUserInfoBean(json);
    }

    // ---- 互联网医院的返回 {code, error, data} ----

    private static <T> InternetHospitalResponse<T> internetResponse(JSONObject json, Type dataType) {
        InternetHospitalResponse<T> response = new InternetHospitalResponse<>();
        if (json == null) {
            // -1 marks a missing reply or a missing code.
            response.setCode(-1);
            return response;
        }
        response.setCode(json.optInt("code", -1));
        // Falls back to the msg field, and then to "".
        response.setError(json.optString("error", json.optString("msg", "")));
        Object data = json.opt("data");
        // A JSON null in data is skipped, so getData stays unset.
        if (data != null && data != JSONObject.NULL) {
            if (dataType == String.class) {
                @SuppressWarnings("unchecked")
                T text = (T) String.valueOf(data);
                response.setData(text);
            } else {
                // Parsed from data's text. If parsing fails, data is null while code and error
                // stay set.
                response.setData(JsonUtils.<T>fromJson(data.toString(), dataType));
            }
        }
        return response;
    }

    /** data 原样作为文字 */
    public static InternetHospitalResponse<String> parseInternetHospitalResponse(JSONObject json) {
        return internetResponse(json, String.class);
    }

    /** 诊室详情 */
    public static InternetHospitalResponse<ConsultingRoomBean> parseData(JSONObject json) {
        return internetResponse(json, ConsultingRoomBean.class);
    }

    public static InternetHospitalResponse<ConsultingRoomBean> parseResponse(JSONObject json) {
        return parseData(json);
    }

    /** 诊室分页列表 */
    public static InternetHospitalResponse<PageBean<ConsultingRoomBean>> parsePageResponse(JSONObject json) {
        // The anonymous TypeToken subclass keeps the PageBean element type, which a plain class
        // literal cannot carry.
        return internetResponse(json, new TypeToken<PageBean<ConsultingRoomBean>>() {
        }.getType());
    }

    // ---- 会诊 ----

    /**
     * 用 JSON 中的值补全 consultation 里还为空的属性，返回 consultation。
     */
    public static Consultation fillConsultation(String json, Consultation consultation) {
        Consultation parsed = fromJson(json, Consultation.class);
        if (consultation == null) {
            // With no target, the parsed bean is returned as the result; it is null on bad JSON.
            return parsed;
        }
        if (parsed != null) {
            // BeanUtils.copyProperties does the merge. Nothing changes when the JSON could not be
            // read.
            BeanUtils.copyProperties(consultation, parsed);
        }
        return consultation;
    }

    public static Consultation fillConsultationFields(String json, Consultation consultation) {
        return fillConsultation(json, consultation);
    }

    /**
     * 按顺序用 JSON 数组中的各项补全列表中的会诊。
     */
    public static ArrayList<Consultation> parseConsultationList(String json, ArrayList<Consultation> consultations) {
        if (consultations == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            // Items are paired by index up to the shorter length; extra consultations or extra
            // array items are left alone.
            for (int i = 0; i < consultations.size() && i < array.length(); i++) {
                // optString gives each object element as JSON text, which fillConsultation parses
                // again.
                fillConsultation(array.optString(i), consultations.get(i));
            }
        } catch (Exception e) {
            // A malformed array is logged and the list comes back unchanged.
            LogUtils.logExceptionMessage(e);
        }
        return consultations;
    }

    /**
     * 会诊成员在各医院的数据账号：JSON 可以是数组，也可以是带数组字段的对象。
     */
    public static List<DataAccountBaseInfoBean> parseDataAccountInfos(String json) {
        try {
            JsonElement element = parser().parse(json);
            if (element != null && element.isJsonObject()) {
                JsonObject object = element.getAsJsonObject();
                // Fields are visited in order. A field is taken if it is an array; if it is an
                // object, it is searched one level down for an array field. The first hit is
                // parsed. Example: {"code":0,"data":{"list":[…]}} reads list.
                for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                    if (entry.getValue().isJsonArray()) {
                        return parseList(entry.getValue().toString(), DataAccountBaseInfoBean.class);
                    }
                    if (entry.getValue().isJsonObject()) {
                        for (Map.Entry<String, JsonElement> inner : entry.getValue().getAsJsonObject().entrySet()) {
                            if (inner.getValue().isJsonArray()) {
                                return parseList(inner.getValue().toString(), DataAccountBaseInfoBean.class);
                            }
                        }
                    }
                }
                // An object with no such array gives an empty list.
                return new ArrayList<>();
            }
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return new ArrayList<>();
        }
        // Reached for a top-level array, which parseList reads directly; any other value gives an
        // empty list there.
        return parseList(json, DataAccountBaseInfoBean.class);
    }

    public static List<DataAccountBaseInfoBean> parseDataAccountList(String json) {
        return parseDataAccountInfos(json);
    }

    // ---- 语音听写 ----

    /**
     * 讯飞听写结果 {"ws":[{"cw":[{"w":"词"}]}]} 中的文字，按顺序拼接。
     */
    public static String parseSpeechText(String json) {
        StringBuilder text = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).optJSONArray("ws");
            for (int i = 0; words != null && i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).optJSONArray("cw");
                if (items != null && items.length() > 0) {
                    // Only the first candidate in each cw list is used. Example:
                    // {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} gives "你好".
                    text.append(items.getJSONObject(0).optString("w"));
                }
            }
        } catch (Exception e) {
            // On a parse error, the text appended so far is returned.
            LogUtils.logExceptionMessage(e);
        }
        return text.toString();
    }

    // ---- Gson ----

    /**
     * 字符串字段：读到 null 时为空字符串，写出 null 时写空字符串。
     */
    public static class GsonNullSafeFactory<T> implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <U> TypeAdapter<U> create(Gson gson, TypeToken<U> type) {
            // Returning null makes Gson use its usual adapter for every other type.
            if (type.getRawType() != String.class) {
                return null;
            }
            return (TypeAdapter<U>) new TypeAdapter<String>() {
                @Override
                public void write(JsonWriter out, String value) throws IOException {
                    // Null strings are written as "", so these fields never carry null in the
                    // JSON.
                    out.value(value == null ? "" : value);
                }

                @Override
                public String read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return "";
                    }
                    // A number token comes back as its text; other non-string tokens make
                    // nextString throw.
                    return in.nextString();
                }
            };
        }
    }
}
