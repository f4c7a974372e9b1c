/*
 * First step of code login: it collects a phone number and enables the send button only at exactly
 * 11 characters. Sending asks TencentImHelper.getPhoneCode for a code. On success it records the
 * send time in LoginByVerificationCode2Activity.lastSendTime, opens that second step with the
 * phone number and closes itself. On failure it shows and logs the message and stays open.
 */
package com.elviro.annetconsultation.activity.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.elviro.annetconsultation.activity.prescribe.SimpleTextWatcher;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 验证码登录界面第一步
 */
public class LoginByVerificationCode1Activity extends FragmentActivity {

    private EditText phoneEditText;
    private Button sendCodeButton;

    private void initViews() {
        UiUtils.showAppIcon((ImageView) findViewById(R.id.iv_logo));
        phoneEditText = findViewById(R.id.et_phone);
        phoneEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Enabled only at exactly 11 characters, so 10 or 12 disables it. The watcher
                // reads sendCodeButton only when text changes, which is after initViews has
                // assigned it below.
                sendCodeButton.setEnabled(s.length() == 11);
            }
        });
        sendCodeButton = findViewById(R.id.send_verification_code);
        sendCodeButton.setOnClickListener(this::onSendCodeClick);
        // Password login just finishes this screen, returning to whatever activity started it.
        findViewById(R.id.password_login).setOnClickListener(this::onPasswordLoginClick);
    }

    private void onSendCodeClick(View view) {
        requestVerificationCode();
    }

    private void onPasswordLoginClick(View view) {
        finish();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginByVerificationCode1Activity.class);
        context.startActivity(intent);
    }

    /**
     * 请求验证码
     */
    private void requestVerificationCode() {
        // The phone is captured as final so the success callback forwards exactly the number that
        // was sent, even if the field changes meanwhile.
        final String phone = phoneEditText.getText().toString();
        TencentImHelper.getPhoneCode(phone, new ResponseCallBack() {
            @Override
            public void failCallBack(String msg) {
                ToastUtils.show(msg);
                LogUtils.error(msg);
            }

            @Override
            public void successCallBack(Object data) {
                ToastUtils.show(CommonUtil.getStringRes(R.string.success_send_identify));
                // Set before the second step starts, because its countdown computes the remaining
                // seconds from this timestamp as soon as it is created.
                LoginByVerificationCode2Activity.lastSendTime = System.currentTimeMillis();
                LoginByVerificationCode2Activity.start(LoginByVerificationCode1Activity.this, phone);
                LoginByVerificationCode1Activity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_by_verification_code_1);
        initViews();
    }
}
