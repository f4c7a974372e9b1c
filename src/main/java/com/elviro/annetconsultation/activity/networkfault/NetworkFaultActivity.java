/*
 * Shows a network-failure notice screen whose confirm button closes the activity.
 */
package com.elviro.annetconsultation.activity.networkfault;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;

import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.hospital.szykyy.R;

/**
 * 网络故障提示
 */
public class NetworkFaultActivity extends MVPBaseActivity<Object, Object> implements BaseView,
        View.OnClickListener {
    //确定
    private Button btnAscertain;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because findViewById there looks up the button
        // inside this content view.
        setContentView(R.layout.activity_network_failure);
        initViews();
    }

    private void initViews() {
        btnAscertain = (Button) findViewById(R.id.btn_ascertain);
        btnAscertain.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm button's id is handled; clicks from other views fall through the switch
        // and do nothing.
        switch (v.getId()){
            case R.id.btn_ascertain:
                finish();
                break;
        }
    }
}
