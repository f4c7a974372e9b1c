/*
 * Full-screen QR code viewer: the text from the CodeUrl extra is rendered as a 200-size QR bitmap,
 * the window brightness is forced to full, and tapping the image closes the activity.
 */
package com.elviro.annetconsultation.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elviro.annetconsultation.util.QrCodeUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.zxing.WriterException;

public class BigQRCodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView qrImageView;
    private String codeUrl;

    /**
     * 窗口亮度设置为最大值
     */
    private void setMaxBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The override applies to this window only, not to the system brightness setting.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(lp);
    }

    private void showQrCode() {
        qrImageView = (ImageView) findViewById(R.id.iv_big_qrcode);
        // A blank value shows an error toast and leaves the image empty, while an encoding failure
        // is only printed. Either way the click listener is still set, so a tap closes the screen.
        if(!CommonUtil.isBlank(codeUrl)) {
            try {
                Bitmap mBitmap = QrCodeUtil.createQrCode(codeUrl, 200);
                qrImageView.setImageBitmap(mBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }else{
            ToastUtils.showToast(CommonUtil.getStringRes(R.string.create_qr_error));
        }

        qrImageView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_qrcode);
        codeUrl = getIntent().getStringExtra("CodeUrl");

        showQrCode();
        setMaxBrightness();
    }
}
