/*
 * Shows a single lab report as a full-height bottom sheet: a header with the report name and time,
 * and a list of result items coloured by their abnormal flag. show() reuses or creates the one
 * tagged instance and passes the report and patient ids through setParams. The first onCreateView
 * inflates the view, fills any cached report and posts a request. The reply is unwrapped, parsed
 * into LisReportDetails, stored and drawn by fillReport, while a waiting dialog covers the
 * request. rootView also marks that the view exists: setParams sends a new request only once it is
 * set.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.bean.szlh.report.LisReportDetails;
import com.elviro.annetconsultation.fragment.fullbottomsheet.BaseFullBottomSheetFragment;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import com.annimon.stream.Optional;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LisReportDetailsFragment extends BaseFullBottomSheetFragment{
    private View rootView;
    private TextView hospitalText;
    private TextView titleText;
    private TextView assayNameText;
    private TextView assayTimeText;
    /**
     * The report and patient ids form the body of every request.
     */
    private String reportId;
    /**
     * Holds the last loaded report so a retained view can be refilled before a new reply arrives.
     */
    private LisReportDetails reportDetails;
    private String patientId;

    /**
     * Created once with the fragment, so the adapter and its items outlive view recreation.
     */
    private final BaseRecyclerAdapter<LisReportDetails.ReportDetail> adapter =
            new BaseRecyclerAdapter<LisReportDetails.ReportDetail>(R.layout.item_lis_report_details){
        @Override
        public void bindItem (RecyclerView.ViewHolder holder, LisReportDetails.ReportDetail item, int position) {
            String inspectResult = item.getQuaResult();
            String result;
            int colorRes;
            // "1" is low (green down arrow) and "2" is high (red up arrow); any other non-empty
            // value except "0" is red with no arrow; null, empty or "0" uses the default black.
            // For example, "3" gives red text with no arrow.
            if ("1".equals(inspectResult)) {
                result = " ↓";
                colorRes = R.color.unusual_green;
            } else if ("2".equals(inspectResult)) {
                result = " ↑";
                colorRes = R.color.unusual_red;
            } else if (!TextUtils.isEmpty(inspectResult) && !"0".equals(inspectResult)) {
                result = "";
                colorRes = R.color.unusual_red;
            } else {
                result = "";
                colorRes = R.color.common_font_black;
            }
            // The colour is resolved through the application context, so binding does not depend
            // on the fragment being attached.
            int color = ContextCompat.getColor(CCPApplication.getInstance(), colorRes);
            ViewHolderHelper helper = ViewHolderHelper.from(holder);
            helper.setText(R.id.tv_item_name, item.getItemName());
            // The arrow string has its own leading space, so a value of 5.2 with flag "2" reads
            // "5.2  ↑", and an unflagged value keeps a trailing space.
            helper.setText(R.id.tv_item_result, item.getInspectResult() + " " + result);
            helper.setText(R.id.tv_item_english_name, item.getItemNameEN());
            helper.setText(R.id.tv_item_reference,
                           CommonUtil.joinStrings(item.getReferRange(), "  ", item.getUnit()));
            // Only the name, result and English name take the flag colour; the reference text
            // keeps the layout colour.
            helper.setTextColor(R.id.tv_item_name, color);
            helper.setTextColor(R.id.tv_item_result, color);
            helper.setTextColor(R.id.tv_item_english_name, color);
        }
    } ;

    @SuppressLint("SetTextI18n")
    private void fillReport () {
        // Called both from onCreateView and onReportLoaded, so whichever of view creation and data
        // arrival happens second does the filling.
        if (rootView == null || reportDetails == null) {
            return;
        }
        UiUtils.setTextSafe(assayNameText, reportDetails.getReportName());
        // A null report time shows as an empty value after the label rather than the text "null".
        UiUtils.setTextSafe(assayTimeText, "检验时间: " +
                (reportDetails.getReportTimeNew() == null
                ? "" : reportDetails.getReportTimeNew()));
        // Replaces the adapter's items with this report's detail list.
        adapter.setItems(reportDetails.getReportDetailList());
    }

    private void initViews () {
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> onBackClicked(v));
        hospitalText = rootView.findViewById(R.id.tv_title_hospital);
        // The hospital title is cleared and the header title is fixed to the lab report label.
        hospitalText.setText("");
        titleText = rootView.findViewById(R.id.tv_title_from);
        titleText.setText("检验报告单");
        assayNameText = rootView.findViewById(R.id.tv_assay_name);
        assayTimeText = rootView.findViewById(R.id.tv_assay_time);
        RecyclerView recyclerView = rootView.findViewById(R.id.rv_assay);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    private void onBackClicked (View v) {
        dismiss();
    }

    private void loadReport (JSONObject response) {
        // The waiting dialog is closed first, whatever the outcome.
        DialogUtil.dismissAll();
        // Success needs code 0, and a missing code reads as -1 and fails. The data object is then
        // parsed; an empty result at any step lands in the else branch, which toasts the server's
        // error text and logs the raw JSON.
        Optional
                .ofNullable(response)
                .filter(json -> json.optInt("code", -1) == 0)
                .map(json -> response.optJSONObject("data"))
                .map(jsonObject -> JsonUtils.parseObject(jsonObject.toString(), LisReportDetails.class))
                .ifPresentOrElse(this::onReportLoaded, () -> {
                    ToastUtils.show("加载错误" + response.optString("error"));
                    LogUtils.logMessage(response.toString());
                });
    }

    /**
     * Reuses a fragment already registered under the tag rather than adding a second one. The new
     * ids go through setParams before show, which is skipped while the fragment is still added.
     */
    public static void show (FragmentActivity activity, String reportId, String patientId) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        // Without a fragment manager nothing is shown.
        if(fragmentManager == null) {
            return;
        }
        // The same tag is used both to look up the fragment and to show it, so repeated calls find
        // the instance already registered.
        LisReportDetailsFragment fragment = (LisReportDetailsFragment)
                fragmentManager.findFragmentByTag("LisReportDetailsFragment");
        if(fragment == null) {
            fragment = new LisReportDetailsFragment();
        }
        fragment.setParams(reportId, patientId);
        if(!fragment.isAdded()) {
            fragment.show(fragmentManager,"LisReportDetailsFragment");
        }
    }

    @Nullable
    @Override
    public View onCreateView (@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, wiring, the first fill and the first request happen only while rootView is
        // null; later calls return the stored view.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_lis_report_details, container, false);
            initViews();
            fillReport();
            // Sent after fillReport so cached details stay on screen until the reply replaces
            // them.
            requestReportDetails();
        }
        return rootView;
    }

    protected void requestReportDetails () {
        Map<String, Object> params = new HashMap<>();
        params.put("reportId", reportId);
        params.put("patientId", patientId);
        // Each request opens a waiting dialog; both the success and error paths dismiss all
        // dialogs.
        DialogUtil.showWaitingDialog(getActivity());
        VolleyRequestManager.getInstance().postJsonWithBody(
                "https://api.example/szlh/report/getLisReportDetails",
                this::loadReport,
                error -> {
                    // On a network error reportDetails is left as it was and only a generic toast
                    // is shown.
                    DialogUtil.dismissAll();
                    LogUtils.logMessage("请求错误" + error);
                    ToastUtils.show("加载错误，请稍后再试");
                },
                params);
    }

    public void onReportLoaded (LisReportDetails reportDetails) {
        // Stores the report before redrawing; if the view is not built yet, fillReport returns and
        // onCreateView fills it later.
        this.reportDetails = reportDetails;
        fillReport();
    }

    public void setParams (String reportId, String patientId) {
        this.reportId = reportId;
        this.patientId = patientId;
        // Before the view exists the ids are only stored and the first onCreateView sends the
        // request; afterwards each call requests at once.
        if(rootView != null) {
            requestReportDetails();
        }
    }
}
