/*
 * Shows the doctor's patient cards in a pull-to-refresh list, fetched from ConsultApi in pages of
 * twenty. A pull-down calls refreshPatients, which replaces the shared patients list with page
 * zero, and a pull-up calls loadMorePatients, which appends the next page. The adapter is built
 * over that same list object, so each load changes it in place and then calls refreshAdapter.
 * Tapping a row fetches its consulting room and opens the chat, while the focus control flips the
 * patient's collected flag on the server and then locally. The filter fields set by setFilter are
 * sent with every list request.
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
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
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

public class PatientCardFragment extends Fragment {

    private PatientAddressBookAdapter adapter;
    private RecyclerView recyclerView;
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    /**
     * Final and shared with the adapter, so loads only clear it and add to it and never replace
     * it.
     */
    private final List<Patient> patients = new ArrayList<>();
    /**
     * These filters go to getPatientCardList as they stand on each request, nulls included.
     */
    private Boolean filterCollected = null;
    private String filterKeyword = null;
    private String filterCode = null;


    /**
     * refreshPatients is public and may run before initViews has set refreshLayout, hence the null
     * check.
     */
    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        // A pull-down reloads from page zero and a pull-up appends the next page.
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                loadMorePatients();
            }

            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                PatientCardFragment.this.refreshPatients();
            }
        });
        recyclerView = rootView.findViewById(R.id.rv_patient);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        // 设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        // 设置adapter
        adapter = new PatientAddressBookAdapter(patients);
        // Adapter positions index straight into patients, the same list the adapter renders.
        adapter.setItemClickListener(position -> PatientCardFragment.this.openConsultingChat(position));
        adapter.setFocusListener(position -> PatientCardFragment.this.toggleCollect(position));
        recyclerView.setAdapter(adapter);
        refreshAdapter();
    }


    /**
     * Shows a waiting dialog and requests the room named by the patient's consultingRoomNo, then
     * starts the chat with the returned ConsultingRoomBean. A failure shows the server message as
     * a toast, and both paths dismiss all dialogs first.
     */
    private void openConsultingChat(final int position) {
        final Patient patient = patients.get(position);
        DialogUtil.showWaitingDialog(getActivity());
        ConsultApi.getConsultingRoomDetails(patient.getConsultingRoomNo(), new ResponseCallBack() {

            @Override
            public void failCallBack(String response) {
                DialogUtil.dismissAll();
                ToastUtils.showToast(response);
            }

            @Override
            public void successCallBack(Object response) {
                DialogUtil.dismissAll();
                // A success that returns any other type only closes the dialog and opens nothing.
                if (response instanceof ConsultingRoomBean) {
                    ConsultingRoomBean roomBean = (ConsultingRoomBean) response;
                    ConsultingChatActivity.start(PatientCardFragment.this.getContext(), roomBean);
                }
            }
        });
    }

    /**
     * Sends the inverse of the current collected flag for this patient card, and once the server
     * accepts, flips the local flag and redraws only that row. It returns without a request when
     * the card, the flag, the current user or that user's info is null.
     */
    private void toggleCollect(final int position) {
        final Patient patient = this.patients.get(position);
        final PatientCard patientCard = patient.getCard();
        final Boolean collected = patient.getCollected();
        if (null == patientCard || null == collected || null == UserSession.getCurrentUser()
                || null == UserSession.getCurrentUser().getInfo()) {
            return;
        }
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        String patientId = patientCard.getPatientId();
        // Concatenating with an empty string turns the card id into the string the request takes.
        String patientCardId = "" + patientCard.getId();
        DialogUtil.showWaitingDialog(getActivity());
        ConsultApi.collectPatient(doctorId, patientId, patientCardId, !collected, new ValueCallBack<Object>() {

            @Override
            public void onError(int code, String message) {
                DialogUtil.dismissAll();
                ToastUtils.showToast("请求失败：" + message);
                // For error code 88889 the local flag is flipped just as on success, after the
                // failure toast.
                if (88889 == code) {
                    // 修改本地的收藏状态
                    patient.setCollected(!collected);
                    adapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onSuccess(Object value) {
                DialogUtil.dismissAll();
                // 修改本地的收藏状态
                patient.setCollected(!collected);
                adapter.notifyItemChanged(position);
            }
        });
    }

    /**
     * Appends the next page of up to 20 patients using the current filters, working out the page
     * and offset from how many patients are held. With 45 loaded, pageNumber is 2 (45/20) and
     * skipCount is 5 (45%20), so page 2 is requested and its first 5 entries, already held, are
     * dropped. With 40 loaded, page 2 is requested and nothing is skipped.
     */
    private void loadMorePatients() {
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        // A blank doctor id ends the load-more animation and logs a message instead of sending a
        // request.
        if (CommonUtil.isBlank(doctorId)) {
            refreshLayout.finishLoadmore();
            LogUtils.logMessage("医生id为空");
            return;
        }
        final int pageNumber = patients == null ? 0 : patients.size() / 20;
        final int skipCount = patients == null ? 0 : patients.size() % 20;
        ConsultApi.getPatientCardList(doctorId, filterCollected, filterKeyword, filterCode, pageNumber, 20, new ValueCallBack<List<Patient>>() {

            @Override
            public void onSuccess(List<Patient> value) {
                refreshLayout.finishLoadmore();
                if (null != value && value.size() > 0) {
                    // If the returned page has skipCount entries or fewer, nothing is added.
                    for (int index = skipCount; index < value.size(); index++) {
                        patients.add(value.get(index));
                    }
                }
                refreshAdapter();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtils.showToast("加载错误：" + message);
                refreshLayout.finishLoadmore();
            }
        });
    }

    /**
     * The guard matters because the adapter is only created inside initViews, which runs after
     * rootView is set.
     */
    private void refreshAdapter() {
        if (rootView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reloads page zero with the current filters and replaces the whole list with the result, so a
     * null result leaves it empty. An error only stops the refresh animation and keeps the old
     * rows.
     */
    public void refreshPatients() {
        String doctorId = UserSession.getCurrentUser().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            stopRefreshing();
            LogUtils.logMessage("医生id为空");
            return;
        }
        ConsultApi.getPatientCardList(doctorId, filterCollected, filterKeyword, filterCode, 0, 20, new ValueCallBack<List<Patient>>() {

            @Override
            public void onSuccess(List<Patient> value) {
                stopRefreshing();
                patients.clear();
                if (null != value) {
                    patients.addAll(value);
                }
                refreshAdapter();
            }

            @Override
            public void onError(int code, String message) {
                stopRefreshing();
            }
        });
    }

    /**
     * Only stores the filters and redraws the current rows. The new filters take effect on the
     * next refreshPatients or loadMorePatients call.
     */
    public void setFilter(Boolean collected, String keyword, String code) {
        this.filterCollected = collected;
        this.filterKeyword = keyword;
        this.filterCode = code;
        refreshAdapter();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in rootView, so the views, the listeners and the first page
        // load are set up once, and later calls return the same view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_patient_card, container, false);
            initViews();
            loadMorePatients();
            refreshAdapter();
        }
        return rootView;
    }
}
