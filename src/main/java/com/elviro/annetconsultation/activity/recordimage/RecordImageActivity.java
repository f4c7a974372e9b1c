/*
 * Hosts the record-image screen as the view half of a presenter pair: it styles the title bar and
 * forwards every click to the presenter. On creation it binds the presenter to its views before
 * asking it to load the intent data. The presenter calls back through setSelectMode, and a back
 * key press lets the presenter return the result.
 */
package com.elviro.annetconsultation.activity.recordimage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;

import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

public class RecordImageActivity extends MVPBaseActivity<RecordImageView, RecordImagePresenter>
        implements RecordImageView, View.OnClickListener {

    private void initView() {
        setupTitleBar();
        titleBar.setBackgroundResource(R.color.common_bg_gray);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        centerTitle.setVisibility(View.GONE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(CommonUtil.getStringRes(R.string.record_select));
        rightText.setTextColor(getResources().getColor(R.color.common_font_blue));
        tabText.setText(CommonUtil.getStringRes(R.string.record_photo));
        tabText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
    }

    @Override
    public void setSelectMode(boolean selectMode) {
        // The right label reads cancel while selecting and select otherwise, so one button both
        // enters and leaves select mode.
        rightText.setText(CommonUtil.getStringRes(selectMode ? R.string.annet_cancel : R.string.record_select));
    }

    @SuppressWarnings("unused")
    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_image);
        initView();
        // bindViews must run before initData, because initData writes into the title text and
        // adapter that bindViews looks up and creates.
        presenter.bindViews(this);
        presenter.initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            presenter.finishWithResult();
        }
        return super.onKeyDown(keyCode, event);
    }

}
