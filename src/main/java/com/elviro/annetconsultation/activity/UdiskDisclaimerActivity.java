/*
 * Shows the USB-drive PACS disclaimer. Both the back icon and the agree button just close the
 * page, and agreeing is not recorded here.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

/**
 * U盘PACS的免责声明
 */
public class UdiskDisclaimerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_udisk_disclaimer);
        initHeadView();
        titleText.setText(CommonUtil.getStringRes(R.string.udisk_disclaimer_title));
        backImage.setOnClickListener(v -> finish());
        // Agreeing sets no result for the caller.
        findViewById(R.id.btn_udisk_disclaimer_agree).setOnClickListener(v -> finish());
    }
}
