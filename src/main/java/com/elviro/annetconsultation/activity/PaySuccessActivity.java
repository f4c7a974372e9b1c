/*
 * Shows a static payment-result screen whose only action is the back button, which closes it.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;

import com.elviro.hospital.szykyy.R;

/**
 * 支付结果页：由WechatQRCodeActivity在没有二维码时点击提示行打开，只显示结果，返回即关闭。
 */
public class PaySuccessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initHeadView();
        titleText.setText(R.string.pay_result);
        // The activity itself is the listener, and onClick finishes for any view; back is the only
        // view registered.
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
