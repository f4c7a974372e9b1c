/*
 * Password sign-in screen. It pre-fills the last saved phone number, checks that phone and
 * password are not blank, shows a waiting dialog and asks the presenter to log in. The presenter
 * answers through the LoginView callbacks. hideLoading acts as the success path: it saves the
 * account to the "user_info" preferences and opens MainActivity. showCodeSent and showLoginResult
 * close dialogs and show a toast, and showLoginFailure only closes dialogs. Links lead to password
 * recovery, SMS-code login and registration.
 */
package com.elviro.annetconsultation.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.activity.forgetpassword.ForgetPasswordActivity;
import com.elviro.annetconsultation.activity.main.MainActivity;
import com.elviro.annetconsultation.activity.register.RegisterActivity;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.SharedPrefs;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 手机号密码登录界面
 * Every way back to sign-in opens here, with the SMS-code login on top (its "password login" returns here).
 */
public class LoginActivity extends MVPBaseActivity<LoginView, LoginPresenter> implements LoginView, View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;

    /**
     * 打开验证码登录（其下为密码登录）
     */
    public static void startVerificationLogin(Context context) {
        // startActivities puts LoginActivity below the SMS-code screen in one back stack, so
        // pressing Back there shows this screen.
        context.startActivities(new Intent[]{new Intent(context, LoginActivity.class),
                new Intent(context, LoginByVerificationCode1Activity.class)});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar();
        // INVISIBLE hides the back and right views but keeps their space in the title bar.
        backButton.setVisibility(View.INVISIBLE);
        rightView.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.login_by_password));
        phoneEdit = findViewById(R.id.et_login_phone);
        passwordEdit = findViewById(R.id.et_login_password);
        SharedPrefs prefs = SharedPrefs.getInstance();
        // init selects the "user_info" store before reading, and hideLoading repeats it before
        // writing the same keys.
        prefs.init(this, "user_info");
        phoneEdit.setText(prefs.getString("userName", ""));
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_login_forget_password).setOnClickListener(this);
        findViewById(R.id.tv_login_by_verification_code).setOnClickListener(this);
        findViewById(R.id.tv_login_register).setOnClickListener(this);
        // after a switch of account (SwitchAccountListFragment) the new account is signed in already
        if ("SwitchAccount".equals(getIntent().getStringExtra("FROM")) && prefs.getBoolean("login_state", false)) {
            // The screen is fully built before this check. finish then removes it, so Back from
            // MainActivity does not return to sign-in.
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_login_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.tv_login_by_verification_code:
                LoginByVerificationCode1Activity.start(this);
                break;
            case R.id.tv_login_register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // Only the phone is trimmed; the password is sent exactly as typed, spaces included.
        String phone = phoneEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (CommonUtil.isBlank(phone)) {
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.phone_not_empty));
            return;
        }
        if (CommonUtil.isBlank(password)) {
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.password_not_empty));
            return;
        }
        showLoading();
        presenter.loginByPhone(phone, password, Boolean.FALSE, false, true);
    }

    @Override
    public void showLoading() {
        DialogUtil.showWaitingDialog(this);
    }

    @Override
    public void hideLoading() {
        // The phone is trimmed the same way as in login(), so the saved userName matches what was
        // sent if the field was not edited in between. The password is stored only after
        // CommonUtil.md5Hex. login_state true is the flag the switch-account check in onCreate
        // reads.
        SharedPrefs prefs = SharedPrefs.getInstance();
        prefs.init(this, "user_info");
        prefs.putString("userName", phoneEdit.getText().toString().trim());
        prefs.putString("password", CommonUtil.md5Hex(passwordEdit.getText().toString()));
        prefs.putBoolean("login_state", true);
        prefs.putBoolean("first_boot", false);
        DialogUtil.dismissAll();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void showCodeSent(String code, String message) {
        DialogUtil.dismissAll();
        // A blank server message falls back to the generic login_fail text.
        ToastUtils.showToast(CommonUtil.isBlank(message) ? CommonUtil.getStringRes(R.string.login_fail) : message);
    }

    @Override
    public void showLoginResult(String code, String message) {
        showCodeSent(code, message);
    }

    @Override
    public void showLoginFailure(String phone, String password, String userId) {
        // Only the dialog closes; the entered phone and password stay in the fields for another
        // try.
        DialogUtil.dismissAll();
    }
}
