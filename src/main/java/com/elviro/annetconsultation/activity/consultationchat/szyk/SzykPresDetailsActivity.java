/*
 * Shows one prescription's details: requestDetails posts the three ids taken from the launching
 * intent, and handleResponse unwraps the reply into a SzykPresDetails. showDetails stores that
 * result in the details field, and refreshView then fills the drug list adapter and the header
 * views from it. Errors at the outer response level and the inner result level each raise a toast
 * but do not stop the flow, so a reply with an error code can still display whatever result it
 * carries. The start helper builds the intent whose extras requestDetails reads back.
 */
package com.elviro.annetconsultation.activity.consultationchat.szyk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Interface.InternetHospitalResponse;
import com.elviro.annetconsultation.bean.szyk.DataResult;
import com.elviro.annetconsultation.bean.szyk.SzykPresDetails;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.view.DividerItemDecoration;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;
import com.google.gson.reflect.TypeToken;

import com.annimon.stream.Optional;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class SzykPresDetailsActivity extends FragmentActivity {

    private RecyclerView itemsView;
    /**
     * Last parsed result. It stays null until a response yields a SzykPresDetails, and refreshView
     * returns early while it is null, so the header and the list stay as the layout left them.
     */
    private SzykPresDetails details;
    private TextView hospitalTitle; //医院名称
    private TextView titleView; //处方单名称
    private TextView checkNo; //就诊号
    private TextView doctorName; //医生名字
    private TextView patientName; //病人名字

    private TextView doctorSignature; //医生签名
    private TextView money; //金额
    private TextView payStatus; //支付状态


    /**
     * One row per prescribed drug, showing the drug name and its quantity after a " * " prefix; an
     * amount of 2 shows as " * 2".
     */
    protected BaseRecyclerAdapter<SzykPresDetails.PrescribeList_item> adapter = new BaseRecyclerAdapter<SzykPresDetails.PrescribeList_item>(R.layout.item_drug_detail_szyk) {


        @Override
        public void bindItem(RecyclerView.ViewHolder viewHolder, SzykPresDetails.PrescribeList_item item, int position) {
            ViewHolderHelper helper = ViewHolderHelper.from(viewHolder);
            helper.setText(R.id.tv_advice_name, item.getPresName());
            helper.setText(R.id.tv_qty, " * " + item.getAmount());
        }

    };


    private void initViews() {
        // The back arrow only finishes this activity; nothing is saved or returned to the caller.
        findViewById(R.id.iv_back).setOnClickListener(this::goBack);
        itemsView = findViewById(R.id.rv_items);
        itemsView.setLayoutManager(new LinearLayoutManager(this));
        itemsView.addItemDecoration(new DividerItemDecoration());
        // The adapter is attached empty here; rows appear only after showDetails or refreshView
        // hands it a list.
        itemsView.setAdapter(adapter);

        hospitalTitle = findViewById(R.id.tv_title_hospital);
        titleView = findViewById(R.id.tv_title);

        TextView departmentTip = findViewById(R.id.tv_department_tip);
        TextView department = findViewById(R.id.tv_department);
        TextView doctorTip = findViewById(R.id.tv_doctor_tip);
        doctorName = findViewById(R.id.tv_doctor);
        TextView checkNoTip = findViewById(R.id.tv_check_no_tip);
        checkNo = findViewById(R.id.tv_check_no);
        TextView patientTip = findViewById(R.id.tv_patient_tip);
        patientName = findViewById(R.id.tv_name);
        TextView sexView = findViewById(R.id.tv_sex);
        TextView ageView = findViewById(R.id.tv_age);
        TextView allergiesTip = findViewById(R.id.tv_history_of_allergies_tip);
        TextView allergies = findViewById(R.id.tv_history_of_allergies);
        LinearLayout allergiesLayout = findViewById(R.id.ll_history_of_allergies_tip);
        TextView pastHistoryTip = findViewById(R.id.tv_past_medical_history_tip);
        TextView pastHistory = findViewById(R.id.tv_past_medical_history);
        LinearLayout pastHistoryLayout = findViewById(R.id.ll_past_medical_history_tip);
        TextView patientSignTip = findViewById(R.id.tv_patient_sign_tip);
        TextView patientSign = findViewById(R.id.tv_patient_sign);
        LinearLayout patientSignLayout = findViewById(R.id.ll_patient_sign_tip);
        TextView initialDiagnosisTip = findViewById(R.id.tv_initial_diagnosis_tip);
        TextView initialDiagnosis = findViewById(R.id.tv_initial_diagnosis);
        LinearLayout initialDiagnosisLayout = findViewById(R.id.ll_initial_diagnosis_tip);
        TextView inspectionPurposeTip = findViewById(R.id.tv_inspection_purpose_tip);
        TextView inspectionPurpose = findViewById(R.id.tv_inspection_purpose);
        LinearLayout inspectionPurposeLayout = findViewById(R.id.ll_inspection_purpose_tip);
        LinearLayout rpLayout = findViewById(R.id.ll_rp_tip);
        TextView timeView = findViewById(R.id.tv_time);
        doctorSignature = findViewById(R.id.tv_doctor_signature);
        ImageView signatureImage = findViewById(R.id.iv_doctor_signature);
        money = findViewById(R.id.tv_money);
        payStatus = findViewById(R.id.tv_pay_status);

    }

    private void goBack(View view) {
        finish();
    }

    /**
     * Called only from the success callback of requestDetails. The waiting dialog is dismissed
     * first so it closes even when the body turns out to be unusable.
     */
    private void handleResponse(JSONObject response) {
        DialogUtil.dismissAll();
        Optional<JSONObject> observable = Optional.ofNullable(response);
        // parseResponse reparses the whole JSON text against a nested generic type; a null at any
        // step of this chain leaves the later Optionals empty, so nothing further runs.
        Optional<InternetHospitalResponse> responseObservable = observable.map(json -> parseResponse(response, json));
        responseObservable.executeIfPresent(response1 -> {
            // A toast appears only when the code is non-zero and an error text exists; a non-zero
            // code with an empty message fails silently.
            if (response1.getCode() != 0 && !TextUtils.isEmpty(response1.getError())) {
                ToastUtils.show(response1.getError());
            }
        });
        // This cast and the one below rely on the type token in parseResponse having produced
        // DataResult wrapping SzykPresDetails.
        Optional<DataResult> dataObservable = responseObservable.map(response1 -> (DataResult) response1.getData());
        dataObservable.executeIfPresent(dataResult -> {
            if (dataResult.getResultCode() != 0 && !TextUtils.isEmpty(dataResult.getResultMessage())) {
                ToastUtils.show(dataResult.getResultMessage());
            }
        });
        dataObservable.map(dataResult -> (SzykPresDetails) dataResult.getResult()).ifPresent(this::showDetails);
        // Runs even when no result arrived; it is harmless then, because it returns while details
        // is still null.
        refreshView();
    }

    /**
     * Fills the header from the parsed item; the hospital and form titles are fixed text, not
     * server data.
     */
    private void bindHeader(SzykPresDetails.Item item) {
        hospitalTitle.setText("示例诊所");
        titleView.setText("处方单");
        // String.valueOf makes the patient number readable whatever type the getter returns.
        checkNo.setText(String.valueOf(item.getPatientSno()));

        doctorName.setText(item.getDoctorName());
        patientName.setText(item.getPatientName());

        // The signature line shows the doctor's name as text rather than an image.
        doctorSignature.setText(item.getDoctorName());
        money.setText("¥ " + item.getTotalFee());
        // Payment status is always hidden on this screen, whatever the response says.
        payStatus.setVisibility(View.GONE);
    }

    /**
     * Only the first argument is used; its text is what gets deserialized.
     */
    private InternetHospitalResponse parseResponse(JSONObject original, JSONObject response) {
        Type type = new TypeToken<InternetHospitalResponse<DataResult<SzykPresDetails>>>() {
        }.getType();
        return JsonUtils.fromJson(original.toString(), type);
    }

    private void showDetails(SzykPresDetails details) {
        this.details = details;
        // Walks item, prescribe list, then its item list; a null at any level hands the adapter
        // null instead of a list.
        adapter.setItems(Optional.ofNullable(details).map(SzykPresDetails::getItem).map(SzykPresDetails.Item::getPrescribeList).map(SzykPresDetails.PrescribeList::getPrescribeList_item).orElse(null));
    }

    private void requestDetails() {
        Date date = new Date();
        Calendar.getInstance().setTime(date);
        // The dialog stays up until either callback dismisses it.
        DialogUtil.showWaitingDialog(this);
        HashMap<String, String> params = new HashMap<>();
        Intent data = getIntent();
        // With no intent the request is sent with empty parameters; a missing extra puts a null
        // value under its key.
        if (data != null) {
            params.put("extPatientId", data.getStringExtra("extPatientId"));
            params.put("billId", data.getStringExtra("billId"));
            params.put("tradNo", data.getStringExtra("tradNo"));
        }
        String url = "https://hospital.example/app_proxy/hospital_proxy/dataService/patient/getRecipeDetail";
        // The success callback parses and binds on the thread Volley delivers to; handleResponse
        // does all unwrapping and error toasts.
        VolleyRequestManager.getInstance().postJsonWithBody(url, response -> {
            handleResponse(response);
        }, error -> {
            // A network or server error closes the dialog, logs the error and shows a generic
            // retry toast; the screen keeps its empty state.
            DialogUtil.dismissAll();
            LogUtils.logMessage("请求错误" + error);
            ToastUtils.show("加载错误，请稍后再试");
        }, params);
    }

    /**
     * The extra keys must match those read in requestDetails; the list fragment passes the patient
     * id, the bill id and a visit number here.
     */
    public static void start(Context context, String extPatientId, String billId, String tradNo) {
        Intent intent = new Intent(context, SzykPresDetailsActivity.class);
        intent.putExtra("extPatientId", extPatientId);
        intent.putExtra("billId", billId);
        intent.putExtra("tradNo", tradNo);
        context.startActivity(intent);
    }

    private void refreshView() {
        if (details == null) {
            return;
        }
        adapter.setItems(Optional.ofNullable(details).map(SzykPresDetails::getItem).map(SzykPresDetails.Item::getPrescribeList).map(SzykPresDetails.PrescribeList::getPrescribeList_item).orElse(null));
        // Binds the header only when the item exists, so a result without an item leaves the
        // header empty.
        Optional.ofNullable(details).map(SzykPresDetails::getItem).ifPresent(this::bindHeader);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews, because every view lookup depends on it.
        setContentView(R.layout.szyk_activity_pres_details);
        initViews();
        // The request starts only after the views and adapter exist, because its callbacks write
        // into them.
        requestDetails();
    }
}
