/*
 * Shows one desktop registration request and lets the user approve or reject it. onCreate reads
 * the PCAuthorizeBean extra, fills the text fields and calls showState. decide writes the choice
 * into the bean and into the local authorization records through the push manager. It then calls
 * showState again, so the buttons and the status text update.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.utils.StringUtil;
import com.elviro.hospital.szykyy.R;

/**
 * 电脑端产品注册（授权）申请的详情：医院、申请人、电话、业务员、有效天数、理由；申请（type "2"）未处理
 * （isAuthorize "0"）时可“同意”（"1"）或“拒绝”（"2"），结果记在本机的授权记录里。extras：mPCAuthorizeBean。
 */
public class PcAnnetAuthorizeActivity extends BaseActivity {

    private PCAuthorizeBean bean;
    private TextView stateText;
    private View decisionLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pc_annet_authorize);
        initHeadView();
        titleText.setText(R.string.pc_authorize_title);
        backButton.setOnClickListener(v -> finish());
        rightView.setVisibility(View.INVISIBLE);

        bean = (PCAuthorizeBean) getIntent().getSerializableExtra("mPCAuthorizeBean");
        // Without the bean there is nothing to show, so the page closes before any view is filled.
        if (bean == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.tv_authorize_hospital)).setText(bean.getHospital());
        ((TextView) findViewById(R.id.tv_authorize_name)).setText(bean.getName());
        ((TextView) findViewById(R.id.tv_authorize_tel)).setText(bean.getTelNo());
        ((TextView) findViewById(R.id.tv_authorize_salesman)).setText(StringUtil.stringStitching(bean.getSalesmanName(), "  ", bean.getSalesmanTelNo()));
        ((TextView) findViewById(R.id.tv_authorize_days)).setText(bean.getEffectiveDays());
        ((TextView) findViewById(R.id.tv_authorize_reason)).setText(bean.getReason());
        ((TextView) findViewById(R.id.tv_authorize_time)).setText(bean.getPushMsgTime());
        stateText = (TextView) findViewById(R.id.tv_authorize_state);
        decisionLayout = findViewById(R.id.ll_authorize_decision);
        findViewById(R.id.tv_authorize_agree).setOnClickListener(v -> decide("1"));
        findViewById(R.id.tv_authorize_refuse).setOnClickListener(v -> decide("2"));
        showState();
    }

    private void showState() {
        String state = bean.getIsAuthorize();
        // The buttons show only for type "2" with a null or "0" state. For example, type "2" with
        // state "1" hides them and shows the agreed text. Any state other than "1" or "2" reads as
        // pending.
        boolean pending = "2".equals(bean.getType()) && (state == null || "0".equals(state));
        decisionLayout.setVisibility(pending ? View.VISIBLE : View.GONE);
        stateText.setText("1".equals(state) ? R.string.pc_authorize_agreed
                : "2".equals(state) ? R.string.pc_authorize_refused : R.string.pc_authorize_pending);
    }

    private void decide(String isAuthorize) {
        // The bean is updated first, so the following showState reflects the choice without a
        // reload.
        bean.setIsAuthorize(isAuthorize);
        AppManager.getInstance().getAuthorizePushManager().updateMsgIsAuthorize(bean.getPushGUID(), isAuthorize);
        showState();
    }
}
