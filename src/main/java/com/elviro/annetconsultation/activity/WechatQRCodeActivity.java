/*
 * Shows a QR code drawn from the CodeUrl extra, with the window at full brightness. onCreate binds
 * the views, then initQrCode either renders the code or, when the extra is blank, hides the image
 * and shows the ll_test layout instead. Tapping the code opens BigQRCodeActivity with the same
 * CodeUrl, the close icon finishes, and tapping ll_test opens PaySuccessActivity and finishes.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.QrCodeUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 微信二维码
 */
public class WechatQRCodeActivity extends BaseActivity implements View.OnClickListener {
    private View paySuccessLayout;
    private ImageView closeButton;
    private ImageView qrImageView;
    /**
     * Read in initQrCode and reused by onClick, so the enlarged view receives the same value,
     * including null when the extra is absent.
     */
    private String codeUrl;

    /**
     * 初始化微信二维码
     */
    private void initQrCode() {
        // 获取WeChatCode
        codeUrl = getIntent().getStringExtra("CodeUrl");
        // 当前二维码为空
        if (CommonUtil.isBlank(codeUrl)) {
            qrImageView.setVisibility(View.GONE);
            paySuccessLayout.setVisibility(View.VISIBLE);
        } else {// 加载微信二维码
            // A width and height of 200 each are passed to QrCodeUtils.createQrCode, and the
            // resulting bitmap is set on the image view.
            Bitmap bitmap = QrCodeUtils.createQrCode(codeUrl, 200, 200);
            qrImageView.setImageBitmap(bitmap);
        }
    }

    /**
     * 提升屏幕亮度至最大值
     */
    private void setMaxBrightness() {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // BRIGHTNESS_OVERRIDE_FULL applies only to this window, so the system brightness setting
        // is left unchanged. The attributes must be passed back through setAttributes for the
        // change to take effect.
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(attributes);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        paySuccessLayout = findViewById(R.id.ll_test);
        qrImageView = (ImageView) findViewById(R.id.iv_wechatqr);
        qrImageView.setOnClickListener(this);
        closeButton = (ImageView) findViewById(R.id.iv_nav_close_black);
        closeButton.setOnClickListener(this);
        paySuccessLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_wechatqr:// 放大二维码
                Intent intent = new Intent();
                intent.putExtra("CodeUrl", codeUrl);
                intent.setClass(this, BigQRCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.iv_nav_close_black:// 关闭二维码
                finish();
                break;
            case R.id.ll_test:
                Intent intent1 = new Intent();
                intent1.setClass(this, PaySuccessActivity.class);
                startActivity(intent1);
                finish();
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_qr_code);
        initViews();
        // initViews must run before initQrCode, which uses qrImageView and paySuccessLayout.
        initQrCode();
        setMaxBrightness();
    }

}
