/*
 * Drives a code-request button from CountDownTimer callbacks. Each tick disables the button and
 * shows the label followed by the whole seconds left. onFinish makes the button clickable again,
 * with the plain label and the focus background.
 */
package com.elviro.annetconsultation.util2;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.elviro.hospital.szykyy.R;

/**
 * 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复为"重新获取"。
 */
public class IdentifyCountDown extends CountDownTimer {
    private final TextView button;

    public IdentifyCountDown(TextView button, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division truncates, so 59800 ms left shows as 59.
        button.setText(CommonUtil.getStringRes(R.string.re_get_identify_code) + millisUntilFinished / 1000);
        button.setBackgroundResource(R.drawable.shape_register_identify_normal_btn);
    }

    @Override
    public void onFinish() {
        button.setClickable(true);
        button.setText(CommonUtil.getStringRes(R.string.re_get_identify_code));
        button.setBackgroundResource(R.drawable.shape_register_identify_focus_btn);
    }
}
