/*
 * Shows a patient's exam reports as a list. loadData posts the patient id and trade number from
 * the arguments. loadExamList unwraps the nested reply down to its exam groups, and fillExamList
 * flattens them, sorts them newest first into the shared data list and redraws. The adapter
 * renders each row and, on tap, opens that exam's report page in a web view. Arguments must be set
 * through newInstance, or a load only ends the refresh state.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.SzykExamList2;
import com.elviro.annetconsultation.fragment.ListDataFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.android.volley.VolleyError;
import com.annimon.stream.Optional;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class SzykExamListFragment2 extends ListDataFragment<SzykExamList2.ExamInfoList> {

    /**
     * Fixed set of exam item codes read by isViewOnlyExam; an item whose code is in the set gets
     * the shorter tip text in bindItem.
     */
    private final HashSet<String> viewOnlyExamCodes = new HashSet<>();

    public SzykExamListFragment2() {
        // Exam codes whose items show only the plain view tip
        viewOnlyExamCodes.add("5247");
        viewOnlyExamCodes.add("5204");
        viewOnlyExamCodes.add("5195");
        viewOnlyExamCodes.add("5205");
        viewOnlyExamCodes.add("5199");
        // Turns off the base list's divider for this screen.
        showDivider = false;
    }

    private boolean isViewOnlyExam(String code) {
        return viewOnlyExamCodes.contains(code);
    }

    /**
     * Deserializes the whole reply into the typed wrapper; the TypeToken keeps the generic
     * SzykExamList2 type so Gson can build the nested beans. When called from loadExamList both
     * parameters are the same object.
     */
    private InternetHospitalResponse<SzykExamList2> parseExamResponse(JSONObject json, JSONObject response) {
        return JsonUtils.fromJson(json.toString(), new TypeToken<InternetHospitalResponse<SzykExamList2>>() {}.getType());
    }

    private void fillExamList(List<SzykExamList2.ExamInfoList> dataList, List<SzykExamList2.GIExamList_Patient_ExamInfo> body) {
        // Replaces rather than appends, so a refresh does not duplicate rows.
        dataList.clear();
        for (SzykExamList2.GIExamList_Patient_ExamInfo info : body) {
            // A group without an exam list is skipped, so addAll is never handed null.
            if (info.getExamInfoList() == null) continue;
            dataList.addAll(info.getExamInfoList());
        }
        // Sort by examDate descending (newest first); handle nulls/empty
        Collections.sort(dataList, (a, b) -> {
            if (Objects.equals(a.getExamDate(), b.getExamDate()))
                return 0;
            if (TextUtils.isEmpty(a.getExamDate())) return 1;
            if (TextUtils.isEmpty(b.getExamDate())) return -1;
            return b.getExamDate().compareTo(a.getExamDate());
        });
        // Comes after the sort so the adapter redraws in the new order.
        adapter.notifyDataSetChanged();
    }

    private void loadExamList(List<SzykExamList2.ExamInfoList> dataList, JSONObject json) {
        // Stops the spinner before parsing, so it ends even when the reply lacks data.
        stopRefreshing();
        // Each map step yields an empty Optional when its getter returns null, so a missing level
        // anywhere from data down to the inner exam list leaves the current rows unchanged.
        Optional.of(json)
                .map(responseJson -> parseExamResponse(json, responseJson))
                .map(InternetHospitalResponse::getData)
                .map(SzykExamList2::getDataList)
                .map(SzykExamList2.DataList::getGIExamList_Patient)
                .map(SzykExamList2.GIExamList_Patient::getExamInfoList)
                .map(SzykExamList2.ExamInfoList1::getGIExamList_Patient_ExamInfo)
                .ifPresent(listType -> fillExamList(dataList, listType));
    }

    /**
     * On a network failure the existing rows stay, the error is logged and a load-failed toast is
     * shown.
     */
    private void onExamLoadError(VolleyError error) {
        stopRefreshing();
        LogUtils.logMessage("请求错误" + error);
        ToastUtils.show("加载错误，请稍后再试");
    }

    /**
     * Both values go into the arguments bundle that loadData reads back into the request URL.
     */
    public static SzykExamListFragment2 newInstance(String extPatientId, String tradNo) {
        Bundle args = new Bundle();
        args.putString("extPatientId", extPatientId);
        args.putString("tradNo", tradNo);
        SzykExamListFragment2 fragment = new SzykExamListFragment2();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected BaseRecyclerAdapter<SzykExamList2.ExamInfoList> createAdapter(List<SzykExamList2.ExamInfoList> items) {
        // The adapter is backed by the fragment's dataList, which fillExamList refills before
        // notifying.
        return new BaseRecyclerAdapter<SzykExamList2.ExamInfoList>(R.layout.item_szyk_exam, dataList) {
            {
                // The instance initializer registers the click handler when the anonymous adapter
                // is created.
                setOnItemClickListener(position -> openExamReport(items, position));
            }

            private void openExamReport(List<SzykExamList2.ExamInfoList> examInfoList, int position) {
                // The session token and the item's id and name are joined straight into the report
                // page's query string, and the name is also passed as the web view title.
                String token = JsonObjectRequest.getToken();
                String baseUrl = "https://service.example/hospitalpages/clientPage/pdfViewer/index.html#/pages/examList";
                SzykExamList2.ExamInfoList item = examInfoList.get(position);
                String urlString = baseUrl
                        + "?token=" + token
                        + "&id=" + item.getExamInfoId()
                        + "&title=" + item.getExamItemName();
                X5WebViewActivity.startWithTitle(requireContext(), urlString, item.getExamItemName() + "");
            }

            @Override
            public void bindItem(RecyclerView.ViewHolder viewHolder, SzykExamList2.ExamInfoList examInfoList, int i) {
                ViewHolderHelper helper = ViewHolderHelper.from(viewHolder);
                helper.setText(R.id.applyDeptName, examInfoList.getApplyDeptName());
                // Date-time text in ISO form has its T separator turned into a space for display;
                // a null date shows as empty.
                helper.setText(com.elviro.hospital.szykyy.R.id.time, examInfoList.getExamDate() != null ? examInfoList.getExamDate().replace("T", " ") : "");
                helper.setText(R.id.examItemName, examInfoList.getExamItemName());
                // Show "查看 组套" for normal exams, "查看" for view-only exams
                helper.setText(R.id.tip, isViewOnlyExam(examInfoList.getExamItemCode()) ? "查看" : "查看 组套");
            }
        };
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void loadData(boolean clear, List<SzykExamList2.ExamInfoList> dataList) {
        // Only a clearing load sends a request. The reply is the full list with no paging, so a
        // load with clear false just ends the refresh state.
        if (!clear || getArguments() == null) {
            stopRefreshing();
            return;
        }
        String url = "https://service.example/client/report/getExamList?"
                + "extPatientId=" + getArguments().getString("extPatientId")
                + "&tradNo=" + getArguments().getString("tradNo");
        // Both arguments travel as URL query parameters; success and failure each route back to
        // this fragment's handlers.
        VolleyRequestManager.getInstance().postJson(url,
                (response) -> loadExamList(dataList, response),
                this::onExamLoadError);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Applied on every start, after the base fragment has created rootView.
        rootView.setBackgroundResource(R.color.common_bg_gray);
    }
}
