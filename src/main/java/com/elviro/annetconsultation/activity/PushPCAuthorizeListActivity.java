/*
 * Shows the PC-side authorization push messages of one category as a list; tapping a row confirms
 * that message and opens its detail screen. onCreate runs initView, which builds the adapter over
 * the shared pcAuthorizeBeans list, and then initData, which reads the intent to set the title and
 * authorizeType before loading rows. Rows come from the AuthorizePushManager held by the
 * AppManager singleton. onResume reloads them each time the screen comes to the foreground.
 */
package com.elviro.annetconsultation.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.adapter.PushPCAuthorizeAdapter;
import com.elviro.annetconsultation.bean.PCAuthorizeBean;
import com.elviro.annetconsultation.track.AppManager;
import com.elviro.annetconsultation.track.AuthorizePushManager;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PC端授权 列表
 */
public class PushPCAuthorizeListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ListView listView;
    private PushPCAuthorizeAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so refreshList changes its contents in
     * place rather than reassigning it, and the adapter always sees the current rows.
     */
    List<PCAuthorizeBean> pcAuthorizeBeans = new ArrayList<>();
    // ＠type 0 未定义，Push类型错误 1,请求APP登录，注册推送消息列表 2.请求授权回复消息列表
    private int authorizeType = 0;

    /**
     * 刷新列表数据从列表数据来源
     */
    private void refreshList() {
        // Walks AppManager to AuthorizePushManager and asks it for the messages of the current
        // authorizeType; any missing link along the way ends the refresh silently.
        AppManager appManager = AppManager.getInstance();
        if (appManager == null) {
            return;
        }
        AuthorizePushManager authorizePushManager = appManager.getAuthorizePushManager();
        if (authorizePushManager == null) {
            return;
        }
        List<PCAuthorizeBean> pushList = authorizePushManager.getPushList(authorizeType);
        // A null or empty result returns before the clear, so rows already shown stay on screen;
        // this method never empties the list.
        if (pushList == null || pushList.size() < 1) {
            return;
        }
        // Clearing and then adding replaces the old rows, so messages are not duplicated across
        // refreshes.
        pcAuthorizeBeans.clear();
        pcAuthorizeBeans.addAll(pushList);
        //刷新
        adapter.notifyDataSetChanged();
    }

    /**
     * initTitle runs first so authorizeType is set before refreshList queries with it; in the
     * other order the first load would use type 0.
     */
    private void initData() {
        initTitle();
        refreshList();
    }

    /**
     * This must run before initData, because refreshList calls notifyDataSetChanged on the adapter
     * created here.
     */
    private void initView() {
        initHeadBar();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        scanButton.setImageResource(R.drawable.annet_nav_scan_grey);
        scanButton.setVisibility(View.INVISIBLE);
        // This is the default title; initTitle overwrites it when the intent carries a non-empty
        // titleName.
        titleView.setText(CommonUtil.getString(R.string.my_app_register_request));
        titleView.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);

        listView = (ListView) findViewById(R.id.lv_push_pc_authorize_list);
        listView.setOnItemClickListener(this);
        adapter = new PushPCAuthorizeAdapter(this, pcAuthorizeBeans, R.layout.item_push_pc_authorize);
        listView.setAdapter(adapter);
    }

    /**
     * 确认收到该消息
     */
    private void acknowledgeBean(PCAuthorizeBean pcAuthorizeBean) {
        if (pcAuthorizeBean == null) {
            return;
        }
        AppManager appManager = AppManager.getInstance();
        if (appManager == null) {
            return;
        }
        AuthorizePushManager authorizePushManager = appManager.getAuthorizePushManager();
        if (authorizePushManager == null) {
            return;
        }
        // The message is confirmed by its push GUID; if the bean or either manager is null,
        // nothing is confirmed.
        authorizePushManager.confirmPush(pcAuthorizeBean.getPushGUID());
    }

    private void initTitle() {
        Intent intent = getIntent();
        String pushType = intent.getStringExtra("pushType");
        String titleName = intent.getStringExtra("titleName");
        if (CommonUtil.isEmpty(titleName)) {
            titleView.setText(CommonUtil.getString(R.string.my_app_register_request));
        } else {
            titleView.setText(titleName);
        }
        // The comparison is called on the literal, so a missing pushType extra is handled safely;
        // any other value leaves authorizeType at 0.
        if ("AnnetPCAuthorizeRequest".equals(pushType)) {
            authorizeType = 1;
        } else if ("AnnetPCAuthorizeRespond".equals(pushType)) {
            authorizeType = 2;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is handled; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_pc_authorize_list);
        initView();
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes pcAuthorizeBeans directly, which matches the adapter's rows because
        // both use the same list.
        PCAuthorizeBean pcAuthorizeBean = pcAuthorizeBeans.get(position);
        // Acknowledgement happens before the detail screen opens; if it is skipped because a
        // manager is missing, the screen still opens.
        acknowledgeBean(pcAuthorizeBean);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // The whole bean is passed serialized under the key "mPCAuthorizeBean" for
        // PcAnnetAuthorizeActivity to read.
        bundle.putSerializable("mPCAuthorizeBean", pcAuthorizeBean);

        intent.putExtras(bundle);
        intent.setClass(this, PcAnnetAuthorizeActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so the first display loads the list twice; later calls
        // pick up whatever the manager now holds.
        refreshList();
    }
}
