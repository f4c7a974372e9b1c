/*
 * Shows a patient list in a pull-to-refresh RecyclerView that switches between a single-column
 * list and a three-column card grid. Callers push data through setPatients, which refills the one
 * list the adapter was built on. They receive row taps and refresh gestures through the position
 * and refresh listeners they register. The view, adapter and presenter are built once in
 * onCreateView, and the cached root view is reused on later calls. Follow toggles go through
 * FollowPatientHelper, whose result updates the matching row in place.
 */
package com.elviro.annetconsultation.fragment.patientlist;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elviro.annetconsultation.adapter.AttachmentClickListener;
import com.elviro.annetconsultation.adapter.PatientListAdapter2;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.fragment.searchpatient.FollowPatientHelper;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.RecycleEmptyView;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;

public class PatientListNewFragment extends Fragment implements PatientListNewContract.View {
    /**
     * Cached root view; once it is non-null, initViews and the presenter setup have already run,
     * so coming back to this fragment does not rebuild them.
     */
    private View rootView;
    private PatientListNewPresenter presenter;
    /**
     * 数据为空时的布局，在RecycleView之外
     */
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;
    private RecycleEmptyView recyclerView;
    private PatientListAdapter2 adapter;
    /**
     * The same instance is handed to the adapter, so it is only cleared and refilled, never
     * reassigned; the adapter shows each change after a notify call.
     */
    private final List<PatientBean> patients = new ArrayList<>();
    /**
     * 列表模式
     */
    private LinearLayoutManager linearLayoutManager;
    /**
     * 卡片模式
     */
    private GridLayoutManager gridLayoutManager;
    private AttachmentClickListener positionListener;
    private SwipeRefreshLayout.OnRefreshListener refreshListener;

    /**
     * Forwards a row tap to the registered listener; with no listener set, the tap is dropped.
     */
    private void dispatchPosition(int position) {
        if (positionListener != null) {
            positionListener.onClick(position);
        }
    }

    private void initViews(View view) {
        emptyLayout = view.findViewById(R.id.ll_no_context);
        recyclerView = view.findViewById(R.id.recycler_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setColorSchemeResources(R.color.common_bg_blue);
        // Swipe gestures go through triggerRefresh, so the actual listener can be set or replaced
        // later through setRefreshListener.
        swipeRefresh.setOnRefreshListener(this::triggerRefresh);
        recyclerView.setEmptyView(emptyLayout);
        linearLayoutManager = new LinearLayoutManager(getContext());
        adapter = new PatientListAdapter2(patients);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(this::dispatchPosition);
        adapter.setAttentionListener(new FollowPatientHelper(this::updateConcerned));
        // Starts in the stored display mode; setListMode uses recyclerView and adapter, so this
        // call must stay after both are assigned.
        boolean listType = CommonUtil.isPatientListType();
        setListMode(listType);
    }

    private void updateConcerned(PatientBean patient, boolean concerned) {
        // The flag is the request's success, not the new state: FollowPatientHelper passes true
        // only when the server answered "0", so a failed toggle leaves the list untouched.
        if (!concerned) {
            return;
        }
        if (patients.size() == 0) {
            return;
        }
        int i;
        for (i = 0; i < patients.size(); i++) {
            PatientBean bean = patients.get(i);
            // Rows are matched by patient number; the bean passed in was already updated by the
            // helper, so its concerned value is copied onto the list's own bean.
            if (bean.getPatientNo().equals(patient.getPatientNo())) {
                bean.setConcerned(patient.getConcerned());
                break;
            }
        }
        // The loop breaks on the match, so i is the index of the updated row; if no entry
        // matched, i equals the list size and there is no row to notify.
        if (i < patients.size()) {
            adapter.notifyItemChanged(i);
        }
        // A toast appears only for a new follow ("1"); an unfollow just redraws the row.
        if ("1".equals(patient.getConcerned())) {
            ToastUtils.showToast("已添加到本院我关注的病人");
        }
    }

    private void triggerRefresh() {
        if (null != refreshListener) {
            refreshListener.onRefresh();
        }
    }

    private void scrollRecyclerView(int position) {
        UiUtils.scrollRecyclerTo(recyclerView, position);
    }


    public static PatientListNewFragment newInstance() {
        return new PatientListNewFragment();
    }

    /**
     * 列表模式:true 卡片模式:false
     *
     * @param isList 列表模式:true 卡片模式:false
     */
    public void setListMode(boolean isList) {
        if (isList) {
            // Each layout manager is created at most once and reused when toggling back; initViews
            // already builds the linear one.
            if (linearLayoutManager == null) {
                linearLayoutManager = new LinearLayoutManager(getContext());
            }
            recyclerView.setLayoutManager(linearLayoutManager);
            adapter.setShowType(PatientListAdapter2.ItemType.TYPE_LIST);
        } else {
            if (gridLayoutManager == null) {
                gridLayoutManager = new GridLayoutManager(getContext(), 3);
            }
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter.setShowType(PatientListAdapter2.ItemType.TYPE_CARD);
        }
        // Full rebind because the adapter's item type changed, so every row needs the other
        // layout.
        adapter.notifyDataSetChanged();
    }

    public void setPatients(List<PatientBean> newPatients) {
        patients.clear();
        // Null or empty input leaves the list empty, which lets the RecycleEmptyView show the
        // empty layout.
        if (newPatients != null && newPatients.size() > 0) {
            patients.addAll(newPatients);
        }
        // The adapter is null before onCreateView; data set earlier is still kept in patients and
        // appears once the adapter is created from that list.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setPositionListener(AttachmentClickListener positionListener) {
        this.positionListener = positionListener;
    }

    public void setRefreshListener(SwipeRefreshLayout.OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            // Posted to the view's message queue so the scroll runs after the current UI work, for
            // example after a setPatients call in the same call chain.
            recyclerView.post(() -> scrollRecyclerView(position));
        }
    }

    public void showRefreshing() {
        // Changes the indicator only when its state differs from the requested one.
        if (swipeRefresh != null && !swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(true);
        }
    }

    public void hideRefreshing() {
        if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
            swipeRefresh.setRefreshing(false);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_patient_list_new, container, false);
            initViews(rootView);
            presenter = new PatientListNewPresenter();
            presenter.attachView(this);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with attachView in onCreateView.
        presenter.detachView();
    }
}
