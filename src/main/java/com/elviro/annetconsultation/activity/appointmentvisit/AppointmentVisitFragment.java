/*
 * Lists the logged-in doctor's remote-visit appointments for one tab, with pull-to-refresh and
 * load-more. loadAppointments builds a query from tabType and the current list size. onListLoaded
 * then either replaces the shared appointments list or appends to it, and the adapter renders that
 * list. Tapping an item awaiting review opens its details for a result and patches that row's
 * audit status. Tapping any other item fetches its consulting room and opens the chat. tabType
 * must be set before the view is created, and it is saved across state restore.
 */
package com.elviro.annetconsultation.activity.appointmentvisit;

import android.app.Activity;
import android.content.Intent;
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
import com.elviro.annetconsultation.activity.AppointmentVisitDetailsActivity;
import com.elviro.annetconsultation.activity.consultationchat.ConsultingChatActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.nethospitaluser.DoctorInfo;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointDTO;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointRecDTO;
import com.elviro.annetconsultation.engine.ConsultApi;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.tools.result.ActivityResultHelper;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.annetconsultation.view.refresh.RefreshHeaderView;
import com.elviro.hospital.szykyy.R;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;

public class AppointmentVisitFragment extends Fragment {

    /**
     * Non-null only once the views are built; refresh() uses this as its guard.
     */
    private View rootView;
    private TwinklingRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<RemoteVisitAppointDTO> adapter;
    /**
     * The same list instance is handed to the adapter, so it must be changed in place and followed
     * by a notify call.
     */
    private final List<RemoteVisitAppointDTO> appointments = new ArrayList<>();
    /**
     * 0, 1 and 2 pick the status filters. Any other value sends the request with only the doctor
     * id and the page.
     */
    private int tabType;

    private void openAppointment(int position) {
        RemoteVisitAppointDTO remoteVisitAppointDTO = appointments.get(position);

        // Audit status 0 means not yet reviewed, so the details screen is opened. Every other
        // status goes to the consulting room.
        if (remoteVisitAppointDTO.getAppointRec().getAuditStatus() == 0) {
            Intent intent = new Intent(getContext(), AppointmentVisitDetailsActivity.class);
            intent.putExtra("AppointmentVisit", remoteVisitAppointDTO);
            // The callback captures this item and its position, so the returned result updates
            // exactly this row.
            ActivityResultHelper.startForResultFromFragment(this, intent, 121, (requestCode, resultCode, data) ->
                    onDetailResult(remoteVisitAppointDTO, position, requestCode, resultCode, data));

        } else {
            DialogUtil.showLoading(getActivity());
            // Looks up the room by the appointment's consulting room number. The loading dialog is
            // dismissed on both the success and the failure callback.
            ConsultApi.getConsultingRoom(remoteVisitAppointDTO.getAppointRec().getConsultingRoomNo(), new ResponseCallBack() {
                @Override
                public void successCallBack(Object response) {
                    DialogUtil.dismiss();
                    // A response of any other type only closes the dialog, and nothing is opened.
                    if (response instanceof ConsultingRoomBean) {
                        ConsultingRoomBean consultingRoomBean = (ConsultingRoomBean) response;
                        ConsultingChatActivity.start(getContext(), consultingRoomBean);
                    }
                }

                @Override
                public void failCallBack(String errorMessage) {
                    LogUtils.log(errorMessage);
                    DialogUtil.dismiss();
                    ToastUtils.show(errorMessage);
                }
            });
        }
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setHeaderView(new RefreshHeaderView(getContext()));
        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // A pull-to-refresh reloads from page 0.
                loadAppointments(true);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                // Load-more fetches the page after the items already shown.
                loadAppointments(false);
            }
        });

        recyclerView = rootView.findViewById(R.id.rv_appointment_visit);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        adapter = new BaseRecyclerAdapter<RemoteVisitAppointDTO>(R.layout.item_appointment_visit, appointments) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, RemoteVisitAppointDTO appointment, int position) {
                RemoteVisitAppointRecDTO rec = appointment.getAppointRec();
                Integer status = rec.getAuditStatus();

                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.tv_patient_name, rec.getCardName()
                        + "  床号：" + appointment.getAppointRec().getBedNo());

                helper.forView(R.id.tv_appointment_visit_time, ((TextView view) ->
                {
                    view.setText("预约时间:"
                            + rec.getVisitDate() + " " + rec.getAppointStartTime()
                            + "~" + rec.getAppointEndTime());
                    view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.blue));
                }));

                helper.forView(R.id.tv_appointment_visit_status, ((TextView view) ->
                {
                    // Audit status 0 shows as pending, in red. Status 10 shows the exec status: 0
                    // not started, 10 ongoing, 20 ended. Status 20 shows as rejected. Any other
                    // value leaves the recycled view's text and color as they were.
                    switch (status) {
                        case 0:
                            view.setText("待处理");
                            view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.red_dark));
                            break;
                        case 10:
                            if (rec.getExecStatus() == 0) {
                                view.setText("未开始");
                            } else if (rec.getExecStatus() == 10) {
                                view.setText("进行中");
                            } else if (rec.getExecStatus() == 20) {
                                view.setText("已结束");
                            }
                            view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                            break;
                        case 20:
                            view.setText("已驳回");
                            view.setTextColor(ContextCompat.getColor(CCPApplication.getInstance(), R.color.common_font_gray));
                            break;
                    }
                }));
            }
        };

        adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView,
                rootView.findViewById(R.id.ll_no_context)));

        recyclerView.setAdapter(adapter);
        // The click listener receives the adapter position, which openAppointment uses to index
        // appointments.
        adapter.setOnItemClickListener(this::openAppointment);
    }

    private void onDetailResult(RemoteVisitAppointDTO appointment, int position,
                                int requestCode,
                                int resultCode,
                                Intent data) {
        // Only a confirmed result that carries data is applied. A "pass" of 10 or 20 becomes the
        // new audit status. The default of -1, or any other value, leaves the row unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            int result = data.getIntExtra("pass", -1);
            if (result == 10 || result == 20) {
                appointment.getAppointRec().setAuditStatus(result);
                adapter.notifyItemChanged(position);
            }
        }
    }

    private void onListLoaded(boolean refresh, JSONObject object) {
        // A missing "code" reads as -1 and takes the error branch. That branch toasts the "error"
        // field, or an empty string if the field is absent.
        if (object.optInt("code", -1) == 0) {
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                List<RemoteVisitAppointDTO> list = JsonUtils.toList(data.optJSONArray("content").toString(), RemoteVisitAppointDTO[].class);

                // A refresh replaces the whole list with the returned page.
                if (refresh) {
                    appointments.clear();
                    appointments.addAll(list);
                } else {
                    if (list != null) {
                        List<RemoteVisitAppointDTO> instantAdds = new ArrayList<>();
                        for (RemoteVisitAppointDTO appointment : list) {
                            // 找到相同的
                            int i = 0;
                            // A linear search for an item with the same appointRecNo.
                            // Objects.compare also returns 0 when both are the same reference. For
                            // example, if 15 items are shown and the next page returns 15 of which
                            // 2 are already listed, only 13 are appended.
                            for (; i < appointments.size() && Objects.compare(appointment, appointments.get(i),
                                    (a, b) -> a.getAppointRec().getAppointRecNo()
                                            .compareTo(b.getAppointRec().getAppointRecNo())) != 0; ++i) {
                            }

                            // 不存在
                            if (i == appointments.size()) {
                                instantAdds.add(appointment);
                            }
                        }
                        // New items are appended only after the scan, so each one is checked
                        // against the rows already shown and not against others from the same
                        // page.
                        appointments.addAll(instantAdds);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        } else {
            LogUtils.log(object);
            ToastUtils.show(object.optString("error", ""));
        }

        // The refresh or load-more animation is stopped whether the response code was a success or
        // not.
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    /**
     * Errors are only logged. The list is left as it was, and the matching animation is stopped.
     */
    private void onListError(boolean refresh, VolleyError error) {
        LogUtils.logError(error);
        if (refresh) {
            refreshLayout.finishRefreshing();
        } else {
            refreshLayout.finishLoadmore();
        }
    }

    private void loadAppointments(boolean refresh) {
        DoctorInfo info = UserSession.getInstance().getInfo();
        // With no logged-in doctor, no request is sent. Both animations are stopped, since either
        // one may be running.
        if (info == null) {
            refreshLayout.finishRefreshing();
            refreshLayout.finishLoadmore();
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", info.getDoctorId());

        switch (tabType) {
            case 0:
                // Pending tab: not audited, with no exec filter.
                params.put("auditStatuses", new String[]{"NO_AUDIT"});
                params.put("execStatuses", null);
                break;
            case 1:
                // Booked tab: passed audit and either not started or ongoing.
                params.put("auditStatuses", new String[]{"PASSED"});
                params.put("execStatuses", new String[]{"NO_START", "ONGOING"});
                break;
            case 2:
                // Completed tab: ended, whatever the audit status.
                params.put("auditStatuses", null);
                params.put("execStatuses", new String[]{"ENDED"});
                break;
        }

        Map<String, Object> page = new HashMap<>();
        // The page number is derived from the list size with a page size of 15. For example, 30
        // items shown gives page 2. 20 items shown gives page 1 again, which re-fetches items that
        // the duplicate check then drops.
        page.put("number", refresh ? 0 : appointments.size() / 15);
        page.put("size", 15);
        params.put("page", page);

        VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/v2/remoteVisit/appointRec/doctorGetAppointPage", object ->
                onListLoaded(refresh, object), error -> onListError(refresh, error), params);
    }

    public void refresh() {
        // Calls made before the view exists, such as a page switch to a tab that has not been
        // created yet, are ignored. onCreateView does the first load itself.
        if (rootView != null) {
            loadAppointments(true);
            refreshLayout.startRefresh();
        }
    }

    public void setTabType(int tabType) {
        this.tabType = tabType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the tab type into a fragment that was recreated with the default of 0, so
            // it keeps its filter.
            tabType = savedInstanceState.getInt("tabType", tabType);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("tabType", tabType);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built and loaded only once per fragment instance. Later onCreateView calls
        // from the pager reuse it along with its list.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragemnt_appointment_visit, container, false);
            initViews();
            refresh();
        }
        return rootView;
    }
}
