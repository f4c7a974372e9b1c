/*
 * Static explanation screen whose only behaviour is a shared header titled with the certification
 * explanation and a back button that finishes it.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

/**
 * 认证说明
 *
 */

public class CertificationActivity extends BaseActivity implements View.OnClickListener {

    protected void initTitleBar() {
        findHeadViews();
        baseHeadLayout.setBackgroundResource(R.color.common_base_head);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        // INVISIBLE rather than GONE keeps the right image's space in the header.
        rightImage.setVisibility(View.INVISIBLE);
        titleView.setText(CommonUtil.getStringRes(R.string.certification_explain));//认证说明
        titleView.setTextColor(getResources().getColor(R.color.common_font_black));
        backImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification);
        // Must follow setContentView, since findHeadViews looks the header views up in that
        // layout.
        initTitleBar();
    }
}
