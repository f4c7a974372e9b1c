/*
 * Shows a map of advice lists, passed in the arguments by newInstance, as an expandable list with
 * one group per key and every group open. onCreateView reads the map, reorders it through
 * CommonUtil.sortMapKeysDesc, copies its keys into groupKeys and hands both to
 * AdviceAllLongAdapter. The empty label's text depends on CCPApplication's foreground flag, and a
 * ListLoadingHelper is attached to the list on each resume.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.AdviceAllLongAdapter;
import com.elviro.annetconsultation.bean.AdviceAllBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 医嘱详情-持续
 */

public class TabAdviceAllLongFragment extends BaseFragment {
    private ExpandableListView listView;
    private TextView emptyView;
    /**
     * 分组key
     */
    private List<String> groupKeys;
    /**
     * value医嘱列表
     */
    private Map<String, List<AdviceAllBean>> adviceMap;
    /**
     * 自定义列表适配器
     */
    private AdviceAllLongAdapter adapter;

    /**
     * The map is cast to Serializable, so a map class that is not serializable throws
     * ClassCastException here. The fragment should be made through this method, since onCreateView
     * reads the "map" argument without checking that arguments exist.
     */
    public static TabAdviceAllLongFragment newInstance(Map<String, List<AdviceAllBean>> map) {
        TabAdviceAllLongFragment tab = new TabAdviceAllLongFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("map", (Serializable) map);
        tab.setArguments(bundle);
        return tab;
    }

    private void initGroupKeys() {
        this.groupKeys = new ArrayList<>();
        // A fresh list is built on every call; a null or empty map leaves it empty, and the list
        // then shows emptyView.
        if (adviceMap == null || adviceMap.size() == 0) {
            return;
        }
        // Keys are taken in the iteration order of the map returned by sortMapKeysDesc, which sets
        // the group order.
        for (String s : adviceMap.keySet()) {
            groupKeys.add(s);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获得数据
        adviceMap = (Map<String, List<AdviceAllBean>>) getArguments().getSerializable("map");
        adviceMap = CommonUtil.sortMapKeysDesc(adviceMap);
        // 分组key
        initGroupKeys();

        // 加载布局
        View v = inflater.inflate(R.layout.tab_advice_all_long_fragment, container, false);
        // 获取控件
        listView = (ExpandableListView) v.findViewById(R.id.elv_advice_all_long);
        emptyView = (TextView) v.findViewById(R.id.tv_advice_all_long_no_data);

        // The foreground flag picks which of two no-data texts is shown.
        if (CCPApplication.getInstance().getForegroundFlag()) {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        listView.setEmptyView(emptyView);
        adapter = new AdviceAllLongAdapter(getActivity(), adviceMap, groupKeys);
        listView.setAdapter(adapter);
        // Every group is expanded once, right after the adapter is set.
        if (groupKeys != null && groupKeys.size() != 0) {
            for (int i = 0; i < groupKeys.size(); i++) {
                listView.expandGroup(i);
            }
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new ListLoadingHelper is attached on every resume, with the host activity as context.
        new ListLoadingHelper().attach(getHostActivity(), listView, UserSession.getUserLabel(), 1000, 1000);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
