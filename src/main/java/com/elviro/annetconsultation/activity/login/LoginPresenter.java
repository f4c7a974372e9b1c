/*
 * Runs the doctor login flows for a LoginView and, on success, sets up session state, hospital
 * server routing and saved credentials. loginByPhone posts the phone and encoded password, then
 * chains into getAllHospitalInfo2, while loginByPhonePassword gets account and hospital data in
 * one reply. In both, hospital data is first placed in UserSession, then connectHospital picks the
 * server URL and VPN state from it. A save-login-state method then stores the user id,
 * certification and base info, clears activities, starts the messaging login and writes the
 * "user_info" preferences. Response headers carry the master authorization and hospital token,
 * which are saved through LoginPrefs; callbacks check view for null because replies can arrive
 * after it detaches.
 */
package com.elviro.annetconsultation.activity.login;

import android.app.Activity;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.LoginInfo;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.UserCertificationBean;
import com.elviro.annetconsultation.bean.UserInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfoBO;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.UserInfoBO;
import com.elviro.annetconsultation.bean.vpn.SangforVPNConfig;
import com.elviro.annetconsultation.engine.VpnManager;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.track.UserInfoManager2;
import com.elviro.annetconsultation.track.CertificationService;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.DeviceUtil;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CompressUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.tencent.IMLoginManager;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class LoginPresenter extends BasePresenterImpl<LoginView> {

    /**
     * Set by initStores(); null until then.
     */
    public UserInfoManager2 userInfoStore;
    /**
     * Filled by initStores() together with userInfoStore; each save step calls initStores() right
     * before using it.
     */
    private CertificationService certificationStore;

    /**
     * Single-request login: the reply must have outer code 0 and a master body with code "OK"
     * before hospital data is saved and the login is completed. Every other outcome goes to
     * view.showCodeSent.
     */
    public void loginByPhonePassword(String username, String password, String code, boolean checkPassWord,
                                     boolean useEncrptPassword) {
        if (view == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("phone", username);
        // A true flag treats the password as already in the MD5 hex form that
        // saveLoginStateWithBean stores, so only the encoding step runs; otherwise it is MD5-hexed
        // first.
        if (useEncrptPassword) {
            data.put("password", CompressUtils.encodeString(password));
        } else {
            data.put("password", CompressUtils.encodeString(CommonUtil.md5Hex(password)));
        }
        data.put("securityCode", code);
        data.put("device", DeviceUtil.getDeviceId(CCPApplication.getInstance()));

        String url = "https://hospital.example/doctor/loginByPhonePassword";
        VolleyRequestManager.getInstance().requestJson(url, response -> {
            if (view == null) {
                return;
            }

            // The TypeToken keeps the nested LoginInfo type, so Gson can fill the generic wrapper.
            Type type = new TypeToken<InternetHospitalResponse<LoginInfo>>() {
            }.getType();
            InternetHospitalResponse<LoginInfo> loginResponse;
            // A parse failure is reported as an empty code with a parse-error message instead of
            // escaping the callback.
            try {
                loginResponse = new Gson().fromJson(response.toString(), type);
            } catch (Exception e) {
                view.showCodeSent("", "解析数据异常");
                return;
            }
            // A non-zero outer code is shown as text, e.g. 401 becomes "401".
            if (loginResponse.getCode() != 0) {
                view.showCodeSent(String.valueOf(loginResponse.getCode()), loginResponse.getError());
            } else {
                LoginInfo loginInfo = loginResponse.getData();
                // Any missing layer of the nested reply counts as a parse error, so masterBody and
                // its data are non-null below.
                if (loginInfo == null || loginInfo.getMasterBody() == null || loginInfo.getMasterBody().getData() == null) {
                    view.showCodeSent("", "解析数据异常");
                    return;
                }
                ResponseMessage<UserBaseInfoBean> masterBody = loginInfo.getMasterBody();
                // The inner body uses string codes, and only "OK" continues.
                if (!"OK".equals(masterBody.getCode())) {
                    view.showCodeSent(masterBody.getCode(), masterBody.getMessage());
                } else {
                    // Must run before connectHospital, which reads the hospital back from
                    // UserSession.
                    saveHospitalInfo(loginInfo.getAllHospitalData());

                    // Chooses the hospital server URL and VPN state; a null hospital or blank org
                    // code sets an empty main URL instead.
                    connectHospital(UserSession.getHospitalUserInfo().getHospital());
                    // 保存数据
                    saveLoginStateWithBean(masterBody.getData(), checkPassWord, username, password, useEncrptPassword);
                }
            }
        }, error -> {
            // Network errors show the Volley message as both the code and the text.
            LogUtils.handleVolleyError(error);
            if (view != null) {
                view.showCodeSent(error.getMessage(), error.getMessage());
            }
        }, data, false);
    }

    /**
     * Posts the JSON string as a form body and hands the reply to onWeChatLoginResponse; failures
     * are only logged, so the view gets no callback on error.
     */
    public void registerLoginByWechat(String jsonString) {
        String url = ServerUrls.getAppUrl() + "/users/registerLoginByWechat";
        VolleyRequestManager.getInstance().postJsonWithFormBody(url, response -> {
            onWeChatLoginResponse(response);
        }, error -> LogUtils.handleVolleyError(error), jsonString);
    }

    /**
     * Fetches both stores from the UserInfoManager singleton; must run before certificationStore
     * or userInfoStore is used.
     */
    public void initStores() {
        UserInfoManager userInfoManager = UserInfoManager.getInstance();
        userInfoStore = userInfoManager.getUserInfoStore();
        certificationStore = userInfoManager.getCertificationService();
    }

    /**
     * Clears tracked activities, logging any exception instead of passing it on, then obtains the
     * message handler singleton.
     */
    public void releaseServices() {
        try {
            AppManager.getInstance().clearActivities();
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
        }
        TencentMessageHandler.getInstance();
    }

    /**
     * Parses a raw allHospital reply. Only code 0 is used, with optInt's -1 default making a
     * missing code a no-op, and a missing "data" object raises JSONException, which is caught and
     * printed. A hospital is stored in UserSession only when the doctor belongs to exactly one, so
     * a list of two leaves UserSession unchanged.
     */
    private void saveDoctorInfo(JSONObject info) {
        try {
            int code = info.optInt("code", -1);
            if (code == 0) {
                JSONObject data = info.getJSONObject("data");
                UserInfoBO userInfoBO = JsonUtils.fromJson(data.toString(), UserInfoBO.class);
                if (userInfoBO != null) {
                    List<DoctorInfoBO> list = userInfoBO.getDoctorInfoBOList();
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    if (list.size() == 1) {// 只处理一个互联网医院的情况
                        DoctorInfoBO doctorInfoBO = list.get(0);
                        DoctorInfo doctorInfo = doctorInfoBO.getDoctorInfo();
                        Hospital hospital = doctorInfoBO.getHospital();

                        // 设置静态信息
                        NetHospitalUserInfo hospitalInfo = new NetHospitalUserInfo();
                        hospitalInfo.setInfo(doctorInfo);
                        hospitalInfo.setHospital(hospital);
                        hospitalInfo.setVisitDepartmentList(
                                doctorInfoBO.getVisitDepartmentList());

                        // Replaces the session's hospital info, which connectHospital reads next.
                        UserSession.setHospitalUserInfo(hospitalInfo);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same selection as saveDoctorInfo, but from an already parsed UserInfoBO. Null input, an
     * empty list or more than one entry leaves UserSession as it was.
     */
    private void saveHospitalInfo(UserInfoBO userInfoBO) {
        if (userInfoBO != null) {
            List<DoctorInfoBO> list = userInfoBO.getDoctorInfoBOList();
            if (list == null || list.size() == 0) {
                return;
            }
            if (list.size() == 1) {// 只处理一个互联网医院的情况
                DoctorInfoBO doctorInfoBO = list.get(0);
                DoctorInfo doctorInfo = doctorInfoBO.getDoctorInfo();
                Hospital hospital = doctorInfoBO.getHospital();

                // 设置静态信息
                NetHospitalUserInfo hospitalInfo = new NetHospitalUserInfo();
                hospitalInfo.setInfo(doctorInfo);
                hospitalInfo.setHospital(hospital);
                hospitalInfo.setVisitDepartmentList(
                        doctorInfoBO.getVisitDepartmentList());

                UserSession.setHospitalUserInfo(hospitalInfo);
            }
        }
    }
    
    /**
     * Routes later requests by setting ServerUrls' main URL. With VPN it uses the VPN-side server
     * URL after starting a VPN login; without VPN it uses the direct server URL after logging out
     * of any VPN.
     */
    private void connectHospital(Hospital hospital) {
        // A null hospital or blank org code logs why and returns without touching VPN state.
        if (hospital == null) {
            ServerUrls.setMainUrl("");
            LogUtils.logMessage("互联网医院，为空！");
            return;
        }
        String orgCode = hospital.getOrgCode();
        if (CommonUtil.isBlank(orgCode)) {
            ServerUrls.setMainUrl("");
            LogUtils.logMessage("互联网医院，机构编码为空！");
            return;
        }
        if (hospital.isNeedVpn()) {
            // VPN登陆
            String userName = hospital.getVpnUsername();
            String password = hospital.getVpnPassword();
            String vpnUrl = hospital.getVpnAddress();

            SangforVPNConfig config = SangforVPNConfig
                    .builder()
                    .vpnUrl(vpnUrl)
                    .userName(userName)
                    .password(password)
                    .build();
            // Needs an attached view, whose context is cast to Activity for the VPN login.
            VpnManager.getInstance().login((Activity) view.getContext(), config);

            ServerUrls.setMainUrl(hospital.getVpnHospitalServerUrl());
        } else {
            VpnManager.getInstance().logout();
            ServerUrls.setMainUrl(hospital.getHospitalServerUrl());
        }
    }

    /**
     * Starts a VPN login from a hospital's organization config, using IP and port instead of a
     * URL. It does nothing when the hospital or config is null or VPN is off, and it never sets a
     * server URL.
     */
    private void loginVpnHospital(NewHospitalBean mHospital) {
        if (mHospital == null) {
            LogUtils.logMessage("mHospital == null");
            return;
        }
        NewHospitalBean.OrganizationConfigBean organizationConfig = mHospital.getOrganizationConfig();
        if (organizationConfig == null) {
            LogUtils.logMessage("organizationConfig == null");
            return;
        }
        if (organizationConfig.getIsVpn()) {
            // VPN登陆
            LogUtils.logMessage("登录VPN医院：" + mHospital.getOrgName());
            SangforVPNConfig vpnLoginBean = SangforVPNConfig
                    .builder()
                    .ip(organizationConfig.getVpnIp())
                    .port(organizationConfig.getVpnPort())
                    .userName(organizationConfig.getVpnUsername())
                    .password(organizationConfig.getVpnPassword())
                    .build();
            VpnManager.getInstance().login((Activity) view.getContext(), vpnLoginBean);
        }
    }

    /**
     * Completes the loginByPhone flow from the first reply's JSON, which must yield a UserInfoBean
     * with base info to read the user id. newLoginInterface decides whether user_info is written,
     * and dataFromSharedPreference decides how the password is stored.
     */
    private void saveLoginState(JSONObject json, Boolean checkSafety, String userName, String password, boolean newLoginInterface, boolean dataFromSharedPreference) {
        //解析登陆信息
        UserInfoBean mUserInfoBean =
                JsonUtils.parseUserInfoBean(json);
        String userId = mUserInfoBean.getUserBaseInfoBean().getUserId();
        UserSession.setUserId(userId);
        // 密码安全等级不达标时交由界面处理
        if (checkSafety && new DcmtkJni().CheckPasswordSafetyLevel(password) < 1) {
            // Only a safety level below 1 stops here, after the user id is set but before anything
            // is stored.
            this.view.showLoginFailure(userName, password, userId);
            return;
        }
        UserCertificationBean certification = new UserCertificationBean();
        UserBaseInfoBean mUserBaseInfoBean = mUserInfoBean.getUserBaseInfoBean();
        // Must come before the two save calls below.
        initStores();
        certification.setUserId(userId);
        certificationStore.save(certification);
        userInfoStore.saveUserBaseInfo(mUserBaseInfoBean);

        releaseServices();

        //登录腾讯IM
        IMLoginManager.getInstance().login();
        // Uses the hospital from HospitalCache, not the one connectHospital just handled, so a
        // second VPN login can start here when that cached hospital has VPN on.
        loginVpnHospital(HospitalCache.getCurrentHospital());
        // Stages and applies the base info in one chain; the LoginPrefs instance is then dropped.
        new LoginPrefs().putUserBaseInfo(mUserBaseInfoBean).apply();
        view.hideLoading();

        // 保存登陆信息
        if (!newLoginInterface) {
            // Logins that are not on the new interface also store the master authorization held by
            // JsonObjectRequest, which loginByPhone's header callback may have set.
            SharedPrefs userInfoPrefs = SharedPrefs.getInstance();
            userInfoPrefs.init(CCPApplication.getInstance(), "user_info");
            userInfoPrefs.put("masterAuthorization", JsonObjectRequest.getMasterAuthorization());
            userInfoPrefs.put("userName", userName);
            // Receives isEncrypt, so a password flagged as encoded is stored unchanged and any
            // other is stored as its MD5 hex.
            if (dataFromSharedPreference) {
                userInfoPrefs.put("password", password);
            } else {
                userInfoPrefs.put("password", CommonUtil.md5Hex(password));
            }
            userInfoPrefs.putBoolean("login_state", true);
        }
    }

    /**
     * Counterpart of saveLoginState for loginByPhonePassword, taking the base info bean directly.
     * Unlike it, this skips the cached-hospital VPN login and the LoginPrefs copy, and it always
     * writes user_info, without the master authorization.
     */
    private void saveLoginStateWithBean(UserBaseInfoBean mUserBaseInfoBean, Boolean checkSafety, String userName, String password, boolean values) {
        String userId = mUserBaseInfoBean.getUserId();
        UserSession.setUserId(userId);
        // 密码安全等级不达标时交由界面处理
        if (checkSafety && new DcmtkJni().CheckPasswordSafetyLevel(password) < 1) {
            this.view.showLoginFailure(userName, password, userId);
            return;
        }
        UserCertificationBean certification = new UserCertificationBean();
        initStores();
        certification.setUserId(userId);
        certificationStore.save(certification);
        userInfoStore.saveUserBaseInfo(mUserBaseInfoBean);

        releaseServices();

        //登录腾讯IM
        IMLoginManager.getInstance().login();
        view.hideLoading();

        // 保存登陆信息
        SharedPrefs userInfoPrefs = SharedPrefs.getInstance();
        userInfoPrefs.init(CCPApplication.getInstance(), "user_info");
        userInfoPrefs.put("userName", userName);
        // values carries useEncrptPassword: true stores the password unchanged, false stores its
        // MD5 hex.
        if (values) {
            userInfoPrefs.put("password", password);
        } else {
            userInfoPrefs.put("password", CommonUtil.md5Hex(password));
        }
        userInfoPrefs.putBoolean("login_state", true);
    }

    /**
     * Needs code "OK" in the parsed message. On success it repeats the session setup of the phone
     * flows, without a password check, hospital routing or saved credentials. On failure it shows
     * a toast and the view result.
     */
    private void onWeChatLoginResponse(JSONObject response) {
        LogUtils.logMessage(response.toString());
        ResponseMessage<UserBaseInfoBean> info =
                JsonUtils.parseResponseMessage(response,
                        new TypeToken<ResponseMessage<UserBaseInfoBean>>() {
                        }.getType());
        if (info.getCode().equals("OK")) {
            LogUtils.logMessage("annetConsultation login success!");
            UserInfoBean mUserInfoBean =
                    JsonUtils.parseUserInfoBean(response);
            String userId = mUserInfoBean.getUserBaseInfoBean().getUserId();
            // The user id is set before the stores are filled, matching the phone flows.
            UserSession.setUserId(userId);
            UserCertificationBean certification = new UserCertificationBean();
            UserBaseInfoBean mUserBaseInfoBean = mUserInfoBean.getUserBaseInfoBean();
            initStores();
            // The account is read only for the log line.
            String account = UserSession.getAccount();
            LogUtils.logWithTag(LoginActivity.class, "loginByWeChat = " + account);
            certification.setUserId(userId);
            certificationStore.save(certification);
            userInfoStore.saveUserBaseInfo(mUserBaseInfoBean);
            releaseServices();

            //登录腾讯IM
            IMLoginManager.getInstance().login();
            if (view != null) {
                view.hideLoading();
            }
        } else {
            ToastUtils.showToast("登陆失败：" + info.getMessage());

            if (view != null) {
                view.showLoginResult(info.getCode(), info.getMessage());
            }
        }
    }

    /**
     * First step of the two-request login. It posts the phone and encoded password and saves the
     * master authorization from the response headers. On code "OK" with message "success" it moves
     * on to getAllHospitalInfo2, passing the original reply.
     */
    public void loginByPhone(String username, String password, Boolean checkPassWord, boolean useEncrptPassword, boolean useNewLoginInterface) {
        if (view == null) {
            return;
        }
        String urlHead = ServerUrls.getAppUrl() + "/users/";
        String url;
        if (useNewLoginInterface) {
            url = urlHead + "loginByPhone2";
        } else {
            url = urlHead + "loginByPhone";
        }
        boolean newLoginInterface = useNewLoginInterface;
        // For one app name the newer endpoint is forced while newLoginInterface is cleared, so
        // that app sends no device id and saveLoginState still writes user_info.
        if (CCPApplication.getAppName().equals("粤健康医生端")) {
            url = urlHead + "loginByPhone2";
            newLoginInterface = false;
        }
        Map<String, String> data = new HashMap<>();
        data.put("phone", username);
        // The device id is sent only with the new interface, and not for two fixed phone numbers
        // or one app name.
        if (newLoginInterface
                && !"13800000001".equals(username)
                && !"13800000002".equals(username)
                && !"罗湖云医疗".equals(CCPApplication.getAppName())) {
            data.put("device", DeviceUtil.getDeviceId(CCPApplication.getInstance()));
        }
        if (useEncrptPassword) {
            data.put("password", CompressUtils.encodeString(password));
        } else {
            data.put("password", CompressUtils.encodeString(CommonUtil.md5Hex(password)));
        }
        // A separate final copy is needed because newLoginInterface is reassigned above and so
        // cannot be captured by the lambda.
        boolean fLoginInterface = newLoginInterface;
        // LoginPrefs saves masterAuthorization from the headers only when it is present and
        // non-empty.
        VolleyRequestManager.getInstance().postJsonWithHeaders(url, headers -> new LoginPrefs().putMasterAuthorizationFrom(headers).apply(), json -> {
            ResponseMessage<Object> info =
                    JsonUtils.parseResponseMessage(json,
                            new TypeToken<ResponseMessage<Object>>() {
                            }.getType());
            // Both the code and the message must match; code "OK" with any other message is shown
            // as a failure.
            if (info.getCode().equals("OK") &&
                    info.getMessage().equals("success")) {// 账号密码正确
                if (view != null) {
                    getAllHospitalInfo2(useEncrptPassword, password, checkPassWord, username, fLoginInterface, json);
                }
            } else if (view != null) {//账号，密码不对登陆失败
                LogUtils.logMessage("annetConsultation login fail: " + info.getMessage());
                view.showCodeSent(info.getCode(), info.getMessage());
            } else {
                LogUtils.logMessage("mView: == null");
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            if (view != null) {
                view.showCodeSent(error.getMessage(), error.getMessage());
            }
        }, data);
    }

    /**
     * Second step: posts the phone and encoded password again to fetch the doctor's hospitals and
     * stores the hospital token from the headers. On code 0 it stores hospital data, routes to the
     * hospital and saves the login state from the first step's json. Other codes and network
     * errors go to showCodeSent.
     */
    private void getAllHospitalInfo2(boolean isEncrypt, String password, Boolean checkPassWord, String phone, boolean fLoginInterface, JSONObject json) {
        Map<String, String> values = new HashMap<>();
        if (isEncrypt) {
            values.put("password", CompressUtils.encodeString(password));
        } else {
            values.put("password", CompressUtils.encodeString(CommonUtil.md5Hex(password)));
        }
        values.put("phone", phone);
        String url = "https://hospital.example/doctor/login/allHospital";
        VolleyRequestManager.getInstance()
                .postJsonWithHeaders(
                        url,                 // 接口地址
                        headers -> new LoginPrefs().putHospitalTokenFrom(headers).apply(),
                        response -> {
                            if (view == null) {
                                return;
                            }
                            // A password not flagged as encoded resets the session hospital info
                            // to an empty object, so an older hospital is not reused unless
                            // saveDoctorInfo replaces it; a flagged one keeps the previous value.
                            if (!isEncrypt) {
                                UserSession.setHospitalUserInfo(new NetHospitalUserInfo());
                            }

                        int code = response.optInt("code", -1);
                        if (code == 0) {
                            // 保存互联网医院数据
                            saveDoctorInfo(response);
                            // Follows saveDoctorInfo, so it sees the hospital just stored.
                            connectHospital(UserSession.getHospitalUserInfo().getHospital());

                            // 保存登陆信息
                            saveLoginState(json, checkPassWord, phone, password, fLoginInterface, isEncrypt);
                        } else {
                            if (view != null) {
                                // optInt here has a default of 0, so a reply without "code" gets
                                // -1 above and lands in this branch, but it is shown as "0".
                                view.showCodeSent(String.valueOf(response.optInt("code")), response.optString("error"));
                            }
                        }
                    }, error -> {
                        ToastUtils.showToast("获取互联网医院账号失败");
                        LogUtils.logMessage("获取互联网医院账号失败：" + error);
                        if (view != null) {
                            // Network failures show a fixed "-1" code and message as well as the
                            // toast.
                            view.showCodeSent("-1", "登录互联网医院账号失败");
                        }
                    }, values);
    }
}
