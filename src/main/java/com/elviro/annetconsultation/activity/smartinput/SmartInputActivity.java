/*
 * Scan screen for smart input. The scan button calls presenter.smartInputScan, and every activity
 * result this screen gets is passed unchanged to presenter.onActivityResult, so handling the
 * result is left to the presenter.
 */
package com.elviro.annetconsultation.activity.smartinput;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 智能录入：扫描电脑端显示的二维码，与那台电脑配对后进入确认页
 */
public class SmartInputActivity extends MVPBaseActivity<SmartInputContract.View, SmartInputPresenter>
        implements SmartInputContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_input);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.smart_input_title));
        findViewById(R.id.btn_smart_input_scan).setOnClickListener(v -> presenter.smartInputScan());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on for every request and result code, including cancels where data is null.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
