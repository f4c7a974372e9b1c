/*
 * Shows a list of entries fetched from a web service and opens the chosen entry's paper URL in a
 * web view with its title. onCreate must set the layout and build the views in initViews before
 * loadTimes starts the task, because the task's result handler refills timeList and notifies the
 * adapter created there. The background task shows a waiting dialog when it starts. On a
 * successful response it replaces the list contents with the parsed entries, and item clicks then
 * read from that same list.
 */
package com.elviro.annetconsultation.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.ITNewTimeAdapter;
import com.elviro.annetconsultation.bean.ITnewTimeBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class ITNewTimesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private final List<ITnewTimeBean> timeList = new ArrayList<>() ;
	private ITNewTimeAdapter adapter ;
	private ListView listView ;

	private void loadTimes() {
		//获取数据
		String[] params = new String[0];
		String[] extraParams = new String[0];
		GetDatafromTime task = new GetDatafromTime();
		// Starts the request with code 10901 and no parameters; the result arrives in
		// GetDatafromTime.onPostExecute.
		task.executeProxy(10901, params, extraParams);
	}

	private void initViews() {
		initBaseHead();
		//标题区域相关设置
		findViewById ( R.id.il_basehead ).setBackgroundResource ( R.color.common_base_head );

		headBackImage.setImageResource ( R.drawable.annet_nav_back_black );
		headRightView.setVisibility ( View.INVISIBLE );

		UiUtils.setTextSafe(headTitleText, CommonUtil.getStringRes ( R.string.tab_findingpage_itnew_times ) ) ;//设置标题栏标题
		headTitleText.setTextColor ( getResources ().getColor ( R.color.common_font_black ) );

		headBackImage.setOnClickListener(this);
		listView = findViewById(R.id.lv_itnew_times);

		listView.setOnItemClickListener(this);

		// The adapter is handed timeList, which is later only cleared and refilled in place, never
		// reassigned.
		adapter = new ITNewTimeAdapter(this, timeList,R.layout.item_itnew_time_list);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_basehead_back) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_itnew_times);
		initViews();
		loadTimes();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Ignores positions past the last entry, e.g. position 3 when the list holds 3 items,
		// whose last index is 2.
		if (position > timeList.size()-1) return;
		ITnewTimeBean bean = timeList.get(position);
		if (bean != null) {
			X5WebViewActivity.startWithTitle(this, bean.getPaperUrl(), bean.getPaperTitle());
		}
	}

	class GetDatafromTime  extends
			WebServiceTask<Object> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			DialogUtil.showWaitingDialog(ITNewTimesActivity.this);
		}

		@Override
		protected void onPostExecute(String result) {
			RequestNetDataBean bean = JsonUtils.parseRequestNetData(result);

			// Dialogs are dismissed before the success check, so the waiting dialog also closes on
			// failed or unparseable responses.
			DialogUtil.dismissAll();
			if (bean != null && bean.checkRequestSucces()) {
				String json = bean.getData();
				Gson gson = new Gson();
				List<ITnewTimeBean> lists = null;
				try {
					lists = gson.fromJson(json, new TypeToken<List<ITnewTimeBean>>(){}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
				// A null parse result, from bad JSON or a JSON null, leaves the shown list as it
				// was.
				if (lists == null) {
					return;
				}

				timeList.clear();
				timeList.addAll(lists);
				adapter.notifyDataSetChanged();
				int size = lists.size();
				LogUtils.logWithTag(ITNewTimesActivity.class, "" + size);
			}
		}
	}
}
