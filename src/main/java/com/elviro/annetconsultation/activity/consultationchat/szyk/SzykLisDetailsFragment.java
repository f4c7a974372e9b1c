/*
 * Shows one lab report. newInstance stores a serializable SzykLis in the arguments, and
 * onCreateView reads it back. initViews finds the header views and attaches the adapter, then
 * bindReportData fills the header and hands the report's result rows to the adapter. A row is
 * colored and marked with an arrow when its numeric result falls outside its reference bounds.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.szyk.SzykLis;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

public class SzykLisDetailsFragment extends Fragment {
    /**
     * Report read from the arguments in onCreateView; it stays null when no arguments were given.
     */
    private SzykLis lis;
    private TextView hospitalTitleView;
    private TextView fromTitleView;
    private TextView assayNameView;
    private TextView assayTimeView;
    private View rootView;

    /**
     * Created without items; its rows arrive through setItems in bindReportData.
     */
    private final BaseRecyclerAdapter<SzykLis.REPORT_INFO> reportAdapter = new BaseRecyclerAdapter<SzykLis.REPORT_INFO>(R.layout.item_lis_report_details_2) {
        @Override
        public void bindItem(RecyclerView.ViewHolder viewHolder, SzykLis.REPORT_INFO reportInfo, int i) {
            // Defaults are black with no arrow; only a numeric result with a parseable bound
            // changes them.
            String itemResult = reportInfo.getITEMRESULT();
            int fontColorRef = ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_black);
            String arrow = "";

            // The outer catch covers a non-numeric or null result, which leaves the row black.
            // Each bound is parsed in its own try, so a missing upper bound does not stop the
            // lower check. Example: result 5.6 with upper bound 5.0 gives red and the text 5.6,
            // two spaces, then an up arrow.
            try {
                // zhi 值
                // ckxx 最低值
                // cksx 最高值
                float zhi = Float.parseFloat(itemResult), cksx, ckxx;
                try {
                    if (zhi > (cksx = Float.parseFloat(reportInfo.getCKSX()))) {
                        fontColorRef = ContextCompat.getColor(CCPApplication.getInstance(), R.color.unusual_red);
                        arrow = " \u2191";
                    }
                } catch (Exception ignored) {
                }
                // Runs after the upper check, so if both tests pass, the green down arrow is what
                // shows.
                try {
                    if (zhi < (ckxx = Float.parseFloat(reportInfo.getCKXX()))) {
                        fontColorRef = ContextCompat.getColor(CCPApplication.getInstance(), R.color.unusual_green);
                        arrow = " \u2193";
                    }
                } catch (Exception e) {
                }
            } catch (Exception ignored) {
            }
            ViewHolderHelper viewHolderHelper = ViewHolderHelper.from(viewHolder);
            viewHolderHelper.setText(R.id.tv_item_name, reportInfo.getITEMNAME());
            viewHolderHelper.setText(R.id.tv_item_result, itemResult + " " + arrow);
            viewHolderHelper.setText(R.id.tv_item_reference, String.join("", reportInfo.getREFRANGE(),"  ",reportInfo.getUNIT()));

            // The same color goes to the name, the result and the English name view, so a flagged
            // row is tinted across all three.
            viewHolderHelper.setTextColor(R.id.tv_item_name, fontColorRef);
            viewHolderHelper.setTextColor(R.id.tv_item_result, fontColorRef);
            viewHolderHelper.setTextColor(R.id.tv_item_english_name, fontColorRef);
        }
    };

    private void bindReportData() {
        // Without a report, the header keeps its layout text and the list stays empty.
        if (null == lis) return;
        UiUtils.setTextSafe(assayNameView, lis.getEXAMINAIM());
        UiUtils.setTextSafe(assayTimeView, "检验时间: " + lis.getCHECKTIME());
        reportAdapter.setItems(lis.getREPORT_INFO());
    }

    private void initViews() {
        hospitalTitleView = rootView.findViewById(R.id.tv_title_hospital);
        // Clears any hospital title the layout carries; the second title is fixed to the lab
        // report heading.
        hospitalTitleView.setText("");
        fromTitleView = rootView.findViewById(R.id.tv_title_from);
        fromTitleView.setText("检验报告单");
        assayNameView = rootView.findViewById(R.id.tv_assay_name);
        assayTimeView = rootView.findViewById(R.id.tv_assay_time);
        RecyclerView assayRecycleView = rootView.findViewById(R.id.rv_assay);
        assayRecycleView.setLayoutManager(new LinearLayoutManager(requireContext()));
        assayRecycleView.setAdapter(reportAdapter);
    }

    public static SzykLisDetailsFragment newInstance(SzykLis lis) {
        Bundle args = new Bundle();
        args.putSerializable("szykLis", lis);
        SzykLisDetailsFragment fragment = new SzykLisDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: the report is read first, and initViews must find the views before
        // bindReportData writes to them.
        rootView = inflater.inflate(R.layout.szyk_activity_lis_details, container, false);
        if (getArguments() != null) {
            lis = (SzykLis) getArguments().getSerializable("szykLis");
        }
        initViews();
        bindReportData();
        return rootView;
    }
}
