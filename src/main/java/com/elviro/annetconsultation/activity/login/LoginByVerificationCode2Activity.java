/*
 * Second step of code login: it shows the phone, runs a 60-second resend countdown from the shared
 * lastSendTime, and submits the code once the input reports completion. The server reply is
 * handled by two callbacks. One stores authorization and hospital token values into LoginPrefs.
 * The other parses the body, saves doctor and hospital data when there is exactly one doctor
 * entry, and hands the user's base info to a pool thread. That thread resets stored user data and
 * starts app and IM login, then posts back to the main thread to clear the activity stack and open
 * MainActivity.
 */
package com.elviro.annetconsultation.activity.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.ThreadPoolManager;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.LoginByVerificationCodeBean;
import com.elviro.annetconsultation.bean.UserBaseInfoBean;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfoBO;
import com.elviro.annetconsultation.bean.nethospitaluser.Hospital;
import com.elviro.annetconsultation.bean.nethospitaluser.NetHospitalUserInfo;
import com.elviro.annetconsultation.bean.nethospitaluser.UserInfoBO;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.UserInfoManager;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.tencent.IMLoginManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.tencent.TencentMessageHandler;
import com.elviro.annetconsultation.util.DeviceUtil;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.MainHandler;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.VerifyEditText;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 验证码登录界面第二步
 * 获取验证码后倒计时60秒
 */
public class LoginByVerificationCode2Activity extends FragmentActivity {

    private TextView countdownView;

    private TextView resendButton;

    /**
     * Static so the first step can set it before this activity exists; while it is zero, the
     * countdown ends at once.
     */
    public static long lastSendTime = 0;

    private VerifyEditText codeEditText;
    private String phone;

    @SuppressLint("SetTextI18n")
    private void updateCountdown() {
        // Integer division floors the result: 2,500 ms elapsed gives 2 s passed and 58 remaining,
        // and at 60,000 ms the remaining time is 0, so the resend button replaces the countdown.
        long passedSeconds = (System.currentTimeMillis() - lastSendTime) / 1000;
        long remainingSeconds = 60 - passedSeconds;
        if (remainingSeconds <= 0) {
            countdownView.setVisibility(View.GONE);
            resendButton.setVisibility(View.VISIBLE);
            return;
        }
        countdownView.setText(remainingSeconds + "s  后可重新获取");
        // Reschedules itself every second through the view's handler until the remaining time
        // reaches zero.
        countdownView.postDelayed(this::updateCountdown, 1000);
    }

    /**
     * 保存医生、医院相关信息
     */
    private void saveDoctorInfo(UserInfoBO userInfoBO) {
        if (userInfoBO != null) {
            List<DoctorInfoBO> doctorInfoBOList = userInfoBO.getDoctorInfoBOList();
            if (doctorInfoBOList == null || doctorInfoBOList.size() == 0) {
                return;
            }
            // Session info is set only for exactly one entry; a list of two or more leaves
            // UserSession untouched here.
            if (doctorInfoBOList.size() == 1) {
                DoctorInfoBO doctorInfoBO = doctorInfoBOList.get(0);
                DoctorInfo doctorInfo = doctorInfoBO.getDoctorInfo();
                Hospital hospitalInfo = doctorInfoBO.getHospital();
                NetHospitalUserInfo netHospitalUserInfo = new NetHospitalUserInfo();
                netHospitalUserInfo.setInfo(doctorInfo);
                netHospitalUserInfo.setHospital(hospitalInfo);
                netHospitalUserInfo.setVisitDepartmentList(doctorInfoBO.getVisitDepartmentList());
                UserSession.setNetHospitalUserInfo(netHospitalUserInfo);
            }

        }

    }

    /**
     * 登录成功后，利用腾讯IM登录
     */
    private void loginInBackground(final UserBaseInfoBean usersBaseInfoBO) {
        // completeLogin does storage and IM work, so it runs on a pool thread instead of the main
        // thread.
        ThreadPoolManager.getInstance().execute(() -> completeLogin(usersBaseInfoBO));
    }

    private void readPhoneExtra() {
        phone = getIntent().getStringExtra("phone");
    }

    private void initViews() {
        TextView phoneView = findViewById(R.id.tv_phone);
        phoneView.setText(phone);

        codeEditText = findViewById(R.id.verification_code);
        // The code is submitted automatically when the input reports completion; there is no
        // separate submit action.
        codeEditText.setOnInputCompleteListener(this::verifyCode);
        countdownView = findViewById(R.id.tv_verification_time);
        resendButton = findViewById(R.id.send_verification_code);
        resendButton.setOnClickListener(this::onResendClick);
        showCountdown();
    }

    /**
     * 跳转到主页面
     */
    private void goToMain() {
        // All tracked activities are finished before MainActivity starts, so back navigation does
        // not lead to the login screens.
        ActivityStack.getInstance().finishAll();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * 完成登录
     */
    private void completeLogin(UserBaseInfoBean usersBaseInfoBO) {
        LoginPrefs prefs = new LoginPrefs();
        prefs.putUserBaseInfo(usersBaseInfoBO);
        prefs.apply();
        // The previous user's stored records, cache and session are cleared before the new user is
        // saved; swapping these steps would erase the new user's data.
        UserInfoManager.getInstance().getUserDao().clear();
        UserInfoManager.getInstance().getCacheDao().clearAll();
        UserSession.clear();
        UserSession.setUserId(usersBaseInfoBO.getUserId());
        UserInfoManager.getInstance().getUserDao().saveUser(usersBaseInfoBO);
        // A failure in AppManager initialization is only logged, so IM login and navigation still
        // happen.
        try {
            AppManager.getInstance().initialize();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // The returned instance is discarded; the call is made only for what getInstance itself
        // does.
        TencentMessageHandler.getInstance();
        LogUtils.info("登录流程时间戳：" + System.currentTimeMillis() + "initMsgDB");
        IMLoginManager.getInstance().login();
        DialogUtil.dismissAll();
        // goToMain works with activities, so it is posted back to the main thread from this pool
        // thread.
        MainHandler.getInstance().post(this::goToMain);
    }

    private void onResendClick(View view) {
        resendCode();
    }

    /**
     * 验证码请求响应
     */
    private void handleLoginResponse(JSONObject dataJava) {
        LogUtils.debug(dataJava.toString());
        InternetHospitalResponse<LoginByVerificationCodeBean.LoginData> data = JsonUtils.fromJson(dataJava.toString(),
                LoginByVerificationCodeBean.class);
        // Success requires code 0 and non-null data; any other reply shows the server's error
        // text. On success the waiting dialog stays up until completeLogin dismisses it.
        if (data.getCode() == 0 && data.getData() != null) {
            UserInfoBO usersBaseInfoBO = data.getData().getAllHospitalData();
            if (usersBaseInfoBO == null) {
                DialogUtil.dismissAll();
                ToastUtils.show("请求异常");
                return;
            }
            saveDoctorInfo(usersBaseInfoBO);
            loginInBackground(usersBaseInfoBO.getUsersBaseInfo());
        } else {
            DialogUtil.dismissAll();
            ToastUtils.show(data.getError());
            LogUtils.debug(data.getError());
        }
    }

    private void verifyCode(String code) {
        final Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("device", DeviceUtil.getDeviceId(this));
        paramsMap.put("securityCode", code);
        String url = "https://hospital.example/doctor/loginByPhoneCode";
        // The dialog stays until the error callback, a failure path in handleLoginResponse, or
        // completeLogin dismisses it.
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithHeaders(url,
                response -> {
                    // Values taken from this callback's argument are written to LoginPrefs
                    // separately from the body handling.
                    LoginPrefs prefs = new LoginPrefs();
                    prefs.putMasterAuthorizationFrom(response);
                    prefs.putHospitalTokenFrom(response);
                    prefs.apply();
                },
                this::handleLoginResponse,
                error -> {
                    DialogUtil.dismissAll();
                    ToastUtils.show("请求异常");
                    LogUtils.logThrowable(error);
                },
                paramsMap
        );
    }

    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, LoginByVerificationCode2Activity.class);
        // The key must match the one read in readPhoneExtra.
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    private void resendCode() {
        TencentImHelper.getPhoneCode(phone, new ResponseCallBack() {
            @Override
            public void failCallBack(String msg) {
                ToastUtils.show(msg);
            }

            @Override
            public void successCallBack(Object data) {
                // A successful resend restarts the 60-second window from now; a failure only shows
                // the message and leaves the resend button visible.
                lastSendTime = System.currentTimeMillis();
                showCountdown();
                ToastUtils.show(CommonUtil.getStringRes(R.string.success_send_identify));
            }
        });
    }

    private void showCountdown() {
        countdownView.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.GONE);
        updateCountdown();
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_verification_code_2);
        // The phone must be read before initViews, which displays it.
        readPhoneExtra();
        initViews();
    }
}
