/*
 * Shows the patient's lab reports in two lists over one data set, only one visible at a time. One
 * is an expandable list grouped by lab item, and the other is a flat list of all reports sorted by
 * newest report time first. Both lists open the same detail screen through openDetail, which finds
 * the tapped report's group in examineMap so the detail can page through that group. The view is
 * cached, so loading happens once per fragment.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.LisExamineAdapter;
import com.elviro.annetconsultation.adapter.TimeSortExamineAdapter;
import com.elviro.annetconsultation.bean.LisTimeBean;
import com.elviro.annetconsultation.data.ReadData;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 全景病历"检验"页：按时间或按项目列出检验报告，点开一份报告进入检验指标详情（LisExamineDetailFragment，
 * 加在同一内容区上，标记 "2008"，返回键时由病历页弹出）。
 */
public class HoloMedicalLisExamineFragment extends ConsultationMedicalBaseFragment {

    private View rootView;
    private ExpandableListView itemListView;
    private ListView timeListView;
    private int consultationMode;
    private boolean exceptionOnly;
    private int businessType;
    /**
     * Time order is the default; the arguments or setOrderByTime can switch it.
     */
    private boolean orderByTime = true;
    private LinkedHashMap<String, List<LisTimeBean>> examineMap = new LinkedHashMap<>();
    private final List<LisTimeBean> timeSorted = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_holo_medical_lis_examine, container, false);
            Bundle args = getArguments();
            if (args != null) {
                consultationMode = args.getInt("SAMESCREENMODE", 0) > 0 ? 1 : 0;
                exceptionOnly = args.getBoolean("isException", false);
                // Defaults to 1 when absent and is only forwarded to the detail page.
                businessType = args.getInt("businessType", 1);
                // 该机构默认按项目显示
                orderByTime = !args.containsKey("orgCode");
            }
            itemListView = rootView.findViewById(R.id.elv_examine_item);
            timeListView = rootView.findViewById(R.id.lv_examine_time);
            TextView emptyView = rootView.findViewById(R.id.tv_examine_no_data);
            itemListView.setEmptyView(emptyView);
            timeListView.setEmptyView(emptyView);
            loadExamines();
        }
        return rootView;
    }

    private void loadExamines() {
        // Replaces the map rather than filling it. Its key order is the group order shown in the
        // item list.
        examineMap = ReadData.getInstance().getNewExamineDatas(consultationMode);
        timeSorted.clear();
        for (List<LisTimeBean> beans : examineMap.values()) {
            timeSorted.addAll(beans);
        }
        // Sorts descending by comparing report times as text; a null time compares as the string
        // "null".
        timeSorted.sort((a, b) -> String.valueOf(b.getReportTime()).compareTo(String.valueOf(a.getReportTime())));
        // The key list is a copy of the map's keys in insertion order, giving one group per lab
        // item.
        itemListView.setAdapter(new LisExamineAdapter(getHostActivity(), examineMap, new ArrayList<>(examineMap.keySet())));
        itemListView.setOnChildClickListener((parent, v, group, child, id) -> {
            openDetail((LisTimeBean) parent.getExpandableListAdapter().getChild(group, child));
            // Returning true marks the child click as handled.
            return true;
        });
        timeListView.setAdapter(new TimeSortExamineAdapter(getHostActivity(), timeSorted, R.layout.item_examine_time_sort));
        timeListView.setOnItemClickListener((parent, v, position, id) -> openDetail(timeSorted.get(position)));
        showOrder();
    }

    /** 按时间（true）或按项目（false）显示 */
    public void setOrderByTime(boolean orderByTime) {
        this.orderByTime = orderByTime;
        // Before the view exists only the flag is stored; loadExamines applies it when the view is
        // built.
        if (rootView != null) {
            showOrder();
        }
    }

    private void showOrder() {
        timeListView.setVisibility(orderByTime ? View.VISIBLE : View.GONE);
        itemListView.setVisibility(orderByTime ? View.GONE : View.VISIBLE);
    }

    /** 打开一份报告：同一检验项目的全部报告可在详情页中前后翻看 */
    private void openDetail(LisTimeBean bean) {
        String labName = null;
        List<LisTimeBean> reports = null;
        // Matching uses contains, so the first group holding an equal bean wins. With no match the
        // method returns without opening anything.
        for (Map.Entry<String, List<LisTimeBean>> entry : examineMap.entrySet()) {
            if (entry.getValue().contains(bean)) {
                labName = entry.getKey();
                reports = entry.getValue();
                break;
            }
        }
        FragmentActivity activity = getActivity();
        if (reports == null || activity == null) {
            return;
        }
        Bundle args = new Bundle();
        // Copied into an ArrayList because putSerializable needs a Serializable list.
        args.putSerializable("lisTimeBeans", new ArrayList<>(reports));
        args.putInt("currentPosition", reports.indexOf(bean));
        args.putString("strLabName", labName);
        args.putString("strLabTime", bean.getReportTime());
        args.putInt("ConsultationMode", consultationMode);
        args.putBoolean("isException", exceptionOnly);
        args.putInt("businessType", businessType);
        LisExamineDetailFragment detail = new LisExamineDetailFragment();
        detail.setArguments(args);
        // Hides this page and adds the detail in the shared content area with tag "2008". The
        // back-stack entry lets back undo both steps and show this page again.
        activity.getSupportFragmentManager().beginTransaction()
                .hide(this)
                .add(R.id.fl_consultation_medical_content, detail, "2008")
                .addToBackStack(null)
                .commit();
    }
}
