/*
 * Shows one remote-visit appointment passed in through the intent and lets the user approve or
 * reject it. onCreate reads the DTO, initViews wires the views and buttons, and refreshView fills
 * the views from the DTO. Agree posts an audit with pass set to true. Refuse opens a dialog for a
 * reason, then posts with pass set to false and an "explain" field. When the server replies with
 * code 0, the record's audit status is set to 10 or 20 and sent back to the caller. The screen is
 * then refreshed, which hides the audit buttons because the status is no longer 0.
 */
package com.elviro.annetconsultation.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointDTO;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitAppointRecDTO;
import com.elviro.annetconsultation.bean.visitappoint.RemoteVisitPatientInfoDTO;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AppointmentVisitDetailsActivity extends BaseActivity {
    private TextView appointmentTimeView;
    private TextView remarkView;
    private TextView orderNoView;
    private TextView applyTimeView;
    private Button agreeButton;
    private Button refuseButton;
    // View to show image
    private ImageView patientFaceView;
    private TextView patientNameView;
    private TextView patientSexView;

    private TextView departmentView;


    // Data to display
    private RemoteVisitAppointDTO appointmentVisit;


    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> {
            onBackClick(v);
        });
        patientFaceView = (ImageView) findViewById(R.id.iv_patient_face);
        patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        patientSexView = (TextView) findViewById(R.id.tv_patient_sex);
        TextView patientAgeView = (TextView) findViewById(R.id.tv_patient_age);
        departmentView = (TextView) findViewById(R.id.tv_patient_department);
        TextView lastAppointTimeVIew = (TextView) findViewById(R.id.tv_last_appointment_time);
        appointmentTimeView = (TextView) findViewById(R.id.tv_appointment_time);
        remarkView = (TextView) findViewById(R.id.tv_remark);
        orderNoView = (TextView) findViewById(R.id.tv_order_no);
        applyTimeView = (TextView) findViewById(R.id.tv_apply_time);
        TextView costTextView = (TextView) findViewById(R.id.tv_cost);
        agreeButton = (Button) findViewById(R.id.bt_agree_apply);
        agreeButton.setOnClickListener(v -> {
            onAgreeClick(v);
        });
        refuseButton = (Button) findViewById(R.id.bt_refuse_apply);
        refuseButton.setOnClickListener(v -> {
            onRefuseClick(v);
        });
    }

    private void onBackClick(View v){
        finish();
    }

    private void onAgreeClick(View v){
        // Agreeing needs no reason, so remark is null and the "explain" key is left out of the
        // request.
        requestAudit(true, null);
    }

    private void onRefuseClick(View v){
        showRejectDialog();
    }

    private void requestAudit(boolean pass, String remark) {
        // Without a record there is no appointRecNo to send, so the method returns silently
        // without a request or a toast.
        if (appointmentVisit == null || appointmentVisit.getAppointRec() == null) {
            return;
        }

        Map<String, Object> params = new HashMap<>();
        params.put("appointRecNo", appointmentVisit.getAppointRec().getAppointRecNo());
        params.put("pass", pass);
        // Only a non-empty reason is sent. An empty rejection text still sends pass set to false,
        // just without "explain".
        if (!TextUtils.isEmpty(remark)) {
            params.put("explain", remark);
        }


        VolleyRequestManager.getInstance().postJsonWithBody("https://api.consult.example/v2/remoteVisit/appointRec/auditAppoint",
                response -> {
                    // The lambda captures pass so that the response handler knows which decision
                    // was submitted.
                    handleAuditResponse(pass, response);
                },
                error -> {
                    LogUtils.handleVolleyError(error);
                    ToastUtils.showToast("请求错误");
                },
                params);
    }

    private void handleAuditResponse(boolean pass, JSONObject jsonObject) {
        // A missing "code" defaults to -1, so it is handled as a failure.
        int code = jsonObject.optInt("code", -1);
        if (code == 0) {
            // 回传数据
            Intent intent = new Intent();
            // 10 means passed and 20 means rejected. The same values are written to the record
            // below, so the caller and this screen agree.
            intent.putExtra("pass", pass ? 10 : 20);
            // The caller receives this result, with its "pass" extra, only when this activity
            // finishes. The screen stays open after a successful audit.
            setResult(RESULT_OK, intent);

            // 更新界面
            if (appointmentVisit != null) {
                RemoteVisitAppointRecDTO record = appointmentVisit.getAppointRec();
                if (record != null) {
                    record.setAuditStatus(pass ? 10 : 20);
                }
            }
            // After the status changes from 0, refreshView hides both buttons, so the same record
            // cannot be audited twice from this screen.
            refreshView();
        } else {
            LogUtils.debug(jsonObject);
            // On failure the server's "error" text is shown, or an empty toast if that field is
            // absent.
            ToastUtils.showToast(jsonObject.optString("error", ""));
        }
    }

    private void showRejectDialog() {
        EditText editText = new EditText(this);
        // Setting both min and max lines to 5 fixes the input box at five lines high.
        editText.setMinLines(5);
        editText.setHint("请填写驳回理由");
        editText.setMaxLines(5);
        editText.setBackgroundResource(R.drawable.shape_base_rounded_rectangle);
        // The padding is 8dp and the margin below is 16dp, both converted to pixels for the
        // current screen density.
        int padding = DialogUtil.dpToPx(8.0F);
        editText.setPadding(padding, padding, padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        int margin = DialogUtil.dpToPx(16.0F);
        params.setMargins(margin, margin, margin, 0);
        editText.setLayoutParams(params);

        // The dialog has only a positive button. Dismissing it with back or by tapping outside
        // sends nothing and leaves the appointment unaudited.
        new AlertDialog.Builder(this)
                .setTitle("编辑驳回理由")
                .setView(editText)
                .setPositiveButton("确定",
                        (dialog, which) -> onRejectConfirm(editText, dialog, which))
                .show();
    }

    private void onRejectConfirm(EditText editText, DialogInterface dialog, int which) {
        // The text may be empty; requestAudit still sends the rejection.
        requestAudit(false, editText.getText().toString());
    }

    private void refreshView() {
        if (appointmentVisit == null) {
            return;
        }
        RemoteVisitPatientInfoDTO info = appointmentVisit.getPatientInfo();
        if (info != null) {
            UiUtils.loadImageWithPlaceholder(info.getHeadImage(), patientFaceView, R.drawable.annet_chat_male);
        }

        RemoteVisitAppointRecDTO record = appointmentVisit.getAppointRec();
        if (record != null) {
            UiUtils.setTextSafe(patientNameView, record.getCardName());
            UiUtils.setTextSafe(patientSexView, record.getCardSex());
            UiUtils.setTextSafe(departmentView, record.getDepartmentName());

            // The text has the form "date start~end". String concatenation turns a null field into
            // the text "null".
            String appointmentTimeString = record.getVisitDate() + " " + record.getAppointStartTime() + "~" + record.getAppointEndTime();
            UiUtils.setTextSafe(appointmentTimeView, appointmentTimeString);
            UiUtils.setTextSafe(orderNoView, record.getAppointRecNo());
            UiUtils.setTextSafe(applyTimeView, record.getCreateTime());
            // The prefix is joined before setTextSafe runs, so a null remark shows as "备注：null"
            // rather than being skipped.
            UiUtils.setTextSafe(remarkView, "备注：" + record.getRemark());

            // 审核按钮
            if (record.getAuditStatus() == 0) {
                agreeButton.setVisibility(View.VISIBLE);
                refuseButton.setVisibility(View.VISIBLE);
            } else {
                agreeButton.setVisibility(View.INVISIBLE);
                refuseButton.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment_visit_details);

        // Recover data
        appointmentVisit = (RemoteVisitAppointDTO) getIntent().getSerializableExtra("AppointmentVisit");

        // Must run before refreshView, which writes into the view fields assigned here.
        initViews();

        refreshView();
    }
}
