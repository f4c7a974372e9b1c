/*
 * Lists pending new-friend entries fetched through TencentImHelper and offers a phone-number
 * search field and a search entry. onCreate finds the views and creates the adapter once over the
 * shared friendList. Every onResume reloads the entries, replacing the contents of friendList and
 * notifying the adapter. Typing in the phone field shows the clear button and shows a
 * search-result row only for input that CommonUtil accepts as a phone number. Tapping the search
 * entry opens SearchActivity and closes this screen.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewFriendBean;
import com.elviro.annetconsultation.adapter.NewFriendListAdapter;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.tencent.TencentImHelper;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class NewFriendActivity extends IMBaseActivity implements View.OnClickListener {
	private ListView friendListView;
	private TextView cancelButton;
	private EditText phoneEditText;
	private RelativeLayout centerLayout, resultLayout;
	private View addFriendHeader;
	private View searchEntry;
	private TextView resultCountText;
	private ImageView clearButton;
	/**
	 * Final and shared with the adapter, so updates change this list in place and then notify the
	 * adapter instead of swapping in a new list.
	 */
	private final ArrayList<NewFriendBean> friendList = new ArrayList<>();
	private NewFriendListAdapter friendAdapter;

	private void initAdapter() {
		// The guard keeps one adapter for the life of the activity.
		if (friendAdapter == null) {
			friendAdapter = new NewFriendListAdapter(this, friendList, R.layout.item_new_friend);
			friendListView.setAdapter(friendAdapter);
		}
	}

	private void initViews() {
		initBaseHead();
		addFriendHeader = findViewById(R.id.include_add_friend);
		addFriendHeader.setBackgroundResource(R.color.common_base_head);
		baseHeadTitle.setText(CommonUtil.getString(R.string.new_friends));
		baseHeadTitle.setTextColor(getResources().getColor(R.color.common_font_black));
		baseHeadBack.setImageResource(R.drawable.annet_nav_back_black);
		baseHeadRight.setVisibility(View.INVISIBLE);
		centerLayout = (RelativeLayout) findViewById(R.id.rl_center);
		RelativeLayout allLayout = (RelativeLayout) findViewById(R.id.rl_all);
		clearButton = (ImageView) findViewById(R.id.iv_clear);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		phoneEditText = (EditText) findViewById(R.id.et_phone);
		resultLayout = (RelativeLayout) findViewById(R.id.rl_result);
		resultCountText = (TextView) findViewById(R.id.tv_num_result);
		resultLayout.setOnClickListener(this);
		friendListView = (ListView) findViewById(R.id.lv_new_friend);
		searchEntry = findViewById(R.id.ll_new_friends_search);
		searchEntry.setOnClickListener(this);
		phoneEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty input hides both the clear button and the result row; non-empty input
				// always shows the clear button.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					if (CommonUtil.isPhoneNumber(s.toString())) {
						resultLayout.setVisibility(View.VISIBLE);
						// The result row text is the search_friends string followed by the typed
						// number as entered.
						resultCountText.setText(CommonUtil.getString(R.string.search_friends)
								+ s);
					} else {
						resultLayout.setVisibility(View.GONE);
					}
				} else {
					resultLayout.setVisibility(View.GONE);
					clearButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		centerLayout.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		baseHeadBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_basehead_back:
			finish();
			break;
		case R.id.ll_new_friends_search:
			// fromActivity tells SearchActivity which screen opened it.
			Intent intent = new Intent(this,SearchActivity.class);
			intent.putExtra("fromActivity", "NewFriendActivity");
			startActivity(intent);
			// Finishing here means that going back from the search screen does not return to this
			// one.
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend);
		initViews();
		// Must run after initViews, because the adapter is set on friendListView, which initViews
		// finds.
		initAdapter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		DialogUtil.showProgressWithText(this,
				CommonUtil.getString(R.string.on_loading_data));
		// Captured here so both callbacks can log how long the load took.
		final long startTime = System.currentTimeMillis();
		TencentImHelper.getNewFriendList(new ResponseCallBack() {
			@Override
			public void failCallBack(String errorMsg) {
				DialogUtil.dismiss();
				LogUtils.debug("加载新的好友耗时："
						+ (System.currentTimeMillis() - startTime));
				LogUtils.debug(errorMsg);
			}

			@Override
			public void successCallBack(Object object) {
				DialogUtil.dismiss();
				// Only a List result refreshes the screen; any other object leaves the current
				// entries and visibility unchanged. The cast assumes the elements are
				// NewFriendBean.
				if (object instanceof List) {
					List<NewFriendBean> newFriends = (List<NewFriendBean>) object;
					// Clearing first drops entries from an earlier resume; an empty result leaves
					// the list empty but still visible.
					friendList.clear();
					if (newFriends.size() > 0)
						friendList.addAll(newFriends);
					friendAdapter.notifyDataSetChanged();
					friendListView.setVisibility(View.VISIBLE);
				}
				LogUtils
						.debug("加载新的好友耗时："
								+ (System.currentTimeMillis() - startTime));
			}
		});
	}
}
