/*
 * Sets the layout, then hands this activity to the presenter to build the screen and afterwards
 * load its data. The confirm page's behaviour lives in the presenter; the activity holds no fields
 * of its own.
 */
package com.elviro.annetconsultation.activity.customrecordconfirm;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

/**
 * 把自定义病历发到讨论组前的确认页：显示病历的患者信息，取消或发送。
 * 打开时可带 "sessionId"（已有讨论组）、"medicalRecordBean"、"selectMap"（选中的成员）；
 * 发送成功后以结果码1005返回卡片、讨论组号和病历。
 */
public class CustomRecordConfirmActivity extends MVPBaseActivity<CustomRecordConfirmContract.View, CustomRecordConfirmPresenter>
        implements CustomRecordConfirmContract.View {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_record_confirm);
        presenter.initView(this);
        presenter.initData();
    }
}
