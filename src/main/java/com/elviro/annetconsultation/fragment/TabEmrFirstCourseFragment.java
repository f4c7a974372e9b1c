/*
 * Shows first-course records, passed through newInstance, in a list and switches a record's font
 * size between 16 and 24 when it is tapped twice within one second. onCreateView builds the
 * adapter only for a non-empty list and sets the no-data text from CCPApplication's foreground
 * flag. firstClick and secondClick carry tap timing between onItemClick calls, and the adapter is
 * notified after each change so the rows redraw.
 */
package com.elviro.annetconsultation.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrFirstCourseAdapter;
import com.elviro.annetconsultation.bean.EmrFirstCourseBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.List;

/**
 * 病例详情-首次病程
 */

public class TabEmrFirstCourseFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**列表*/
    private ListView listView;
    /**数据*/
    private List<EmrFirstCourseBean> courses;
    /**空数据时显示*/
    private TextView emptyView;
    /**列表适配器*/
    private EmrFirstCourseAdapter adapter;
    /**第一次点击时间*/
    private long firstClick = 0;
    /**第二次点击时间*/
    private long secondClick = 0;

    /**
     * A null list leaves no "data" argument, which onCreateView then reads as null.
     */
    public static TabEmrFirstCourseFragment newInstance(List<EmrFirstCourseBean> list) {
        TabEmrFirstCourseFragment tab = new TabEmrFirstCourseFragment();
        Bundle bundle = new Bundle();
        if (list != null) {
            bundle.putSerializable("data", (Serializable) list);
        }
        tab.setArguments(bundle);
        return tab;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @SuppressWarnings("unchecked")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 获得数据
        this.courses = (List<EmrFirstCourseBean>) getArguments().getSerializable("data");
        // 数据不为空
        if (this.courses != null && this.courses.size() > 0) {
            // Only a non-empty list gets an adapter; a null or empty one leaves the list without
            // adapter and click listener, so emptyView is shown.
            this.adapter = new EmrFirstCourseAdapter(getActivity(), courses, R.layout.item_emr_first_course);
        }

        // 获得布局
        View view = inflater.inflate(R.layout.tab_emr_first_course_fragment, container, false);
        this.listView = (ListView) view.findViewById(R.id.lv_emr_first_course_list);
        this.emptyView = (TextView) view.findViewById(R.id.tv_emr_first_course_no_data);
        // 设置空数据标签
        if (CCPApplication.getInstance().getForegroundFlag()) {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.current_no_data));
        }

        // The empty view is attached in both cases, and the list view decides whether to show it.
        this.listView.setEmptyView(emptyView);
        this.listView.setDividerHeight(0);
        if (adapter != null) {
            this.listView.setAdapter(adapter);
            this.listView.setOnItemClickListener(this);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reached only when an adapter, and so a non-empty list, was set; a font size of 0 makes
        // the tap ignored.
        EmrFirstCourseBean emrFirstCourse = courses.get(position);
        // 空
        if (emrFirstCourse == null || emrFirstCourse.getFontSize() == 0) {
            return;
        }
        // 初始化int fontSize
        int currentFontSize = this.courses.get(position).getFontSize();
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
                // 16 or less becomes 24, anything larger 16.
                courses.get(position).setFontSize(24);
            } else {
                courses.get(position).setFontSize(16);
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
