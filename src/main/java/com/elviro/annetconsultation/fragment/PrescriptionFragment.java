/*
 * Shows prescriptions in an expandable list, grouped by the date part of each operate date with
 * every group open, and opens a detail screen when a child row is tapped. onCreateView inflates
 * and wires the view once and then reuses it. onStart calls loadPrescriptions on every start,
 * which rebuilds the shared groupKeys list and groupedPrescriptions map in place and notifies the
 * adapter built over those same two objects. loadPrescriptions needs initViews to have run first,
 * since it uses adapter and prescriptionList.
 */
package com.elviro.annetconsultation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.elviro.annetconsultation.activity.prescriptiondetails.PrescriptionDetailsActivity;
import com.elviro.annetconsultation.adapter.PrescriptionExpandAdapter;
import com.elviro.annetconsultation.bean.Prescription;
import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrescriptionFragment extends Fragment {

    /**
     * Inflated once and returned again on later onCreateView calls, so the adapter and listeners
     * set in initViews survive view re-creation.
     */
    private View cachedView;
    private PrescriptionExpandAdapter adapter;
    /**
     * Both collections are handed to the adapter in initViews and afterwards only cleared and
     * refilled, never replaced, so the adapter keeps seeing current data.
     */
    private final List<String> groupKeys = new ArrayList<>();
    private final Map<String, List<Prescription>> groupedPrescriptions = new HashMap<>();
    /**数据*/
    private List<Prescription> prescriptions;

    private ExpandableListView prescriptionList;
    private View rootView;

    /**
     * 取第一个空格前的日期部分
     */
    private String formatPrescriptionDate(String operatePrescrip) {
        // A blank value gives "", so all such prescriptions share one group keyed by the empty
        // string; otherwise the value is trimmed and cut at the first space, e.g. " A B" gives
        // "A".
        if (CommonUtil.isBlank(operatePrescrip)) {
            return "";
        }
        return operatePrescrip.trim().split(" ")[0];
    }

    /**初始化视图*/
    private void initViews(View view) {

        this.rootView = view.findViewById(R.id.root_view);
        new ListLoadingHelper().attach(getContext(), rootView, UserSession.getUserLabel(), 1000, 1000);

        prescriptionList = (ExpandableListView) view.findViewById(R.id.elv_prescription);
        // tv_tip is shown in the list's place while the adapter has no groups.
        prescriptionList.setEmptyView(view.findViewById(R.id.tv_tip));
        prescriptionList.setDivider(null);
        prescriptionList.setGroupIndicator(null);
        adapter = new PrescriptionExpandAdapter(getContext(), groupKeys, groupedPrescriptions);
        prescriptionList.setAdapter(adapter);
        prescriptionList.setOnChildClickListener(this::onPrescriptionChildClick);
    }

 //处方详情
    private boolean onPrescriptionChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // groupKeys is the list the adapter was built with, so groupPosition indexes it directly.
        String groupTitle = groupKeys.get(groupPosition);
        if (groupTitle == null) {
            return false;
        }
        List<Prescription> items = groupedPrescriptions.get(groupTitle);
        // The chosen child goes to PrescriptionDetailsActivity under the "Prescription" extra; a
        // missing group list or a null child is ignored.
        if (items != null && items.get(childPosition) != null) {
            Prescription prescription = items.get(childPosition);
            Intent intent = new Intent(getContext(), PrescriptionDetailsActivity.class);
            intent.putExtra("Prescription", prescription);
            startActivity(intent);

        }
        // Returns false in every case, reporting the click as unhandled even after the detail
        // screen is started.
        return false;
    }

    public void loadPrescriptions() {

        this.prescriptions = AdviceDataManager.getInstance().getPrescriptions(1);
        groupKeys.clear();
        groupedPrescriptions.clear();
        // getPrescriptions must return a non-null list. Items with equal date keys are appended to
        // one child list in their original order; e.g. keys A, B, A give group A with two items
        // and group B with one.
        for (Prescription prescription : prescriptions) {
            String dateKey = formatPrescriptionDate(prescription.getOperate_date());
            if (groupedPrescriptions.containsKey(dateKey)) {
                groupedPrescriptions.get(dateKey).add(prescription);
            } else {
                List<Prescription> children = new ArrayList<>();
                children.add(prescription);
                groupedPrescriptions.put(dateKey, children);
            }
        }
        // Group order is the HashMap's key iteration order, not sorted by date.
        groupKeys.addAll(groupedPrescriptions.keySet());
        adapter.notifyDataSetChanged();

        // Expanding after notifyDataSetChanged opens every group, including ones just added.
        for (int i = 0; i < groupKeys.size(); i++) {
            prescriptionList.expandGroup(i);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_prescription, container, false);
            initViews(cachedView);
        }
        return cachedView;
    }

    @Override
    public void onStart() {
        super.onStart();
        loadPrescriptions();
    }
}
