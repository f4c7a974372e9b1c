/*
 * Single-field editor for the account's specialty text, which is exchanged through the intent
 * extra "strAccountExpert". The incoming value prefills the field. A TextWatcher shows the title
 * bar's right text, which acts as the submit button, only while the field is non-blank. Submitting
 * returns the typed text with result code 1003 and finishes; back returns the value received on
 * entry.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

/**
 * 账号擅长输入页面
 */
public class AccountExpertWriteActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentEdit;
    private String expertName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_expert_write);
        readIntentExtras();
        // readIntentExtras must run first, because initViews uses expertName to prefill the field.
        initViews();
    }

    private void readIntentExtras() {
        expertName = getIntent().getStringExtra("strAccountExpert");
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        titleBar.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightImage.setVisibility(View.GONE);
        rightText.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getStringRes(R.string.accout_expert));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);
        contentEdit = (EditText) findViewById(R.id.et_account_expert_write);
        // The watcher is attached before setText, so a prefilled value already fires
        // afterTextChanged and makes the submit text visible.
        contentEdit.addTextChangedListener(textWatcher);
        if (!CommonUtil.isBlank(expertName)) {
            contentEdit.setText(expertName);
        }
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            String afterTextS = String.valueOf(editable);
            LogUtils.logWithTag(AccountExpertWriteActivity.class, "afterTextChanged--Editable--" + afterTextS);
            handlePageSubmitButton(editable);
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {
        }
    };

    private void handlePageSubmitButton(Editable editable) {
        if (CommonUtil.isBlank(editable.toString())) {
            rightText.setVisibility(View.INVISIBLE);
        } else {
            rightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A blank value sets no result and does not finish, so the caller gets its default result if
     * the screen closes some other way.
     */
    private void returnExpertResult(String expertName) {
        if (!CommonUtil.isBlank(expertName)) {
            Intent intent = new Intent();
            intent.putExtra("strAccountExpert", expertName);
            setResult(1003, intent);
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                // Back passes the value read on entry, not the edited text. The extra finish()
                // closes the screen even when that value is blank and no result was set.
                returnExpertResult(expertName);
                finish();
                break;
            case R.id.tv_basehead_right_text:
                expertName = contentEdit.getText().toString();
                LogUtils.logWithTag(AccountExpertWriteActivity.class, "擅长：" + expertName);
                returnExpertResult(expertName);
                break;
        }
    }
}
