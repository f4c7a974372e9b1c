/*
 * Shows a lab test report as a header followed by a list of result rows. The data can arrive
 * through setResults before or after the view exists. showData is called from both setResults and
 * onCreateView and returns until both the root view and a non-empty result list are present, so
 * whichever of the two comes second fills the screen. The first result supplies the report name
 * and time, and the whole list is handed to a LisResultAdapter in a vertical RecyclerView.
 */
package com.elviro.annetconsultation.activity.checkinterpretation;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.adapter.LisResultAdapter;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;

public class NewAssayReportFragment extends Fragment {
    private View rootView;
    private ArrayList<LisResultQueryData> results;
    private RecyclerView recyclerView;
    private LisResultAdapter assayAdapter;
    private TextView hospitalText;
    private TextView titleText;
    private TextView assayNameText;
    private TextView assayTimeText;


    @SuppressLint("SetTextI18n")
    private void showData() {
        // If setResults runs before the fragment is attached, rootView is null and this returns;
        // the showData call in onCreateView then displays the stored list.
        if (rootView == null || results == null || results.size() <= 0) {
            return;
        }

        // The header comes from the first entry only; if that entry is null, neither the header
        // nor the list is shown.
        LisResultQueryData result = results.get(0);
        if (result == null) {
            return;
        }

        UiUtils.setTextSafe(assayNameText, result.getReportCardName());
        String time;
        // A null date becomes empty text, so the label reads as the prefix alone rather than
        // ending in "null".
        if (result.getReportDate() == null) {
            time = "";
        } else {
            time = result.getReportDate();
        }

        time = "检验时间: " + time;
        UiUtils.setTextSafe(assayTimeText, time);

        // A new adapter is built on each call, so a second setResults replaces the shown list.
        assayAdapter = new LisResultAdapter(results);
        recyclerView.setAdapter(assayAdapter);
    }


    private void initViews() {
        hospitalText = rootView.findViewById(R.id.tv_title_hospital);
        hospitalText.setText("");
        titleText = rootView.findViewById(R.id.tv_title_from);
        titleText.setText("检验报告单");
        assayNameText = rootView.findViewById(R.id.tv_assay_name);
        assayTimeText = rootView.findViewById(R.id.tv_assay_time);
        recyclerView = rootView.findViewById(R.id.rv_assay);
        // The layout manager is set here, before showData can attach an adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }


    public void setResults(ArrayList<LisResultQueryData> results) {
        this.results = results;
        showData();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_assay_report, container, false);
            initViews();
            showData();
        }

        return rootView;
    }
}
