/*
 * Edits a user summary that arrives in the launching intent under strAccountSummary and returns
 * the edited text as the activity result. The header right text is visible only while the field
 * holds non-blank text. Tapping it or back returns the text with result code 1005, but only when
 * it is not blank.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

/**
 * 账户安全 --编辑用户简介
 *
 */
public class AccountSummaryWriteActivity extends BaseActivity implements View.OnClickListener{

	private EditText summaryEdit;// 用户简介编辑框
	/**
	 * Holds the intent value until initView copies it into the field, then the last text read on a
	 * click.
	 */
	private String summary;

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.iv_basehead_back) {
			// 返回键
			summary = summaryEdit.getText().toString();
			returnSummary(summary);
			// returnSummary already finishes when the text is non-blank; this call also closes the
			// screen when it is blank and nothing is returned.
			finish();
		} else if (id == R.id.tv_basehead_right_text) {
			summary = summaryEdit.getText().toString();
			returnSummary(summary);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_summary_write);
		// 获取上一个界面传递的简介数据
		loadSummary();
		initView();
	}

	private void loadSummary() {
		Intent intent = getIntent();
		summary = intent.getStringExtra("strAccountSummary");
	}

	private void initView() {
		initHeadView();
		headLayout.setBackgroundResource(R.color.common_base_head);
		backImage.setImageResource(R.drawable.annet_nav_back_black);
		rightView.setVisibility(View.GONE);
		// The right text starts invisible; the watcher shows it, and the setText below runs after
		// the watcher is attached, so a prefilled summary makes it visible.
		rightText.setVisibility(View.INVISIBLE);
		titleText.setText(CommonUtil.getString(R.string.account_summary));
		titleText.setTextColor(getResources().getColor(R.color.common_font_black));
		backImage.setOnClickListener(this);
		rightText.setOnClickListener(this);
		summaryEdit = (EditText) findViewById(R.id.et_account_summary_write);
		summaryEdit.addTextChangedListener(summaryWatcher);
		if(!CommonUtil.isBlank(summary)){
			summaryEdit.setText(summary);
		}
		
	}
	private final TextWatcher summaryWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(CommonUtil.isBlank(s.toString())){
				rightText.setVisibility(View.INVISIBLE);
			}else{
				rightText.setVisibility(View.VISIBLE);
			}
		}
	};
	
	/**
	 * 返回简介信息
	 */
	private void returnSummary(String summary) {
		// With blank text no result is set and this method does not finish, so a right-text tap
		// then has no effect.
		if(!CommonUtil.isBlank(summary)){
			Intent resultIntent = new Intent();
			resultIntent.putExtra("strAccountSummary",summary);
			// The text goes back under the same key it arrived with, using result code 1005.
			setResult(1005,resultIntent);
			finish();
		}
	}
}
