/*
 * Sends hospital and contact requests as JSON posts to the app server and turns every reply into a
 * success or failure callback through one shared handler. A successful getAllDataAccount also
 * replaces the in-memory list of bound hospitals. getHideMedical reads that list and
 * updateReadDisclaimer edits it, each under a lock on the list. Until the first successful
 * getAllDataAccount the list is empty, so getHideMedical answers true for every room.
 */
package com.elviro.annetconsultation.engine;

import android.text.TextUtils;

import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.OrgContactBean;
import com.elviro.annetconsultation.bean.OrgFriendBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests for the doctor's hospitals and their contacts. The last list of bound hospitals is kept,
 * so a consulting room can tell whether the doctor can open the hospital's records.
 */
public class HospitalEngineImpl implements HospitalEngine {

    /**
     * Created when the class loads; the interface's getInstance returns this same object.
     */
    private static final HospitalEngineImpl instance = new HospitalEngineImpl();

    /**
     * Each read and write locks on the list itself, because responses replace it while other
     * callers iterate it.
     */
    private final List<NewHospitalBean> boundHospitals = new ArrayList<>();

    private HospitalEngineImpl() {
    }

    public static HospitalEngineImpl getInstance() {
        return instance;
    }

    /**
     * Success needs code "OK" and message "success"; the data then goes to successCallBack, a
     * missing list as an empty one. Anything else goes to failCallBack with the server's message.
     */
    private <T> void handle(JSONObject response, Type type, boolean list, ResponseCallBack callBack, Answer<T> answer) {
        LogUtils.logWithTag(HospitalEngineImpl.class, response.toString());
        // The type token decides what data becomes, for example a List of NewHospitalBean or a
        // single bean.
        ResponseMessage<T> message = JsonUtils.parseResponseMessage(response, type);
        // Both checks must pass; code "OK" with message "ok" still goes to failCallBack.
        if (message != null && "OK".equals(message.getCode()) && "success".equals(message.getMessage())) {
            T data = message.getData();
            // Only list requests turn a missing payload into an empty list; a single-object
            // request passes null to successCallBack.
            if (data == null && list) {
                data = (T) new ArrayList<>();
            }
            // The answer runs before the caller's callback, so the cached list is already updated
            // when the caller hears of success.
            if (answer != null) {
                answer.accept(data);
            }
            callBack.successCallBack(data);
        } else {
            // A reply that cannot be parsed yields a null message and the fixed text "数据错误".
            callBack.failCallBack(message == null ? "数据错误" : message.getMessage());
        }
    }

    private interface Answer<T> {
        void accept(T data);
    }

    private void post(String path, Map<String, String> params, Type type, boolean list, ResponseCallBack callBack, Answer<?> answer) {
        // Every path is appended to the app base URL, such as /users/getAllDataAccount.
        String url = ServerUrls.getAppUrl() + path;
        VolleyRequestManager.getInstance().postJsonWithBody(url,
                response -> handle(response, type, list, callBack, (Answer<Object>) answer),
                error -> {
                    LogUtils.handleVolleyError(error);
                    // Passes the Volley error's message, which can be null.
                    callBack.failCallBack(error.getMessage());
                }, params);
    }

    @Override
    public void getAllDataAccount(String userId, ResponseCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        post("/users/getAllDataAccount", params, new TypeToken<ResponseMessage<List<NewHospitalBean>>>() {
        }.getType(), true, callBack, data -> {
            synchronized (boundHospitals) {
                boundHospitals.clear();
                // The data is never null here, because this is a list request and handle replaces
                // null with an empty list.
                boundHospitals.addAll((List<NewHospitalBean>) data);
            }
        });
    }

    @Override
    public void getDataAccount(String orgCode, ResponseCallBack callBack) {
        // Uses the logged-in user's id.
        getDataAccount(orgCode, UserSession.getUserId(), callBack);
    }

    @Override
    public void getDataAccount(String orgCode, String userId, ResponseCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("orgCode", orgCode);
        params.put("userId", userId);
        post("/users/getDataAccount", params, new TypeToken<ResponseMessage<NewHospitalBean>>() {
        }.getType(), false, callBack, null);
    }

    /** 当前用户在该医院的信息（绑定后刷新用），同 getDataAccount */
    public void getHospitalInfo(String orgCode, ResponseCallBack callBack) {
        // Sends the same request as getDataAccount with the logged-in user's id.
        getDataAccount(orgCode, UserSession.getUserId(), callBack);
    }

    @Override
    public void getOrgInfo(String orgCode, ResponseCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("orgCode", orgCode);
        post("/org/getOrgInfo", params, new TypeToken<ResponseMessage<NewHospitalBean>>() {
        }.getType(), false, callBack, null);
    }

    /** 合作医院列表，成功时回调 List&lt;OrgContactBean&gt; */
    public void getContactList(String userId, ResponseCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        post("/users/getOrgContactList", params, new TypeToken<ResponseMessage<List<OrgContactBean>>>() {
        }.getType(), true, callBack, null);
    }

    /** 医院通讯录，成功时回调 List&lt;OrgFriendBean&gt; */
    public void getOrgContacts(String orgCode, ResponseCallBack callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("orgCode", orgCode);
        post("/users/getOrgCodeContacts", params, new TypeToken<ResponseMessage<List<OrgFriendBean>>>() {
        }.getType(), true, callBack, null);
    }

    /** 记下用户已阅读该医院的免责声明（"1"） */
    public void updateReadDisclaimer(String userId, String orgCode, String isReadDisclaimer) {
        // The cached hospitals change at once, before the server replies, and stay changed even if
        // the post fails.
        synchronized (boundHospitals) {
            for (NewHospitalBean hospital : boundHospitals) {
                // Only hospitals with the same orgCode and a data account are updated; a null
                // orgCode matches none.
                if (orgCode != null && orgCode.equals(hospital.getOrgCode()) && hospital.getUserDataAccount() != null) {
                    hospital.getUserDataAccount().setIsReadDisclaimer(isReadDisclaimer);
                }
            }
        }
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        params.put("orgCode", orgCode);
        params.put("isReadDisclaimer", isReadDisclaimer);
        post("/users/updateReadDisclaimer", params, new TypeToken<ResponseMessage<Object>>() {
        }.getType(), false, new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                LogUtils.logMessage("免责声明已阅读：" + orgCode);
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtils.logMessage("免责声明保存失败：" + errInfo);
            }
        }, null);
    }

    public void saveReadDisclaimer(String userId, String orgCode, String isReadDisclaimer) {
        updateReadDisclaimer(userId, orgCode, isReadDisclaimer);
    }

    @Override
    public boolean getHideMedical(ConsultingRoomBean roomBean) {
        // A room without a doctor hides the medical entries.
        if (roomBean == null || roomBean.getDoctorInfo() == null) {
            return true;
        }
        String orgCode = roomBean.getDoctorInfo().getOrgCode();
        synchronized (boundHospitals) {
            for (NewHospitalBean hospital : boundHospitals) {
                // Needs a matching orgCode and a non-empty data account; a bound hospital whose
                // account is "" still hides the entries.
                if (orgCode != null && orgCode.equals(hospital.getOrgCode()) && hospital.getUserDataAccount() != null
                        && !TextUtils.isEmpty(hospital.getUserDataAccount().getDataAccount())) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean isRestricted(ConsultingRoomBean roomBean) {
        // Gives exactly the same answer as getHideMedical.
        return getHideMedical(roomBean);
    }

    public boolean isSpecialConsultingRoom(ConsultingRoomBean roomBean) {
        // Gives exactly the same answer as getHideMedical.
        return getHideMedical(roomBean);
    }
}
