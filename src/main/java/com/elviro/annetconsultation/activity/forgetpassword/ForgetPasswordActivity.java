/*
 * Lets a user reset a forgotten password by phone: request an SMS code, enter the new password
 * twice, and submit. Requesting a code starts a Timer that posts a message to CountdownHandler
 * every second. The handler counts countDownSeconds down on the button and re-enables it after 60
 * seconds; a non-null timer keeps the button disabled while the user types. Submitting validates
 * the fields and the password strength (scored by the native DcmtkJni check), posts the MD5 of the
 * password to /users/forgetPwd, and on success clears IM local data and logs in through the
 * LoginPresenter. The LoginView callbacks then route onward: hideLoading saves credentials and
 * opens MainActivity, and showCodeSent opens the verification login.
 */
package com.elviro.annetconsultation.activity.forgetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.ThemeResources;
import com.elviro.annetconsultation.activity.accountmodifypassword.AccountModifyPasswordPresenter;
import com.elviro.annetconsultation.activity.login.LoginActivity;
import com.elviro.annetconsultation.activity.login.LoginPresenter;
import com.elviro.annetconsultation.activity.login.LoginView;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.ResponseMessage;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.NetworkUtils2;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPasswordActivity extends MVPBaseActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener, TextWatcher {

    private EditText confirmPasswordInput;
    private Button modifyButton;
    private Button identifyButton;
    private EditText phoneInput;
    private EditText identifyCodeInput;
    private EditText newPasswordInput;
    /**
     * Receives the once-per-second tick posted from the timer thread and updates the code button
     * on the thread that created the handler.
     */
    private CountdownHandler countdownHandler;
    private DcmtkJni dcmtkJni;
    /**
     * Snapshots of the four inputs, refreshed on each button click; hideLoading reuses phone and
     * newPassword to save the login state.
     */
    private String phone;
    private String identifyCode;
    private String newPassword;
    private String confirmPassword;
    private TextView accountPasswordStrengthTip;
    private TextView confirmPassStrengthTip;
    /**
     * Non-null while a countdown runs; onTextChanged reads it to keep the code button disabled.
     */
    private Timer timer = null;
    /**
     * Seconds left on the code button, kept between 0 and 60 and reset to 60 when a countdown
     * finishes.
     */
    private int countDownSeconds = 60;

    @Override
    public void showLoading() {
    }

    @Override
    public void showLoginResult(String userName, String password) {
    }

    @Override
    public void showLoginFailure(String phone, String code, String errorMessage) {
    }

    /**
     * Taken as the cue to leave this screen for the verification login; the parameters are not
     * used.
     */
    @Override
    public void showCodeSent(String phoneNumber, String errorMessage) {
        ActionLogger.logAction(2, "Phone");
        DialogUtil.dismissAll();
        LoginActivity.startVerificationLogin(this);
        finish();
    }

    /**
     * On this screen, the end of loading is taken as a successful auto-login: the credentials are
     * saved and MainActivity replaces this activity.
     */
    @Override
    public void hideLoading() {
        saveLoginState(phone, newPassword);
        ActionLogger.logAction(1, "Phone");
        DialogUtil.dismissAll();
        Intent intent = new Intent(ForgetPasswordActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void initViews() {
        // The title bar is set up first, then styled with a grey back icon, a hidden right button
        // and dark title text.
        initTitleBar();

        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.btn_nav_back_grey);
        rightButton.setVisibility(View.INVISIBLE);

        titleText.setText(CommonUtil.getStringRes(R.string.forgot_password));
        titleText.setTextColor(getResources().getColor(R.color.common_font_dark_gray));

        backButton.setOnClickListener(this);

        phoneInput = findViewById(R.id.et_forget_password_phone);
        identifyCodeInput = findViewById(R.id.et_forget_password_identify_code);
        newPasswordInput = findViewById(R.id.et_forget_password_new_password);
        confirmPasswordInput = findViewById(R.id.et_forget_password_confirm_password);

        // All four inputs share this activity as TextWatcher, so any edit re-evaluates both
        // buttons and the strength tips.
        confirmPasswordInput.addTextChangedListener(this);
        identifyCodeInput.addTextChangedListener(this);
        newPasswordInput.addTextChangedListener(this);

        phoneInput.addTextChangedListener(this);

        identifyButton = findViewById(R.id.btn_forget_password_identifying);
        modifyButton = findViewById(R.id.btn_forget_password_instant_modify);
        // Both buttons start disabled and are enabled only by onTextChanged once their fields have
        // text.
        modifyButton.setEnabled(false);
        modifyButton.setBackgroundResource(ThemeResources.getButtonSelector());
        identifyButton.setEnabled(false);
        identifyButton.setBackgroundResource(ThemeResources.getButtonSelector());

        identifyButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);

        accountPasswordStrengthTip = findViewById(R.id.tv_forget_password_tip);
        confirmPassStrengthTip = findViewById(R.id.tv_forget_confirm_password_tip);
    }

    /**
     * Success needs both code OK and message success. It then clears the IM local data before
     * auto-login with the plain new password. On failure, the server message is shown only when it
     * equals the verification-code error text; otherwise a generic failure toast is shown.
     */
    private void onPasswordModified(String phone, String password, JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logWithTag(AccountModifyPasswordPresenter.class, response.toString());
        ResponseMessage<Object> responseMessage = JsonUtils.parseObject(response, new TypeToken<ResponseMessage<Object>>() {
        }.getType());
        if (responseMessage.getCode().equals("OK") && "success".equals(responseMessage.getMessage())) {
            LogUtils.logWithTag(ForgetPasswordActivity.class, "密码修改成功");
            TencentImHelper.clearLocalData();
            autoLogin(phone, password);
        } else {
            if ("验证码错误".equals(responseMessage.getMessage())) {
                ToastUtils.showToast(responseMessage.getMessage());
            } else {
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.password_modify_fail));
            }
            LogUtils.logWithTag(ForgetPasswordActivity.class, "密码修改失败");
        }
    }

    private void autoLogin(final String name, final String password) {
        // Hands the plain password to the presenter; the outcome comes back through the LoginView
        // callbacks.
        presenter.loginByPhone(name, password, Boolean.FALSE, false, true);
    }

    /**
     * Shows a progress dialog, which both the success and error paths dismiss, and sends the MD5
     * hex of the password together with the phone and code.
     */
    private void requestModifyPassword(final String phone, final String password, String identifyCode) {
        DialogUtil.showProgressWithText(this, CommonUtil.getStringRes(R.string.on_modify_password));

        String reqUrl = ServerUrls.getAppUrl() + "/users/forgetPwd";
        Map<String, Object> map = new HashMap<>();
        map.put("phone", phone);
        map.put("password", CommonUtil.md5Hex(password));
        map.put("securityCode", identifyCode);

        final VolleyRequestManager requestManager = VolleyRequestManager.getInstance();
        requestManager.requestJson(
                reqUrl,
                response -> onPasswordModified(phone, password, response),
                error -> {
                    LogUtils.handleVolleyErrorFor(ForgetPasswordActivity.class, error);
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.password_modify_fail));
                    DialogUtil.dismissAll();
                },
                map, false
        );
    }

    /**
     * Stores the user name, the MD5 of the password and a logged-in flag; init is called with the
     * user_info file name before any put.
     */
    private void saveLoginState(String userName, String password) {
        SharedPrefs sharedPrefs = SharedPrefs.getInstance();
        sharedPrefs.init(this, "user_info");
        sharedPrefs.putString("userName", userName);
        sharedPrefs.putString("password", CommonUtil.md5Hex(password));
        sharedPrefs.putBoolean("login_state", Boolean.TRUE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.btn_forget_password_identifying:
                // The countdown starts before the request is sent, so the button stays locked even
                // if sending fails. With no network, neither happens and a network error dialog is
                // shown instead.
                phone = phoneInput.getText().toString();
                identifyCode = identifyCodeInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                boolean isNetworkAvailable = NetworkUtils2.isNetworkAvailable(this);
                if (isNetworkAvailable) {
                    startCountdown();
                    requestIdentifyCode();
                } else {
                    DialogUtil.showNetError(this);
                }

                break;
            case R.id.btn_forget_password_instant_modify:
                phone = phoneInput.getText().toString();
                identifyCode = identifyCodeInput.getText().toString();
                newPassword = newPasswordInput.getText().toString();
                confirmPassword = confirmPasswordInput.getText().toString();
                // Checks run in order and stop at the first failure: phone, code, either password
                // blank, mismatch, then strength.
                if (CommonUtil.isBlank(phone)) {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.phone_not_empty));
                    return;
                } else if (CommonUtil.isBlank(identifyCode)) {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.identifying_code_not_empty));
                    return;
                } else if (CommonUtil.isBlank(newPassword) || CommonUtil.isBlank(confirmPassword)) {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.new_passwords_not_empty));
                    return;
                } else if (!newPassword.equals(confirmPassword)) {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.twice_password_not_same));
                    return;
                }
                // The strength check reads the fields' current text, which matches the values just
                // read.
                if (checkPasswordValid()) {
                    requestModifyPassword(phone, newPassword, identifyCode);
                } else {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.password_weak));
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        initViews();
        // dcmtkJni and the handler are created after initViews; checkPasswordValid and the
        // countdown rely on them.
        dcmtkJni = new DcmtkJni();
        countdownHandler = new CountdownHandler(this);
    }

    @Override
    protected void onDestroy() {
        // The timer is cancelled before pending messages are removed, so it stops posting ticks
        // before the queue is cleared.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int phoneCount = phoneInput.length();
        int identifyCodeCount = identifyCodeInput.length();
        int accountPasswordCount = newPasswordInput.length();
        int confirmPasswordCount = confirmPasswordInput.length();

        // The code button needs a phone number and no running countdown; the modify button needs
        // all four fields non-empty.
        identifyButton.setEnabled(phoneCount != 0 && timer == null);
        modifyButton.setEnabled(phoneCount != 0 && identifyCodeCount != 0 && accountPasswordCount != 0 && confirmPasswordCount != 0);

        // Called here only to refresh the strength tips; its result is ignored.
        checkPasswordValid();
    }

    /**
     * Returns true only when both fields score 1 or 2 in the native check and both are at least 8
     * characters long. For example, scores 1 and 2 with lengths 8 and 8 pass, while a 7-character
     * confirm entry fails whatever its score.
     */
    private boolean checkPasswordValid() {
        Boolean isAccountPasswordVaild = false;
        Boolean isConfirmPasswordVaild = false;
        Boolean isVaild = false;
        // accountPasswordInputLength holds the confirm field's length and confirmInputLength the
        // new password's length; the blocks below use them that way.
        int accountPasswordInputLength = confirmPasswordInput.length();
        int confirmInputLength = newPasswordInput.length();
        if (confirmInputLength > 0) {
            String passCodeStr = newPasswordInput.getText().toString();
            int accountPasswordCode = dcmtkJni.CheckPasswordSafetyLevel(passCodeStr);
            // Score 0 shows the password_no tip and leaves the field invalid, while 1 and 2 show
            // their tips and mark the field valid. Any other score keeps the previous tip text and
            // counts as invalid.
            if (accountPasswordCode == 0) {
                accountPasswordStrengthTip.setText(CommonUtil.getStringRes(R.string.password_no));
                accountPasswordStrengthTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (accountPasswordCode == 1) {
                accountPasswordStrengthTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                accountPasswordStrengthTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isAccountPasswordVaild = true;
            } else if (accountPasswordCode == 2) {
                accountPasswordStrengthTip.setText(CommonUtil.getStringRes(R.string.password_good));
                accountPasswordStrengthTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                isAccountPasswordVaild = true;
            }

            accountPasswordStrengthTip.setVisibility(View.VISIBLE);
        } else {
            accountPasswordStrengthTip.setVisibility(View.GONE);
        }

        // Applies the same scoring to the confirm field, which drives its own tip.
        if (accountPasswordInputLength > 0) {
            String passCodeStr = confirmPasswordInput.getText().toString();
            int accountPasswordCode = dcmtkJni.CheckPasswordSafetyLevel(passCodeStr);
            if (accountPasswordCode == 0) {
                confirmPassStrengthTip.setText(CommonUtil.getStringRes(R.string.password_no));
                confirmPassStrengthTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle0);
            } else if (accountPasswordCode == 1) {
                confirmPassStrengthTip.setText(CommonUtil.getStringRes(R.string.password_mid));
                confirmPassStrengthTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle1);
                isConfirmPasswordVaild = true;
            } else if (accountPasswordCode == 2) {
                confirmPassStrengthTip.setBackgroundResource(R.drawable.shape_password_rounded_rectangle2);
                confirmPassStrengthTip.setText(CommonUtil.getStringRes(R.string.password_good));
                isConfirmPasswordVaild = true;
            }

            confirmPassStrengthTip.setVisibility(View.VISIBLE);
        } else {
            confirmPassStrengthTip.setVisibility(View.GONE);
        }

        if (isAccountPasswordVaild && isConfirmPasswordVaild) {
            isVaild = true;
        }

        /*两次输入的密码都不得少于8位*/
        if ((confirmInputLength < 8) || (accountPasswordInputLength < 8)) {
            isVaild = false;
        }

        return isVaild;
    }

    /**
     * 请求服务端发送验证码
     */
    private void requestIdentifyCode() {
        phone = phoneInput.getText().toString();
        // Each callback result only produces toasts; the countdown is not stopped on failure.
        TencentImHelper.getPhoneCode(phone, new ResponseCallBack() {
            @Override
            public void failCallBack(String errMsg) {
                ToastUtils.showToast(errMsg);
                LogUtils.logWithTag(ForgetPasswordActivity.class, errMsg);
            }

            @Override
            public void successCallBack(Object o) {
                if (o != null) {
                    Map<String, String> map = (Map<String, String>) ((ResponseMessage) o).getData();
                    // A userNotFind entry in the data map is reported as a missing account instead
                    // of the code-sent message.
                    if (map.get("userNotFind") != null) {
                        ToastUtils.showToast(CommonUtil.getStringRes(R.string.account_not_exist));
                        return;
                    }
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.success_send_identify));
                }
            }
        });
    }

    /**
     * 开始验证码倒计时
     */
    private void startCountdown() {
        // The first tick fires at once, then every second; each posts message 1 for the handler to
        // process.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                countdownHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }

    /**
     * Handles two messages: 1 is the countdown tick, and 0 sends the user to the verification
     * login when WelcomeActivity is on top.
     */
    private class CountdownHandler extends Handler {
        private final WeakReference<Context> activityRef;

        public CountdownHandler(Context context) {
            activityRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                ForgetPasswordActivity forgetPasswordActivity = (ForgetPasswordActivity) activityRef.get();
                switch (msg.what) {
                    case 0:
                        LogUtils.logWithTag(ForgetPasswordActivity.class, "自动登录出错，请注册后登录或者手动登录！");
                        // Redirects only when WelcomeActivity is the top activity; otherwise it
                        // just logs.
                        if (CCPApplication.getInstance().isTopActivity("WelcomeActivity")) {
                            LoginActivity.startVerificationLogin(ForgetPasswordActivity.this);
                            finish();
                        } else {
                            LogUtils.logWithTag(ForgetPasswordActivity.class, "在LoginActivity里面不做跳转！");
                        }
                        break;
                    case 1:
                        /*验证码倒计时*/
                        if ((countDownSeconds > 0) && (countDownSeconds <= 60)) {
                            countDownSeconds--;
                            UiUtils.setButtonText(identifyButton, CommonUtil.getStringRes(R.string.re_get_identify_code) + countDownSeconds);
                            identifyButton.setEnabled(false);
                        } else if (countDownSeconds == 0) {
                            countDownSeconds = 60;
                            UiUtils.setButtonText(identifyButton, CommonUtil.getStringRes(R.string.get_verify_code));
                            identifyButton.setEnabled(true);
                            timer.cancel();
                            // Clearing the field lets onTextChanged enable the code button again.
                            timer = null;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
