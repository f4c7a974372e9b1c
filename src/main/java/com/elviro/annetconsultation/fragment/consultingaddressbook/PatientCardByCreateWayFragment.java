/*
 * Lists the patient cards that have createWay 4, optionally filtered by a collected flag and a
 * time range. The list supports pull-to-refresh and load-more, a tap opens the consulting room
 * chat, and a focus callback toggles whether the doctor collects the patient. setFilter stores the
 * filter fields before the view exists, and every later request reads them. loadPatients appends
 * pages of 20 and reloadPatients replaces the list, both through queryPatientCards, which posts
 * the query and parses the response; the patients list is shared with the adapter and is redrawn
 * through refreshList.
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
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PatientCardByCreateWayFragment extends Fragment {
    private View rootView;
    private RecyclerView recyclerView;
    private TwinklingRefreshLayout refreshLayout;
    private final List<Patient> patients = new ArrayList<>();
    private PatientAddressBookAdapter adapter;
    /**
     * These stay null unless setFilter is called, and they go into every request map even when
     * null.
     */
    private Boolean collected = null;
    private String startTime = null;
    private String endTime = null;

    private void stopRefresh() {
        if (refreshLayout != null) {
            refreshLayout.finishRefreshing();
        }
    }

    /**
     * Wired the same way as CollectFragment, plus a focus listener on each row that toggles
     * collection.
     */
    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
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
        adapter.setFocusListener(position -> toggleCollect(position));
        recyclerView.setAdapter(adapter);

        refreshList();
    }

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

    private void toggleCollect(int position) {
        Patient patient = patients.get(position);
        PatientCard card = patient.getCard();
        // This local collected is the patient's own flag, not the filter field of the same name;
        // the request asks for its inverse, so a collected patient is uncollected. Nothing is sent
        // if the patient has no card, the flag is null or there is no session info.
        Boolean collected = patient.getCollected();
        if (card != null) {
            if (collected == null) {
                return;
            }
            if (UserSession.getInstance() == null || UserSession.getInstance().getInfo() == null) {
                return;
            }

            String doctorId = UserSession.getInstance().getInfo().getDoctorId();
            String patientId = card.getPatientId();
            String cardId = "" + card.getId();
            DialogUtil.showWaitingDialog(getActivity());
            ConsultApi.collectPatient(doctorId, patientId, cardId, !collected
                    , new ValueCallBack<Object>() {
                        @Override
                        public void onError(int code, String msg) {
                            DialogUtil.dismissAll();
                            ToastUtils.show("请求失败：" + msg);
                            // For this one error code the row is flipped after the toast, just as
                            // on success; for any other error it stays unchanged.
                            if (code == 88889) {
                                patient.setCollected(!collected);
                                adapter.notifyItemChanged(position);
                            }
                        }

                        @Override
                        public void onSuccess(Object data) {
                            DialogUtil.dismissAll();

                            // The local flag changes only after the server answers, and only that
                            // row is rebound.
                            patient.setCollected(!collected);
                            adapter.notifyItemChanged(position);
                        }
                    });
        }
    }

    private void loadPatients() {
        String doctorId = UserSession.getInstance().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            refreshLayout.finishLoadmore();
            LogUtils.logMessage("医生id为空");
            return;
        }
        // Paging comes from what is already held, in pages of 20 counted from 0. With 27 patients,
        // page 1 is requested and its first 7 items are skipped, so only the 13 not yet shown are
        // appended.
        final int page = patients.size() / 20;
        final int offset = patients.size() % 20;
        queryPatientCards(doctorId, collected, startTime, endTime, page, 20, new ValueCallBack<List<Patient>>() {
            @Override
            public void onSuccess(List<Patient> data) {
                refreshLayout.finishLoadmore();
                // A null or empty page adds nothing; the adapter is still notified.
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


    private void refreshList() {
        // Because of the rootView check, this does nothing when setFilter runs before
        // onCreateView.
        if (rootView != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void queryPatientCards(String doctorId, Boolean collected,
                                  String startTime, String endTime,
                                  int number, int size, ValueCallBack<List<Patient>> callBack) {
        // The collected filter is sent as payed, createWay is always 4, and number and size select
        // the page.
        final HashMap<String, Object> params = new HashMap<>();
        params.put("doctorId", doctorId);
        params.put("startTime", startTime);
        params.put("endTime", endTime);
        params.put("payed", collected);
        params.put("number", number);
        params.put("size", size);
        params.put("createWay", 4);
        VolleyRequestManager.getInstance().postJsonWithBody("https://api.example/v2/consultingRoom/roomInquiry/patientCardList", response -> {
            int code = response.optInt("code", -1);
            // Only code 0 counts as success; a response without a code defaults to -1 and is
            // reported as an error.
            if (code == 0) {
                try {
                    JSONObject data = response.getJSONObject("data");
                    // The patients sit in the content array inside data; a missing key or
                    // malformed JSON throws and is handled by the catch.
                    List<Patient> patients = JsonUtils.parseList(data.getJSONArray("content").toString(), Patient[].class);
                    if (callBack != null) {
                        callBack.onSuccess(patients);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        // Here code is 0, so a parse failure reaches onError with code 0 while a
                        // server refusal carries its own code, though both have the same message.
                        callBack.onError(code, "解析错误");
                    }
                }
            } else {
                if (callBack != null) {
                    callBack.onError(code, "解析错误");
                }
            }
        }, error -> {
            LogUtils.handleVolleyError(error);
            if (callBack != null) {
                // Network failures use code -1, the same value a response without a code gets.
                callBack.onError(-1, "网络错误");
            }
        }, params);
    }

    //重新加载数据
    public void reloadPatients() {
        String doctorId = UserSession.getInstance().getInfo().getDoctorId();
        if (CommonUtil.isBlank(doctorId)) {
            stopRefresh();
            LogUtils.logMessage("医生id为空");
            return;
        }
        // The first page replaces the list only on success; on error the old list is kept and only
        // the spinner stops.
        queryPatientCards(doctorId, collected, startTime, endTime, 0, 20, new ValueCallBack<List<Patient>>() {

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

    /**
     * The parent calls this before the view exists; the new values take effect at the next load,
     * and refreshList only notifies the adapter if the view is already built, without fetching
     * again.
     */
    public void setFilter(Boolean collected, String startTime, String endTime) {
        this.collected = collected;
        this.startTime = startTime;
        this.endTime = endTime;
        refreshList();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_patient_card, container, false);
            initViews();
            // The first load starts from an empty list, so it fetches page 0 with whatever filter
            // was already set.
            loadPatients();
            refreshList();
        }
        return rootView;
    }
}
