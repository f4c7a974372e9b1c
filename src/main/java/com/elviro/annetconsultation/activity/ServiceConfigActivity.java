/*
 * Screen with two image toggles, one for picture-text and one for phone consultation. Each tap
 * flips that button's own boolean and swaps its background. The first tap sets the off drawable
 * and the flag to true, and the next tap sets the on drawable and the flag to false. The flags
 * live only in this activity instance; nothing in this class saves or sends them.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elviro.hospital.szykyy.R;

public class ServiceConfigActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mImageTxtCustomBtn;
    private ImageView mPhoneCustomBtn;
    /**
     * Both flags start false, so each button shows whatever the layout gives it until its first
     * tap.
     */
    private boolean image_txt_status =false;
    private boolean phone_status = false;
    private void initViews() {
        mImageTxtCustomBtn = (ImageView) findViewById(R.id.iv_service_image_text_consultation);
        mPhoneCustomBtn = (ImageView) findViewById(R.id.iv_service_phone_consultation);
        mImageTxtCustomBtn.setOnClickListener(this);
        mPhoneCustomBtn.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_service_image_text_consultation: // 图文咨询
                if (!image_txt_status) {
                    mImageTxtCustomBtn.setBackgroundResource(R.drawable.off_button);
                    image_txt_status = true;
                } else {
                    mImageTxtCustomBtn.setBackgroundResource(R.drawable.on_button);
                    image_txt_status = false;
                }
                break;
            case R.id.iv_service_phone_consultation: // 电话咨询
                if (!phone_status) {
                    mPhoneCustomBtn.setBackgroundResource(R.drawable.off_button);
                    phone_status = true;
                } else {
                    mPhoneCustomBtn.setBackgroundResource(R.drawable.on_button);
                    phone_status = false;
                }
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_config);
        initViews();
    }
}
