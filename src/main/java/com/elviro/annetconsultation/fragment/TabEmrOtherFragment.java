/*
 * Shows a list of EmrOtherBean records taken from the arguments bundle. The empty-state text
 * depends on the application's foreground flag. Two taps within one second toggle the font size of
 * the row tapped second between 16 and 24. The two click-time fields are shared by all rows, so
 * the two taps can land on different rows. onResume runs ListLoadingHelper over the list on every
 * resume.
 */
package com.elviro.annetconsultation.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.adapter.EmrOtherAdapter;
import com.elviro.annetconsultation.bean.EmrOtherBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.List;

public class TabEmrOtherFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Stays null when the list is missing or empty; then neither an adapter nor a click listener
     * is set, and the ListView shows its empty view.
     */
    private EmrOtherAdapter adapter;
    private ListView listView;
    private List<EmrOtherBean> beans;

    // 双击放大字体
    private long firstClickTime = 0L;
    /**
     * Both zero means no tap is pending. After a first tap, firstClickTime holds its time and
     * lastClickTime is 0, so their difference is negative and the next tap takes the second-tap
     * branch.
     */
    private long lastClickTime = 0L;

    // newInstance
    public static TabEmrOtherFragment newInstance(List<EmrOtherBean> beans) {

        // Arguments are set even when beans is null, so getArguments is non-null in onCreateView
        // and getSerializable returns null.
        Bundle args = new Bundle();

        TabEmrOtherFragment fragment = new TabEmrOtherFragment();
        if (beans != null) {
            // The cast needs the list's own class to be Serializable.
            args.putSerializable("data", (Serializable) beans);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        beans = (List<EmrOtherBean>) getArguments().getSerializable("data");
        if (beans != null && beans.size() > 0) {
            adapter = new EmrOtherAdapter(getActivity(), beans, R.layout.item_emr_other);
        }

        View rootView = inflater.inflate(R.layout.tab_emr_other_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_emr_other_list);
        // When the foreground flag is set, the consultation no-data text is used; otherwise the
        // generic no-data text is used.
        TextView emptyView = (TextView) rootView.findViewById(R.id.tv_emr_other_no_data);

        // 设置空布局内容提示
        if (CCPApplication.getInstance().getForegroundFlag()) {
            // 会诊
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.consultation_no_data));
        } else {
            UiUtils.setTextSafe(emptyView, CommonUtil.getStringRes(R.string.current_no_data));
        }
        listView.setEmptyView(emptyView);
        listView.setDividerHeight(0);
        if (adapter != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(this);
        }
        return rootView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (beans.get(position) == null) return;
        // Rows whose font size is 0 ignore taps and do not disturb the tap timing.
        if (beans.get(position).getFontSize() == 0) return;
        int fontSizeFlag = beans.get(position).getFontSize();

        //单击两次
        Long doubleClickTime = lastClickTime - firstClickTime;
        // For example, a tap at 5000 ms stores firstClickTime 5000; the next tap at 5600 gives
        // 600, which is under 1000, and toggles. A second tap at 6200 gives 1200, so nothing
        // toggles, but both times reset and the next tap starts over.
        if (doubleClickTime == 0 || doubleClickTime > 1000L) {
            //双击事件的第一次单击时刻
            firstClickTime = System.currentTimeMillis();
            lastClickTime = 0;
        } else {
            //第二次单击
            lastClickTime = System.currentTimeMillis();
            Long doubleClick = lastClickTime - firstClickTime;
            if (doubleClick < 1000L) {
                // A size of 16 or less becomes 24; anything larger goes back to 16.
                if (fontSizeFlag <= 16) {
                    beans.get(position).setFontSize(24);
                } else {
                    beans.get(position).setFontSize(16);
                }
                adapter.notifyDataSetChanged();
            }
            firstClickTime = 0;
            lastClickTime = 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new ListLoadingHelper().show(getHostActivity(), listView, UserSession.getUserLabel(), 1000, 1000);
    }
}
