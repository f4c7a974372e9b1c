/*
 * Shows in-hospital records either from the fragment arguments or from a remote CDS request,
 * chosen by hospital level, and switches an item's font size between 16 and 24 on a second tap
 * within one second. onCreateView reads the level from ConsultationInfo or UserSession depending
 * on CCPApplication's foreground flag. A level of 2 or more starts an AsyncTask whose
 * onPostExecute replaces records with one item holding the response data; a level of exactly 1
 * shows the passed list. onDestroy cancels a task still running, and any other level leaves the
 * list with neither adapter nor empty view.
 */
package com.elviro.annetconsultation.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrInHospitalAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.EmrInHospitalBean;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 病例详情-在院记录
 */

public class TabEmrInHospitalFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**列表*/
    private ListView listView;
    /**数据*/
    private List<EmrInHospitalBean> records;
    /**空数据时显示*/
    private TextView emptyView;
    /**列表适配器*/
    private EmrInHospitalAdapter adapter;
    /**医院等级*/
    private double hospitalLevel = 1;
    /**第一次点击时间*/
    private long firstClick = 0;
    /**第二次点击时间*/
    private long secondClick = 0;
    /**异步加载数据CDS*/
    private AsyncTask<Void, Void, CDSRequestResult> loadTask;

    { // 数据初始化
        // Replaced in onCreateView by the "data" argument, which may be null.
        records = new ArrayList<EmrInHospitalBean>();
    }

    /**
     * 异步请求CDS数据
     */
    private void loadRemoteData() {
        // 加载远端数据
        this.loadTask = new AsyncTask<Void, Void, CDSRequestResult>() {
            @Override
            protected CDSRequestResult doInBackground(Void... params) {
                // Runs on a background thread; the "1" argument is passed through as is.
                return CdsRequestManager.getInstance().requestCds("1");
            }

            @Override
            protected void onPostExecute(CDSRequestResult result) {
                // 判断任务
                if (!this.isCancelled() && result.getCode() == 0) {
                    // A new one-item list replaces records, so onItemClick indexes the fetched
                    // record.
                    records = new ArrayList<EmrInHospitalBean>();
                    EmrInHospitalBean cell = new EmrInHospitalBean();
                    // 设置单元对应数据，加入数据集合
                    cell.setContent(result.getData());// 装载数据
                    records.add(cell);

                    // The adapter and click listener are attached once for each list view.
                    if (adapter == null || listView.getAdapter() != adapter) {
                        adapter = new EmrInHospitalAdapter(getActivity(), records, R.layout.item_emr_in_hospital);
                        listView.setAdapter(adapter);
                        listView.setOnItemClickListener(TabEmrInHospitalFragment.this);
                    }
                } else {
                    // 设置关联控件
                    showEmptyState();
                }
            }
        }.execute();
    }

    /**
     * A null list leaves no "data" argument, so records becomes null in onCreateView.
     */
    public static TabEmrInHospitalFragment newInstance(List<EmrInHospitalBean> list) {
        TabEmrInHospitalFragment tab = new TabEmrInHospitalFragment();
        Bundle bundle = new Bundle();
        if (list != null) {
            bundle.putSerializable("data", (Serializable) list);
        }
        tab.setArguments(bundle);
        return tab;
    }

    /**
     * Sets the no-data text by foreground flag and attaches emptyView; on the remote path this
     * happens only after a failed request.
     */
    private void showEmptyState() {
        if (CCPApplication.getInstance().getForegroundFlag()) {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.current_no_data));
        }
        this.listView.setEmptyView(emptyView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 获得数据
        this.records = (List<EmrInHospitalBean>) getArguments().getSerializable("data");

        // 加载布局
        View view = inflater.inflate(R.layout.tab_emr_in_hospital_fragment, container, false);
        // 获取ListView
        this.listView = (ListView) view.findViewById(R.id.lv_emr_in_hospital_list);

        this.emptyView = ((TextView) view.findViewById(R.id.tv_emr_in_hospital_no_data));
        this.listView.setDividerHeight(0);
        // 获取医院等级
        if (CCPApplication.getInstance().getForegroundFlag()) {
            this.hospitalLevel = ConsultationInfo.getHospitalLevel();
        } else {
            this.hospitalLevel = UserSession.getHospitalLevel();
        }

        // The level is a double: e.g. 2.5 takes the remote path, while 0 or 1.5 take neither
        // branch.
        if (this.hospitalLevel >= 2) {
            loadRemoteData();
        } else if (this.hospitalLevel == 1) {
            showEmptyState();

            // A null or empty list gets no adapter, so only the empty view shows.
            if (this.records != null && this.records.size() > 0) {
                this.adapter = new EmrInHospitalAdapter(getActivity(), records, R.layout.item_emr_in_hospital);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(TabEmrInHospitalFragment.this);
            }
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // 中止远端数据接口调用
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // cancel(true) may interrupt the running request, and AsyncTask then does not call
            // onPostExecute for this task.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // A null item or a font size of 0 makes the tap ignored.
        EmrInHospitalBean emrInHospital = this.records.get(position);
        // 空
        if (emrInHospital == null || emrInHospital.getFontSize() == 0) {
            return;
        }
        // 判断
        int currentFontSize = this.records.get(position).getFontSize();
        // 获取newTime
        if (secondClick - firstClick == 0 || secondClick - firstClick > 1000) {
            // 更新1
            firstClick = System.currentTimeMillis();
            secondClick = 0;
            return;
        }

        // 更新2
        secondClick = System.currentTimeMillis();
        // 判断时间间隔
        if (secondClick - firstClick < 1000) {
            // 设置item字体大小
            if (currentFontSize <= 16) {
                this.records.get(position).setFontSize(24);
            } else {
                this.records.get(position).setFontSize(16);
            }
            adapter.notifyDataSetChanged();
        }
        // 再次初始化
        firstClick = 0;
        secondClick = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new ListLoadingHelper is attached on every resume, with the host activity as context.
        new ListLoadingHelper().attach(getHostActivity(), listView, UserSession.getUserLabel(), 1000, 1000);

    }
}
