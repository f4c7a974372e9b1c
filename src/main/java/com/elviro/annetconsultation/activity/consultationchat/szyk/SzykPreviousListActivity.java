/*
 * The static start method takes the external patient id from the room bean and packs it, with the
 * bean, into the fragment's arguments. loadData posts that id and a date range to the hospital
 * proxy and replaces the rows with the reply. Tapping a row hands that visit and the same room
 * bean on to the details page. Only a full refresh loads anything, so the list never pages.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import com.elviro.annetconsultation.activity.consultationchat.SzykShowFragmentActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.SzykPrevious;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.DateUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 患者近三年的就诊记录（szsykyy 医院）：列表显示在 SzykShowFragmentActivity 中（带患者信息头），点开一次就诊进
 * SzykPreviousDetailsActivity（病历、检查、检验、处方）。
 */
public class SzykPreviousListActivity {

    /**
     * Private: the class only groups the static entry point and the fragment, and is never
     * instantiated.
     */
    private SzykPreviousListActivity() {
    }

    public static void start(Context context, ConsultingRoomBean bean) {
        // A null bean or a null patient card gives a null id; the page still opens with that null
        // in its arguments.
        String extPatientId = bean == null || bean.getPatientCard() == null ? null : bean.getPatientCard().getExtPatientId();
        SzykShowFragmentActivity.launch(context, PreviousListFragment.newInstance(extPatientId, bean), "就诊记录", bean);
    }

    /** 就诊记录列表 */
    public static class PreviousListFragment extends ListDataFragment<SzykPrevious> {

        static PreviousListFragment newInstance(String extPatientId, ConsultingRoomBean bean) {
            Bundle args = new Bundle();
            args.putString("extPatientId", extPatientId);
            // The room bean is stored as Serializable so it survives fragment recreation and can
            // be passed on to the details page.
            args.putSerializable("consultingRoomBean", bean);
            PreviousListFragment fragment = new PreviousListFragment();
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        protected BaseRecyclerAdapter<SzykPrevious> createAdapter(List<SzykPrevious> dataList) {
            return new BaseRecyclerAdapter<SzykPrevious>(R.layout.item_title_time, dataList) {
                {
                    // The bean is read from the arguments on each click; the position indexes the
                    // same list that loadData refills.
                    setOnItemClickListener(position -> SzykPreviousDetailsActivity.start(requireContext(),
                            dataList.get(position), (ConsultingRoomBean) getArguments().getSerializable("consultingRoomBean")));
                }

                @Override
                public void bindItem(RecyclerView.ViewHolder holder, SzykPrevious item, int position) {
                    ViewHolderHelper helper = ViewHolderHelper.from(holder);
                    // Department and doctor are joined by two spaces, and the diagnosis is
                    // appended only when non-null; for example, dept "A", doctor "B" and no
                    // diagnosis give "A  B".
                    helper.setText(R.id.tv_title, item.getTreatDeptName() + "  " + item.getDoctorName()
                            + (item.getDiagnose() == null ? "" : "  " + item.getDiagnose()));
                    helper.setText(R.id.tv_content_time, item.getTreatDate());
                }
            };
        }

        @Override
        protected void loadData(boolean clearExists, List<SzykPrevious> dataList) {
            Bundle args = getArguments();
            // Load-more calls (clearExists false) only stop the spinner, so the list holds just
            // what one refresh returned; missing arguments are handled the same way.
            if (!clearExists || args == null) {
                stopRefreshing();
                return;
            }
            Date now = new Date();
            Map<String, String> body = new HashMap<>();
            body.put("extPatientId", args.getString("extPatientId"));
            body.put("endDate", DateUtils.format(now, "yyyy-MM-dd"));
            // 94608000000 ms is 1095 days × 86,400,000 ms, so the range runs from 1095 days before
            // now up to today, both written as yyyy-MM-dd.
            body.put("startDate", DateUtils.format(new Date(now.getTime() - 94608000000L), "yyyy-MM-dd"));
            VolleyRequestManager.getInstance().postJsonWithBody(
                    "https://hospital.example/szykyy_proxy/hospital_proxy/dataService/patient/getVisitRecords", response -> {
                        // The spinner is stopped before parsing, whatever the parse yields.
                        stopRefreshing();
                        InternetHospitalResponse<List<SzykPrevious>> res = JsonUtils.fromJson(response.toString(),
                                new TypeToken<InternetHospitalResponse<List<SzykPrevious>>>() {
                                }.getType());
                        // A null parse result or null data leaves the existing rows in place
                        // instead of clearing them.
                        if (res != null && res.getData() != null) {
                            dataList.clear();
                            dataList.addAll(res.getData());
                            adapter.notifyDataSetChanged();
                        }
                    }, error -> {
                        // On a network error the old rows stay; the only effects are a log line
                        // and a toast.
                        stopRefreshing();
                        LogUtils.logMessage("请求错误" + error);
                        ToastUtils.show("加载错误，请稍后再试");
                    }, body);
        }
    }
}
