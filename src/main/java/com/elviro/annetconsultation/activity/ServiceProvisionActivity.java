/*
 * Static page for the service terms. It styles the header inherited from BaseActivity with the
 * common header background, a black back arrow, a black title from the string resources and a
 * hidden right-hand view, and it closes when the back arrow is tapped.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;

import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class ServiceProvisionActivity extends BaseActivity {
    private void initViews() {
        // The header fields in this class are used only after this call.
        initBaseHeadView();
        baseHeadView.setBackgroundResource(R.color.common_base_head);
        ivBaseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
        baseHeadRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvBaseHeadTitle, CommonUtil.getStringRes(R.string.annet_service_item));
        tvBaseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivBaseHeadBack.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_provison);
        initViews();
    }
}
