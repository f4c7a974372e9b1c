/*
 * Lists exam reports for the patient whose idNumber is in the fragment arguments, and opens a
 * tapped report in a PDF viewer page in the X5 web view. loadData posts the idNumber to the
 * exam-list endpoint, unwraps the nested response down to the ExamInfoDetail list, sorts it newest
 * first and replaces the adapter's list in place. Only a load that clears existing data sends a
 * request; any other load just stops the refresh indicator. The class is marked deprecated.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.SzykExamList;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.annimon.stream.Optional;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@Deprecated
public class SzykExamListFragment extends ListDataFragment<SzykExamList.ExamInfoDetail> {
    @Override
    protected BaseRecyclerAdapter<SzykExamList.ExamInfoDetail> createAdapter(List<SzykExamList.ExamInfoDetail> dataList) {
        return new BaseRecyclerAdapter<SzykExamList.ExamInfoDetail>(R.layout.item_drug_detail, dataList) {
            {
                // Registered in the adapter's initializer, so every row tap goes to openExamPdf
                // with the tapped position.
                setOnItemClickListener(this::openExamPdf);
            }

            private void openExamPdf(int position) {
                // The token is read at tap time, so a token refreshed after loading is used.
                String token = JsonObjectRequest.getToken();
                SzykExamList.ExamInfoDetail examInfoDetail = dataList.get(position);
                // The exam id and item name are concatenated into the query as they are; a null
                // value becomes the text "null".
                String url = "https://hospital.example/hospitalpages" +
                        "/szsykyyPage/pdfViewer" +
                        "/index" +
                        ".html" +
                        "#/pages/examList?token="
                        + token + "&id=" + examInfoDetail.getExamInfo_ID() +
                        "&title=" + examInfoDetail.getExamItemName();
                // The + "" turns a null item name into the title "null" rather than passing null.
                X5WebViewActivity.startWithTitle(SzykExamListFragment.this.requireContext(), url
                        , examInfoDetail.getExamItemName() + "");
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder holder,
                                 SzykExamList.ExamInfoDetail item,
                                 int position) {
                ViewHolderHelper viewHolderHelper =
                        ViewHolderHelper.from(holder);
                viewHolderHelper.setText(R.id.tv_advice_name,
                        item.getExamItemName());
                viewHolderHelper.setText(R.id.tv_doctor_name,
                        "报告医生：" + item.getExamDoctorName());
                viewHolderHelper.setText(R.id.tv_advice_time,
                        "报告时间：" + item.getExamDate());
                viewHolderHelper.setText(R.id.tv_doctor_name,
                        "申请科室：" + item.getApplyDeptName());
            }
        };
    }

    @Override
    @SuppressLint("NotifyDataSetChanged")
    protected void loadData(boolean clearExists,
                            List<SzykExamList.ExamInfoDetail> dataList) {
        // Without arguments there is no idNumber to send, so this falls through to stopping the
        // refresh, as a non-clearing load does.
        if (clearExists && getArguments() != null) {
            Date now = new Date();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(now);
            Map<String, String> body = new HashMap<>();
            body.put("idNumber", getArguments().getString("idNumber"));
            // The body holds only idNumber; unlike the record list, no date range is sent.
            VolleyRequestManager.getInstance().postJsonWithBody("https://hospital.example/szykyy_proxy" +
                            "/hospital_proxy" +
                            "/dataService/pacs/exam/getExamList",
                    response -> {
                        stopRefreshing();
                        // Each map step yields empty when a level is missing (response, data,
                        // ExamData, info list or detail list), and then the list is left
                        // unchanged.
                        Optional.ofNullable(response).map(r -> (InternetHospitalResponse<SzykExamList>) JsonUtils.fromJson(response.toString(),
                                new TypeToken<InternetHospitalResponse<SzykExamList>>(){}.getType()))
                                .map(InternetHospitalResponse::getData)
                                .map(SzykExamList::getData)
                                .map(SzykExamList.ExamData::getExamInfoList)
                                .map(SzykExamList.ExamInfoList::getExamInfoDetail)
                                .ifPresent(list -> {
                                    dataList.clear();
                                    dataList.addAll(list);
                                    // newest first, entries without a date last
                                    Collections.sort(dataList, (o1, o2) -> {
                                        // Equal dates, including two nulls, compare as 0 and keep
                                        // their relative order, since Collections.sort is stable.
                                        if (Objects.equals(o1.getExamDate(),
                                                o2.getExamDate())) {
                                            return 0;
                                        }
                                        if
                                        (TextUtils.isEmpty(o1.getExamDate())) {
                                            return 1;
                                        }
                                        if
                                        (TextUtils.isEmpty(o2.getExamDate())) {
                                            return -1;
                                        }
                                        // Dates are compared as text in reverse, which matches
                                        // time order only when every date uses the same
                                        // zero-padded, year-first format.
                                        return o2.getExamDate().compareTo(o1.getExamDate());
                                    });
                                    // Sorting before the notify means the first redraw already
                                    // shows the sorted order.
                                    adapter.notifyDataSetChanged();
                                });
                    }, error -> {
                        // Errors only log, show a toast and stop refreshing; rows from an earlier
                        // load stay visible.
                        stopRefreshing();
                        LogUtils.logMessage("请求错误" + error);
                        ToastUtils.show("加载错误，请稍后再试");
                    }, body);
        } else {
            stopRefreshing();
        }
    }

}
