/*
 * Shows the PacsSummaryBean list passed through the arguments bundle in a ListView, with an empty
 * view for no data. A double tap within one second toggles a row's font size between 16 and 24,
 * using click times shared across rows. onResume runs ListLoadingHelper over the list.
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

import com.elviro.annetconsultation.adapter.PacsSummaryAdapter;
import com.elviro.annetconsultation.bean.PacsSummaryBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.io.Serializable;
import java.util.List;

/**
 * TabImageConclusionFragment 影像检查Fragment
 */

public class TabImageConclusionFragment extends BaseFragment
        implements AdapterView.OnItemClickListener {

    /**
     * Created whenever the bundle holds a list, even an empty one, so the click listener is
     * registered in that case too.
     */
    private PacsSummaryAdapter adapter;
    private ListView listView;

    // 双击放大字体
    private long firstClickTime = 0L;
    /**
     * Zero means no second tap yet; after a first tap, lastClickTime - firstClickTime is negative,
     * which sends the next tap to the toggle branch.
     */
    private long lastClickTime = 0L;

    /**
     * The same list the adapter shows; font changes made here appear after notifyDataSetChanged.
     */
    private List<PacsSummaryBean> summaries;

    // newInstance
    public static TabImageConclusionFragment newInstance(List<PacsSummaryBean> summaries) {

        Bundle args = new Bundle();

        // Arguments are set even for a null list, so getArguments is non-null later and the lookup
        // returns null.
        TabImageConclusionFragment fragment = new TabImageConclusionFragment();
        if (summaries != null) {
            args.putSerializable("data", (Serializable) summaries);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        summaries = (List<PacsSummaryBean>) getArguments().getSerializable("data");
        if (summaries != null) {
            adapter = new PacsSummaryAdapter(getActivity(), summaries, R.layout.item_summary_image_conclusion);
        }

        View rootView = inflater.inflate(R.layout.tab_image_conclusion_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.lv_summary_image_conclusion_list);
        TextView emptyView = (TextView)rootView.findViewById(R.id.tv_summary_image_no_data);
        // The ListView shows this view when there is no adapter or the list is empty.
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

        if (summaries.get(position) == null) return;
        // A font size of 0 marks rows that ignore taps.
        if (summaries.get(position).getFontSize() == 0) return;
        int fontSizeFlag = summaries.get(position).getFontSize();

        //单击两次
        Long doubleClickTime = lastClickTime - firstClickTime;
        // For example, taps at 2000 and 2800 ms give 800 on the second tap, which toggles and
        // resets both times; taps 1500 ms apart reset without toggling.
        if (doubleClickTime == 0 || doubleClickTime > 1000L) {
            //双击事件的第一次单击时刻
            firstClickTime = System.currentTimeMillis();
            lastClickTime = 0;
        } else {
            //第二次单击
            lastClickTime = System.currentTimeMillis();
            Long doubleClick = lastClickTime - firstClickTime;
            if (doubleClick < 1000L) {
                // The threshold is inclusive, so exactly 16 grows to 24.
                if (fontSizeFlag <= 16) {
                    summaries.get(position).setFontSize(24);
                } else {
                    summaries.get(position).setFontSize(16);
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
        // Runs on every resume, not only the first one.
        new ListLoadingHelper().show(getHostActivity(), listView, UserSession.getUserLabel(), 1000, 1000);
    }
}
