/*
 * Shows daily visit records, passed through newInstance, in a list and switches a record's font
 * size between 16 and 24 when it is tapped twice within one second. onCreateView builds the
 * adapter over the passed list and sets the no-data text from CCPApplication's foreground flag.
 * firstClick and secondClick carry tap timing between onItemClick calls, and the adapter is
 * notified after each font change so the rows redraw.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrDailyVisitAdapter;
import com.elviro.annetconsultation.bean.EmrDailyVisitBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.List;

/**
 * 病例详情-日常查房
 */

public class TabEmrDailyVisitFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**列表*/
    private ListView listView;
    private List<EmrDailyVisitBean> visits;
    /**空数据时显示*/
    private TextView emptyView;
    /**列表适配器*/
    private EmrDailyVisitAdapter adapter;
    /**第一次点击时间*/
    private long firstClick = 0;
    /**第二次点击时间*/
    private long secondClick = 0;

    /**
     * A null list leaves no "data" argument, so onCreateView builds no adapter and the list shows
     * emptyView.
     */
    public static TabEmrDailyVisitFragment newInstance(List<EmrDailyVisitBean> list) {
        TabEmrDailyVisitFragment tab = new TabEmrDailyVisitFragment();
        Bundle bundle = new Bundle();
        if (list != null) {
            bundle.putSerializable("data", (Serializable) list);
        }
        tab.setArguments(bundle);
        return tab;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 获得数据
        Serializable data = getArguments().getSerializable("data");
        visits = data != null ? (List<EmrDailyVisitBean>) data : null;
        // 数据不为空
        if (data != null) {
            // An adapter is built even for an empty list; only a missing list leaves the view
            // without adapter and click listener.
            adapter = new EmrDailyVisitAdapter(getActivity(), visits, R.layout.item_emr_daily_visit);
        }

        View view = inflater.inflate(R.layout.tab_emr_daily_visit_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.lv_emr_daily_visit_list);
        emptyView = (TextView) view.findViewById(R.id.tv_emr_daily_visit_no_data);
        // 设置关联控件
        if (CCPApplication.getInstance().getForegroundFlag()) {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        // With no adapter or an empty one, the list view shows emptyView in its place.
        listView.setEmptyView(emptyView);
        listView.setDividerHeight(0);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmrDailyVisitBean emrDailyVisit = this.visits.get(position);
        // 空
        if (emrDailyVisit == null || emrDailyVisit.getFontSize() == 0) {
            return;
        }
        // 获取当前字体大小
        int currentFontSize = this.visits.get(position).getFontSize();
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
            // 设置item字体
            if (currentFontSize <= 16) {
                visits.get(position).setFontSize(24);
            } else {
                visits.get(position).setFontSize(16);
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
        new ListLoadingHelper().attach(getHostActivity(), listView, UserSession.getUserLabel(), 1000, 1000);

    }
}
