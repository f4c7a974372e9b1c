/*
 * Lists the current patient's previous consultations. It takes a consulting-room bean from the
 * Intent, shows the patient name and card, posts the card's query data to the records endpoint and
 * fills a RecyclerView from the reply. recordList is shared state: the adapter draws from it,
 * onRecordsLoaded replaces its contents, and onItemClick indexes into it to open
 * NetPreviousConsultationDetailsActivity with the chosen record and the same room bean. For the
 * hospital flagged by ServerUrls.isSzHospital, both the request and the response data are
 * encrypted with ServerUrls.orgPrefix; otherwise they travel as plain JSON.
 */
package com.elviro.annetconsultation.activity.netpreviousconsultations;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elviro.annetconsultation.CCPApplication;
import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.szlh.PatientRecordQueryData;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.CryptoUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.view.recycle.BaseRecyclerAdapter;
import com.elviro.annetconsultation.view.recycle.EmptyViewObserver;
import com.elviro.annetconsultation.view.recycle.ViewHolderHelper;
import com.elviro.hospital.szykyy.R;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetPreviousConsultationsActivity extends BaseActivity {

    /**
     * Backing list handed to the adapter by reference. It is cleared and refilled in place rather
     * than replaced, so the adapter keeps seeing the current rows.
     */
    private final List<PatientRecordQueryData> recordList = new ArrayList<>();
    private BaseRecyclerAdapter<PatientRecordQueryData> adapter;

    /**
     * Set only from the launching Intent; without it no request is made.
     */
    private ConsultingRoomBean roomBean;

    /**
     * Returns with a toast when the URL is empty or the query data is null, and silently when
     * there is no room bean or patient card. In those cases the loading dialog is never shown.
     */
    private void requestRecords() {
        String url = ServerUrls.buildUrl("/patient/getPatientRecords");
        if (CommonUtil.isEmpty(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        if (roomBean == null || roomBean.getPatientCard() == null) {
            return;
        }
        String queryData = roomBean.getPatientCard().getQueryData();
        if (queryData == null) {
            ToastUtils.showToast("查询数据异常:QueryData为空");
            return;
        }
        String data = queryData;
        if (ServerUrls.isSzHospital()) {
            // the request body is sent encrypted and wrapped in a "data" field
            String salt = ServerUrls.orgPrefix;
            String encryData = CryptoUtil.encrypt(data, salt);
            // The payload becomes {"data":"<ciphertext>"}. orgPrefix serves as the salt both here
            // and when decrypting the reply.
            data = "{\"data\":\""+encryData+"\"}";
        }

        // Both onRecordsLoaded and onRecordsError dismiss this dialog, so one of them must run for
        // every request made here.
        DialogUtil.showLoading(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                this::onRecordsLoaded, this::onRecordsError, data);
    }

    /**
     * Reads a different key, "ConsultingRoomBeanKey", from the details page. A missing or mistyped
     * bean is logged and the page finishes, without a toast.
     */
    private void readIntentData() {
        Serializable roomBeanValue = getIntent().getSerializableExtra("ConsultingRoomBeanKey");
        if (roomBeanValue instanceof ConsultingRoomBean) {
            roomBean = (ConsultingRoomBean) roomBeanValue;
        } else {
            LogUtils.logMessage("数据有误");
            finish();
        }
    }

    private void setupViews() {
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClicked(v));

        TextView patientNameView = (TextView) findViewById(R.id.tv_patient_name);
        TextView patientCardIdView = (TextView) findViewById(R.id.tv_patient_card_id);
        // The name and card labels are filled only when both the bean and its patient card exist.
        if (null != roomBean) {
            PatientCard mPatientCard = roomBean.getPatientCard();
            if (null != mPatientCard) {
                UiUtils.setText(patientNameView, CommonUtil.concat("当前就诊人：", mPatientCard.getName()));
                UiUtils.setText(patientCardIdView, CommonUtil.concat("诊疗卡：", mPatientCard.getPatientCardId()));
            }
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_previous_consultations);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Binds each row the same way showRecordInfo fills the details header, including the same
        // type-to-badge mapping.
        adapter = new BaseRecyclerAdapter<PatientRecordQueryData>(R.layout.item_previous_consultation, recordList) {
            @Override
            public void bindItem(RecyclerView.ViewHolder holder, PatientRecordQueryData item, int pos) {
                ViewHolderHelper helper = ViewHolderHelper.from(holder);
                helper.setText(R.id.tv_title, item.getDeptName());

                if (CommonUtil.isEmpty(item.getVisitDoctor())) {
                    helper.setText(R.id.tv_doctor, "");
                } else {
                    helper.setText(R.id.tv_doctor, "主治医生：" + item.getVisitDoctor());
                }

                if (CommonUtil.isEmpty(item.getDiagnose())) {
                    helper.setText(R.id.tv_diagnosis, "");
                } else {
                    helper.setText(R.id.tv_diagnosis, "诊断：" + item.getDiagnose());
                }

                String visitTime = item.getVisitTime();
                // The date views are cleared first because holders are recycled. Without this, a
                // row with no usable visit time would keep the previous row's date.
                helper.setText(R.id.tv_year, "");
                helper.setText(R.id.tv_month, "");
                helper.setText(R.id.tv_day, "");
                if (!CommonUtil.isEmpty(visitTime)) {
                    String[] times = visitTime.split(" ");
                    if (times.length > 0) {
                        String[] timeSegments = times[0].split("-");
                        if (timeSegments.length >= 3) {
                            helper.setText(R.id.tv_year, timeSegments[0]);
                            helper.setText(R.id.tv_month, timeSegments[1]);
                            helper.setText(R.id.tv_day, timeSegments[2]);
                        }
                    }
                }

                String type = item.getType();
                TextView statusView = (TextView) helper.findView(R.id.tv_patient_status);
                if (CommonUtil.isEmpty(type)) {
                    statusView.setVisibility(View.INVISIBLE);
                } else {
                    statusView.setVisibility(View.VISIBLE);
                    switch (type) {
                        case "I":
                        case "住院":
                            statusView.setText("住院");
                            statusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                            statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.orange_pressed));
                            break;
                        case "E":
                        case "急诊":
                            statusView.setText("急诊");
                            statusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                            statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.orange_pressed));
                            break;
                        case "T":
                        case "体检":
                            statusView.setText("体检");
                            statusView.setBackgroundResource(R.drawable.shape_light_orange_corners_12);
                            statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.orange_pressed));
                            break;
                        case "1":
                        case "门诊":
                            statusView.setText("门诊");
                            statusView.setBackgroundResource(R.drawable.shape_light_blue_corners_12);
                            statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.blue));
                            break;
                        default:
                            statusView.setText(type);
                            statusView.setBackgroundResource(R.drawable.shape_light_blue_corners_12);
                            statusView.setTextColor(ContextCompat.getColor(CCPApplication.getAppContext(), R.color.blue));
                            break;
                    }
                }
            }
        };
        // Registered before any data arrives, so the observer sees each notifyDataSetChanged
        // issued by the response callbacks.
        adapter.registerAdapterDataObserver(new EmptyViewObserver(recyclerView, findViewById(R.id.ll_no_data)));
        adapter.setOnItemClickListener(position -> onItemClick(position));
        recyclerView.setAdapter(adapter);
    }


    /**
     * The list is cleared before parsing. A non-zero code, a failed decrypt or parse, or an empty
     * array therefore leaves an empty list instead of stale rows. For the encrypted hospital,
     * "data" is a ciphertext string that decrypts to a JSON array. Otherwise "data" is already an
     * array and is re-serialized so the same parser handles both.
     */
    private void onRecordsLoaded(JSONObject didGet) {
        recordList.clear();

        try {
            if (didGet.getInt("code") == 0) {
                String encStr = ServerUrls.isSzHospital()
                        ? didGet.getString("data")
                        : didGet.getJSONArray("data").toString();

                String jsonArray = ServerUrls.isSzHospital()
                        ? CryptoUtil.decrypt(encStr, ServerUrls.orgPrefix)
                        : encStr;
                List<PatientRecordQueryData> records =
                        JsonUtils.parseList(jsonArray, PatientRecordQueryData[].class);
                if (records != null && records.size() > 0) {
                    recordList.addAll(records);
                }
            }
        } catch (Exception e) {
            // Any parse or decrypt failure is only logged; the adapter is still notified and the
            // dialog dismissed below.
            LogUtils.logException(e);
        }
        adapter.notifyDataSetChanged();
        DialogUtil.dismissLoading();
    }

    /**
     * recordList is left untouched, which means empty on this page because requestRecords runs
     * only from onCreate. The refresh lets the empty-view observer react.
     */
    private void onRecordsError(VolleyError error) {
        ToastUtils.showToast("获取数据失败，请稍后再试");
        LogUtils.logMessage("获取互联网病人数据失败" + error);
        adapter.notifyDataSetChanged();
        DialogUtil.dismissLoading();
    }

    // event handlers
    private void onBackClicked(View sender) {
        finish();
    }

    /**
     * position indexes recordList directly, which matches the rows because the adapter was built
     * on the same list.
     */
    private void onItemClick(int position) {
        PatientRecordQueryData record = recordList.get(position);
        NetPreviousConsultationDetailsActivity.start(this, record, roomBean);
    }

    // override base class

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_previous_consultations);
        // setupViews must run before requestRecords because the response callbacks call
        // notifyDataSetChanged on the adapter it creates.
        readIntentData();
        setupViews();
        requestRecords();
    }

}
