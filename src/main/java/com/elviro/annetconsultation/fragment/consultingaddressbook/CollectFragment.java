/*
 * Lists the doctor's collected patients with pull-to-refresh and load-more, and opens a patient's
 * consulting room chat on tap. Load-more appends pages of 20 to the patients list through
 * loadPatients. Refresh replaces the list with the first page through reloadPatients, which
 * ConsultingAddressBookFragment also calls when this tab is selected. Both methods read the doctor
 * id from UserSession and send a request only when it is not blank; the adapter shares the
 * patients list and is notified through refreshList.
 */
package com.elviro.annetconsultation.fragment.consultingaddressbook;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.adapter.PatientAddressBookAdapter;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.Interface.ValueCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.Patient;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectFragment extends Fragment {
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Shared with PatientAddressBookAdapter; its size also drives paging in loadPatients.
     */
    private final List<Patient> patients = new ArrayList<>();
    private PatientAddressBookAdapter adapter;

    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * Must run after rootView is inflated, since every view is looked up from it.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        // Load-more appends the next page; pull-down refresh discards the list and fetches the
        // first page again.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadPatients();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                reloadPatients();
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_patient);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PatientAddressBookAdapter(patients);
        adapter.setItemClickListener(position -> openConsultingRoom(position));
        recyclerView.setAdapter(adapter);

        refreshList();
    }

    /**
     * A waiting dialog covers the request for the room details, keyed by the patient's consulting
     * room number. It is dismissed on both paths, and a success whose response is not a
     * ConsultingRoomBean closes the dialog without opening anything.
     */
    private void openConsultingRoom(int position) {
        Patient patient = patients.get(position);
        DialogUtil.showWaitingDialog(getActivity());
        ConsultApi.getConsultingRoomDetails(patient.getConsultingRoomNo(), new ResponseCallBack() {
            @Override
            public void failCallBack(String msg) {
                DialogUtil.dismissAll();
                ToastUtils.show(msg);
            }

            @Override
            public void successCallBack(Object response) {
                DialogUtil.dismissAll();
                if (response instanceof ConsultingRoomBean) {
                    ConsultingRoomBean bean = (ConsultingRoomBean) response;
                    ConsultingChatActivity.start(getContext(), bean);
                }
            }
        });
    }

    private void loadPatients() {
        String doctorId = UserSession.getInstance().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            LogUtils.logMessage(" 医生ID不能为空");
            // Without a doctor ID no request is made, and the load-more indicator is stopped.
            refreshLayout.finishLoadmore();
        } else {
            // The page index and the number of items already held from that page both come from
            // the list size, with pages of 20 counted from 0 as reloadPatients does. With 45
            // patients, page 2 is requested and its first 5 items are skipped as already present.
            int page = patients == null ? 0 : patients.size() / 20;
            final int offset = patients == null ? 0 : patients.size() % 20;
            ConsultApi.getCollectedPatients(doctorId, page, 20, new ValueCallBack<List<Patient>>() {
                @Override
                public void onSuccess(List<Patient> data) {
                    refreshLayout.finishLoadmore();
                    // A null or empty page adds nothing, but the adapter is still notified.
                    if (data != null && data.size() > 0) {
                        for (int i = offset; i < data.size(); i++) {
                            patients.add(data.get(i));
                        }
                    }
                    refreshList();
                }

                @Override
                public void onError(int code, String msg) {
                    ToastUtils.show("加载错误：" + msg);
                    refreshLayout.finishLoadmore();
                }
            });
        }
    }

    /**
     * Does nothing until the view exists, so calls made before onCreateView do not touch the
     * adapter.
     */
    private void refreshList() {
        if (rootView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    //重新加载数据
    public void reloadPatients() {
        String doctorId = UserSession.getInstance().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            LogUtils.logMessage(" 医生ID不能为空");
            stopRefresh();
        } else {
            // The first page of 20 replaces the list only on success; on error the old list stays
            // and the spinner stops without a message, whereas load-more shows a toast.
            ConsultApi.getCollectedPatients(doctorId, 0, 20, new ValueCallBack<List<Patient>>() {
                @Override
                public void onSuccess(List<Patient> data) {
                    stopRefresh();
                    patients.clear();
                    if (data != null) {
                        patients.addAll(data);
                    }

                    refreshList();
                }

                @Override
                public void onError(int code, String msg) {
                    stopRefresh();
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_collect, container, false);
            // This first loadPatients call starts from an empty list, so it asks for page 0 with
            // no skipped items.
            initViews();
            loadPatients();
            refreshList();
        }
        return rootView;
    }
}
