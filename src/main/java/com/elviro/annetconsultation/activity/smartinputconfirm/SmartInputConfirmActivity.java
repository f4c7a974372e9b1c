/*
 * Confirm screen for a scanned smart-input computer. It reads the SmartInputInfoBean passed as
 * smartInputInfoBean and shows its IP in a formatted string. The confirm button passes that same
 * bean to presenter.confirmLogin, while cancel and back both just finish.
 */
package com.elviro.annetconsultation.activity.smartinputconfirm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.SmartInputInfoBean;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 智能录入确认：显示扫到的电脑，确认后保存这台电脑并进入语音录入；取消则关闭
 */
public class SmartInputConfirmActivity extends MVPBaseActivity<SmartInputConfirmContract.View, SmartInputConfirmPresenter>
        implements SmartInputConfirmContract.View {

    /**
     * The bean read from the intent extra, which the confirm button later passes to the presenter.
     */
    private SmartInputInfoBean smartInputInfoBean;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_input_confirm);
        initHead();
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        backButton.setOnClickListener(v -> finish());
        rightButton.setVisibility(View.GONE);
        rightText.setVisibility(View.GONE);
        UiUtils.setTextSafe(titleView, getString(R.string.smart_input_title));

        smartInputInfoBean = (SmartInputInfoBean) getIntent().getSerializableExtra("smartInputInfoBean");
        TextView pcView = findViewById(R.id.tv_smart_input_pc);
        // Without the extra, the IP line keeps its layout text and confirm passes a null bean to
        // the presenter.
        if (smartInputInfoBean != null) {
            UiUtils.setTextSafe(pcView, getString(R.string.smart_input_pc, smartInputInfoBean.getIP()));
        }
        findViewById(R.id.btn_smart_input_confirm).setOnClickListener(v -> presenter.confirmLogin(smartInputInfoBean));
        findViewById(R.id.tv_smart_input_cancel).setOnClickListener(v -> finish());
    }
}
