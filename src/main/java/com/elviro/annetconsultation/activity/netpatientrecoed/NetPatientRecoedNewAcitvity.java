/*
 * Shows one category of a patient's records as a list: prescriptions, lab reports, exam reports or
 * past visits, chosen by the integer "RECORDTYPE" extra (1 to 4), for the patient in the
 * ConsultingRoomBean extra. onCreate reads the extras, fills the header from the patient card and
 * consulting room, then initListView builds the adapter for that type and fires the matching list
 * request. Each request posts the card's query data, wrapped in an encrypted "data" field when
 * ServerUrls.isSzHospital() is true. Each callback dismisses the waiting dialog, decrypts if
 * needed, parses with JsonUtils and hands the list to the adapter, or shows the empty view.
 * Tapping a prescription, lab or exam row requests its detail and opens a dialog fragment or
 * NewCheckInterpretationActivity.
 */
package com.elviro.annetconsultation.activity.netpatientrecoed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.activity.checkinterpretation.NewCheckInterpretationActivity;
import com.elviro.annetconsultation.activity.consultationchat.RequisitionNewFragment;
import com.elviro.annetconsultation.adapter.BaseListAdapter;
import com.elviro.annetconsultation.adapter.CommonViewHolder2;
import com.elviro.annetconsultation.bean.ConsultingRoom;
import com.elviro.annetconsultation.bean.ConsultingRoomBean;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientCard;
import com.elviro.annetconsultation.bean.szlh.ExamReportQueryData;
import com.elviro.annetconsultation.bean.szlh.LisReportQueryData;
import com.elviro.annetconsultation.bean.szlh.LisResultQueryData;
import com.elviro.annetconsultation.bean.szlh.PatientRecordQueryData;
import com.elviro.annetconsultation.bean.szlh.SzlhExamResult;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipeInfo;
import com.elviro.annetconsultation.bean.szlh.SzlhRecipePushInfo;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.ServerUrls;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.CryptoUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.google.gson.Gson;

import com.android.volley.VolleyError;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 互联网病人详情
 */
public class NetPatientRecoedNewAcitvity extends BaseActivity {
    private ConsultingRoomBean consultingRoomBean;
    /**
     * 1 is prescriptions, 2 is lab reports, 3 is exam reports, 4 is visit history. Any other
     * value, such as the -1 default when the extra is absent, creates no adapter, sends no request
     * and gives the title "未知数据".
     */
    private int recordType;
    private ListView listView;
    private View emptyView;
    /**
     * For each category, the callback replaces its list field with the parsed list and passes that
     * same list to the adapter, so click handlers index the rows the adapter is showing. Only the
     * adapter matching recordType is created; the other three stay null.
     */
    private List<SzlhRecipePushInfo> recipeList = new ArrayList<>();
    private List<LisReportQueryData> lisList = new ArrayList<>();
    private List<ExamReportQueryData> examList = new ArrayList<>();
    private List<PatientRecordQueryData> recordList = new ArrayList<>();
    private BaseListAdapter<SzlhRecipePushInfo> recipeAdapter;
    private BaseListAdapter<LisReportQueryData> lisAdapter;
    private BaseListAdapter<ExamReportQueryData> examAdapter;
    private BaseListAdapter<PatientRecordQueryData> recordAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.net_patient_recoed);
        readIntentExtras();
        if (consultingRoomBean == null) {
            return;
        }
        initHeader();
        initListView();
    }

    /**
     * Stores the bean and the record type in fields that every later step reads, so it must run
     * before initHeader and initListView.
     */
    private void readIntentExtras() {
        Serializable extra = getIntent().getSerializableExtra("ConsultingRoomBeanKey");
        recordType = getIntent().getIntExtra("RECORDTYPE", -1);
        if (extra instanceof ConsultingRoomBean) {
            consultingRoomBean = (ConsultingRoomBean) extra;
        } else {
            LogUtils.logMessage("数据有误");
            finish();
        }
    }

    private void initListView() {
        listView = (ListView) findViewById(R.id.lv_patient_recoed);
        if (recordType == 1) {
            // The name line is the item name followed by "  等". The time line is set only when the
            // fee date is not blank, with the "开方时间：" prefix.
            recipeAdapter = new BaseListAdapter<SzlhRecipePushInfo>(this, recipeList, R.layout.item_drug_detail) {
                @Override
                public void convert(CommonViewHolder2 helper, SzlhRecipePushInfo item) {
                    if (item != null) {
                        UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_advice_name), item.getItemName() + "  等");
                        if (!CommonUtil.isBlank(item.getFeeDate())) {
                            UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_advice_time), "开方时间：" + item.getFeeDate());
                        }
                    }
                }
            };
            listView.setAdapter(recipeAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onRecipeItemClick(parent, view, position, id));
        } else if (recordType == 2) {
            lisAdapter = new BaseListAdapter<LisReportQueryData>(this, lisList, R.layout.item_drug_detail) {
                @Override
                public void convert(CommonViewHolder2 helper, LisReportQueryData item) {
                    // Unlike the prescription row, this does not check item for null before
                    // reading the report card name.
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_advice_name), item.getReportCardName());
                    if (!CommonUtil.isBlank(item.getReportDate())) {
                        UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_advice_time), "报告时间：" + item.getReportDate());
                    }
                }
            };
            listView.setAdapter(lisAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onLisItemClick(parent, view, position, id));
        } else if (recordType == 3) {
            examAdapter = new BaseListAdapter<ExamReportQueryData>(this, examList, R.layout.item_drug_detail) {
                @Override
                public void convert(CommonViewHolder2 helper, ExamReportQueryData item) {
                    // The name passes the check item, "(", the device type name and ")" to
                    // CommonUtil.joinStrings. The time line is filled only when the check time is
                    // not blank.
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_advice_name), CommonUtil.joinStrings(item.getCheckItem(), "(", item.getDeviceTypeName(), ")"));
                    if (!CommonUtil.isBlank(item.getCheckTime())) {
                        UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_advice_time), "报告时间：" + item.getCheckTime());
                    }
                }
            };
            listView.setAdapter(examAdapter);
            listView.setOnItemClickListener((parent, view, position, id) -> onExamItemClick(parent, view, position, id));
        } else if (recordType == 4) {
            recordAdapter = new BaseListAdapter<PatientRecordQueryData>(this, recordList, R.layout.item_new_patient_list) {
                @Override
                public void convert(CommonViewHolder2 helper, PatientRecordQueryData item) {
                    // Type "1" gets the clinic tag. Any other value, including null, gets the
                    // inpatient tag.
                    if ("1".equals(item.getType())) {
                        ((ImageView) helper.getView(R.id.iv_patient_list_attention)).setImageResource(R.drawable.annet_list_tag_clinic_normal);
                    } else {
                        ((ImageView) helper.getView(R.id.iv_patient_list_attention)).setImageResource(R.drawable.annet_list_tag_inhospitable_normal);
                    }
                    // Type "1" also selects the "门诊号：" label for the number field below, and any
                    // other type selects "住院号：". This matches the tag choice above.
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_patient_list_name), item.getName());
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_patient_list_age), item.getAge());
                    ((ImageView) helper.getView(R.id.iv_patient_list_sex)).setImageResource("男".equals(item.getGender()) ? R.drawable.annet_list_male : R.drawable.annet_list_female);
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_patient_list_hospital_id_name), "1".equals(item.getType()) ? "门诊号：" : "住院号：");
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_patient_list_hospital_id_value), item.getPatientSno());
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_patient_list_hospital_time), item.getVisitTime());
                    UiUtils.setTextSafe((TextView) helper.getView(R.id.tv_patient_list_department), item.getDeptName());
                }
            };
            listView.setAdapter(recordAdapter);
            // Visit-history rows get a listener with an empty body, so tapping them opens nothing.
            listView.setOnItemClickListener((parent, view, position, id) -> {
            });
        }
        // The request is chosen by the same recordType after the adapter exists, so the success
        // callback's setData call finds a non-null adapter. Types outside 1 to 4 send no request.
        if (recordType == 1) {
            requestRecipeList();
        } else if (recordType == 2) {
            requestLisList();
        } else if (recordType == 3) {
            requestExamList();
        } else if (recordType == 4) {
            requestPatientRecords();
        }
    }

    /**
     * Also stores emptyView, which every list callback uses. onCreate therefore runs this before
     * initListView starts any request.
     */
    private void initHeader() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);
        UiUtils.setTextSafe((TextView) findViewById(R.id.tv_tittle), getTitleText());

        ImageView imgExamPic = (ImageView) findViewById(R.id.iv_face_image);
        TextView name = (TextView) findViewById(R.id.tv_name);
        findViewById(R.id.tv_click_to_follow);
        View ivFollow = findViewById(R.id.iv_click_to_follow);
        // The follow icon is marked selected unconditionally; nothing else in this class changes
        // it.
        ivFollow.setSelected(true);
        TextView sex = (TextView) findViewById(R.id.tv_sex);
        TextView age = (TextView) findViewById(R.id.tv_age);
        TextView dept = (TextView) findViewById(R.id.tv_dept);
        TextView time = (TextView) findViewById(R.id.tv_time);
        TextView patientIdentify = (TextView) findViewById(R.id.tv_outpatient_flag);
        emptyView = findViewById(R.id.ll_no_data);
        PatientCard patientCard = consultingRoomBean.getPatientCard();
        if (patientCard != null) {
            // Age and sex are taken from the ID number first. For example, an "age" of "35" shows
            // "35岁", and a blank age hides the age view.
            Map<String, String> result = CommonUtil.parseIdCard(patientCard.getIdNumber());
            String ageStr = result.get("age");
            String sexStr = result.get("sex");
            UiUtils.setTextSafe(name, patientCard.getName());
            if (!CommonUtil.isBlank(ageStr)) {
                UiUtils.setTextSafe(age, ageStr + "岁");
            } else {
                age.setVisibility(View.GONE);
            }
            // Sex is resolved in order: the sex parsed from the ID card, then the card's sex code
            // ("1" gives "男", any other non-blank code gives "女"), then "性别未知".
            if (!CommonUtil.isBlank(sexStr)) {
                UiUtils.setVisibleText(sex, sexStr);
            } else {
                if (!CommonUtil.isBlank(patientCard.getSexCode())) {
                    UiUtils.setTextSafe(sex, "1".equals(patientCard.getSexCode()) ? "男" : "女");
                } else {
                    UiUtils.setVisibleText(sex, "性别未知");
                }
            }
        }
        consultingRoomBean.getDoctorInfo();
        ConsultingRoom consultingRoom = consultingRoomBean.getConsultingRoom();
        if (consultingRoom != null) {
            // The same last inquiry time fills both the appointment-time view and the time view.
            UiUtils.setVisibleText((TextView) findViewById(R.id.tv_appointment_time), consultingRoom.getLastInquiryTime());
            UiUtils.setTextSafe(time, consultingRoom.getLastInquiryTime());
        }
        // The identity label is set to "门诊" regardless of record type or patient data.
        UiUtils.setTextSafe(patientIdentify, "门诊");
        if (consultingRoomBean != null && consultingRoomBean.getPatientInfo() != null) {
            //加载患者头像
            UiUtils.loadImageWithPlaceholder(consultingRoomBean.getPatientInfo().getHeadImage(), imgExamPic, R.drawable.annet_chat_male);
        } else {
            // With no patient info, the placeholder avatar is used with an empty image URL.
            UiUtils.loadImageWithPlaceholder("", imgExamPic, R.drawable.annet_chat_male);
        }

    }

    /**
     * Maps recordType to the header title. It uses the same four codes as initListView, with a
     * fallback title for anything else.
     */
    private String getTitleText() {
        switch (recordType) {
            case 1:
                return "处方";
            case 2:
                return "检验";
            case 3:
                return "检查";
            case 4:
                return "历次诊疗";
            default:
                return "未知数据";
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onLisItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes lisList, which onLisListLoaded replaced with the list given to
        // lisAdapter, so the tapped row and the list element match. Null entries are skipped.
        LisReportQueryData listData = lisList.get(position);
        if (listData != null) {
            requestLisDetail(listData.getQueryData());
        }
    }

    private void onRecipeItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the row's own query data and sends it as the body of the prescription detail
        // request.
        SzlhRecipePushInfo queryData = recipeList.get(position);
        if (queryData != null) {
            requestRecipeDetail(queryData.getQueryData());
        }
    }

    /**
     * The waiting dialog is shown before the body is built. The error callback dismisses it and
     * only logs, with no toast.
     */
    private void requestLisDetail(String queryData) {
        String url = ServerUrls.buildUrl("/lis/getLisDetail");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        DialogUtil.showWaitingDialog(this);
        if (ServerUrls.isSzHospital()) {
            // The encrypted body is built by string concatenation as {"data":"<ciphertext>"}, with
            // no JSON escaping. The same wrapper is used by every request in this class.
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onLisDetailLoaded(response),
                error -> {
                    DialogUtil.dismissAll();
                    LogUtils.logMessage("获取检验二级列表失败" + error);
                }, queryData);
    }

    /**
     * A code other than 0 only dismisses the dialog, and no screen opens. A JSONException is
     * printed and otherwise ignored.
     */
    private void onLisDetailLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            int code = response.getInt("code");
            if (code == 0) {
                // In the encrypted mode "data" is a ciphertext string that decrypts to JSON array
                // text. Otherwise "data" is read as a JSON array and turned back into text, so
                // both paths feed the same parser.
                String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONArray("data")).toString();
                if (ServerUrls.isSzHospital()) {
                    dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
                }
                List<LisResultQueryData> results = JsonUtils.fromJsonList(dataStr, LisResultQueryData[].class);
                Intent intent = new Intent(this, NewCheckInterpretationActivity.class);
                // The parsed list is copied into an ArrayList before it is put in the Intent under
                // "assayDetailNews".
                intent.putExtra("assayDetailNews", new ArrayList<>(results));
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A blank URL or a missing card or query data shows a toast and returns before the waiting
     * dialog opens. In those cases the empty view is not shown.
     */
    private void requestLisList() {
        String url = ServerUrls.buildUrl("/lis/getLisList3M");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        PatientCard card = consultingRoomBean.getPatientCard();
        String queryData = card == null ? null : card.getQueryData();
        if (queryData == null) {
            ToastUtils.showToast("查询数据异常:QueryData为空");
            return;
        }
        if (ServerUrls.isSzHospital()) {
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onLisListLoaded(response),
                error -> onLisListError(error), queryData);
    }

    /**
     * Unlike the other list callbacks, this one does not read "code". A missing or wrongly typed
     * "data" throws, and the broad catch turns any exception into the empty view.
     */
    private void onLisListLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONArray("data")).toString();
            if (ServerUrls.isSzHospital()) {
                dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
            }
            List<LisReportQueryData> lisReportQueryData = JsonUtils.fromJsonList(dataStr, LisReportQueryData[].class);
            // A null or empty parse result shows the empty view and leaves lisList and the adapter
            // unchanged.
            if (lisReportQueryData != null && lisReportQueryData.size() > 0) {
                lisList = lisReportQueryData;
                lisAdapter.setData(lisList);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A network failure dismisses the dialog and shows the empty view, so the screen ends with the
     * "no data" state rather than a blank list.
     */
    private void onLisListError(VolleyError error) {
        DialogUtil.dismissAll();
        emptyView.setVisibility(View.VISIBLE);
        LogUtils.logMessage("获取检验失败" + error);
    }

    private void requestRecipeList() {
        // Follows the same steps as requestLisList: check the URL, take the card's query data,
        // optionally encrypt, show the dialog, then post.
        String url = ServerUrls.buildUrl("/recipe/getRecipeInfo3MList");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        PatientCard card = consultingRoomBean.getPatientCard();
        String queryData = card == null ? null : card.getQueryData();
        if (queryData == null) {
            ToastUtils.showToast("查询数据异常:QueryData为空");
            return;
        }
        if (ServerUrls.isSzHospital()) {
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onRecipeListLoaded(response),
                error -> onRecipeListError(error), queryData);
    }

    /**
     * Logs the full response before parsing. A non-zero code, an empty or null list, or any
     * exception shows the empty view.
     */
    private void onRecipeListLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(response.toString());
        try {
            int code = response.getInt("code");
            if (code == 0) {
                String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONArray("data")).toString();
                if (ServerUrls.isSzHospital()) {
                    dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
                }
                LogUtils.logMessage("解析处方数据");
                List<SzlhRecipePushInfo> szlhRecipePushInfo = JsonUtils.fromJsonList(dataStr, SzlhRecipePushInfo[].class);

                if (szlhRecipePushInfo != null && szlhRecipePushInfo.size() > 0) {
                    recipeList = szlhRecipePushInfo;
                    recipeAdapter.setData(recipeList);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void onRecipeListError(VolleyError error) {
        DialogUtil.dismissAll();
        emptyView.setVisibility(View.VISIBLE);
        LogUtils.logMessage("获取互联网病人数据失败" + error);
    }

    /**
     * When the row has no query data, a JSON body is built with Gson from a map holding the row's
     * studyId and checkSerialNum. That body goes to requestExamDetail in place of the query data.
     */
    private void onExamItemClick(AdapterView<?> parent, View view, int position, long id) {
        ExamReportQueryData examQueryData = examList.get(position);
        if (examQueryData != null) {
            String queryData = examQueryData.getQueryData();
            if (queryData == null) {
                HashMap<String, String> param = new HashMap<>();
                param.put("studyId", examQueryData.getStudyId());
                param.put("checkSerialNum", examQueryData.getCheckSerialNum());
                queryData = new Gson().toJson(param);
            }
            requestExamDetail(queryData);
        }
    }

    /**
     * Reuses a fragment already registered under the tag "23" if there is one, otherwise creates a
     * new RequisitionNewFragment. It then sets the recipes and the consulting room and shows it
     * under the same tag. A fragment found under that tag must be a RequisitionNewFragment, or the
     * cast throws.
     */
    private void onRecipeDetailLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            int code = response.getInt("code");
            if (code == 0) {
                String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONArray("data")).toString();
                if (ServerUrls.isSzHospital()) {
                    dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
                }
                List<SzlhRecipeInfo> szlhRecipeInfos = JsonUtils.fromJsonList(dataStr, SzlhRecipeInfo[].class);
                String radioId = String.valueOf(23);
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(radioId);
                RequisitionNewFragment recipeFragment = null;
                if (fragment == null) {
                    recipeFragment = new RequisitionNewFragment();
                } else {
                    recipeFragment = (RequisitionNewFragment) fragment;
                }
                recipeFragment.setRecipes(szlhRecipeInfos);
                recipeFragment.setConsultingRoom(consultingRoomBean);
                recipeFragment.show(getSupportFragmentManager(), radioId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the lab and exam detail requests, a failure here also shows the "获取数据失败" toast.
     */
    private void requestRecipeDetail(String queryData) {
        String url = ServerUrls.buildUrl("/recipe/getRecipeDetailList");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        DialogUtil.showWaitingDialog(this);
        if (ServerUrls.isSzHospital()) {
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onRecipeDetailLoaded(response),
                error -> {
                    DialogUtil.dismissAll();
                    ToastUtils.showToast("获取数据失败");
                    LogUtils.logMessage("获取处方二级列表失败" + error);
                }, queryData);
    }

    /**
     * Same request pattern as the other list requests, posting to the PACS exam-list path.
     */
    private void requestExamList() {
        String url = ServerUrls.buildUrl("/pacs/getExamList3M");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        PatientCard card = consultingRoomBean.getPatientCard();
        String queryData = card == null ? null : card.getQueryData();
        if (queryData == null) {
            ToastUtils.showToast("查询数据异常:QueryData为空");
            return;
        }
        if (ServerUrls.isSzHospital()) {
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onExamListLoaded(response),
                error -> onExamListError(error), queryData);
    }

    /**
     * Only JSONException is caught here, whereas the lab, prescription and visit callbacks catch
     * Exception.
     */
    private void onExamListLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            int code = response.getInt("code");
            if (code == 0) {
                String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONArray("data")).toString();
                if (ServerUrls.isSzHospital()) {
                    dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
                }
                List<ExamReportQueryData> pateintExamInfos = JsonUtils.fromJsonList(dataStr, ExamReportQueryData[].class);
                if (pateintExamInfos != null && pateintExamInfos.size() > 0) {
                    examList = pateintExamInfos;
                    // The adapter gets the parsed list directly, which is the same object just
                    // stored in examList, so onExamItemClick indexes the displayed rows.
                    examAdapter.setData(pateintExamInfos);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    private void onExamListError(VolleyError error) {
        DialogUtil.dismissAll();
        emptyView.setVisibility(View.VISIBLE);
        LogUtils.logMessage("获取检查失败" + error);
    }

    /**
     * The error callback dismisses the dialog and logs, with no toast and no empty view, because
     * the list stays on screen.
     */
    private void requestExamDetail(String queryData) {
        String url = ServerUrls.buildUrl("/pacs/getExamDetail");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        DialogUtil.showWaitingDialog(this);
        if (ServerUrls.isSzHospital()) {
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onExamDetailLoaded(response),
                error -> {
                    DialogUtil.dismissAll();
                    LogUtils.logMessage("获取检查二级列表失败" + error);
                }, queryData);
    }

    /**
     * Here "data" is a single JSON object, not an array. In plain mode it is read with
     * getJSONObject and parsed into one SzlhExamResult, which is passed to
     * NewCheckInterpretationActivity together with its studyId as a separate extra.
     */
    private void onExamDetailLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        try {
            int code = response.getInt("code");
            if (code == 0) {
                String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONObject("data")).toString();
                if (ServerUrls.isSzHospital()) {
                    dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
                }
                SzlhExamResult szlhExamResult = JsonUtils.fromJson(dataStr, SzlhExamResult.class);
                Intent intent = new Intent(this, NewCheckInterpretationActivity.class);
                intent.putExtra("szlhExamResult", szlhExamResult);
                intent.putExtra("studyId", szlhExamResult.getStudyId());
                startActivity(intent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Visit-history request for record type 4. It posts the card's query data like the other list
     * requests.
     */
    private void requestPatientRecords() {
        String url = ServerUrls.buildUrl("/patient/getPatientRecords");
        if (CommonUtil.isBlank(url)) {
            ToastUtils.showToast("数据服务器地址为空");
            return;
        }
        PatientCard card = consultingRoomBean.getPatientCard();
        String queryData = card == null ? null : card.getQueryData();
        if (queryData == null) {
            ToastUtils.showToast("查询数据异常:QueryData为空");
            return;
        }
        if (ServerUrls.isSzHospital()) {
            queryData = "{\"data\":\"" + CryptoUtil.encrypt(queryData, ServerUrls.orgPrefix) + "\"}";
        }
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance().postJsonWithFormBody(url,
                response -> onPatientRecordsLoaded(response),
                error -> onPatientRecordsError(error), queryData);
    }

    /**
     * Shows the empty view and logs, with the same message text as the prescription error handler.
     */
    private void onPatientRecordsError(VolleyError error) {
        DialogUtil.dismissAll();
        emptyView.setVisibility(View.VISIBLE);
        LogUtils.logMessage("获取互联网病人数据失败" + error);
    }

    /**
     * Logs the full response. A code of 0 with a non-empty list fills recordAdapter; any other
     * outcome, including an exception, shows the empty view.
     */
    private void onPatientRecordsLoaded(JSONObject response) {
        DialogUtil.dismissAll();
        LogUtils.logMessage(response.toString());
        try {
            int code = response.getInt("code");
            if (code == 0) {
                String dataStr = (ServerUrls.isSzHospital() ? response.getString("data") : response.getJSONArray("data")).toString();
                if (ServerUrls.isSzHospital()) {
                    dataStr = CryptoUtil.decrypt(dataStr, ServerUrls.orgPrefix);
                }

                List<PatientRecordQueryData> pateintInfos = JsonUtils.fromJsonList(dataStr, PatientRecordQueryData[].class);

                if (pateintInfos != null && pateintInfos.size() > 0) {
                    recordList = pateintInfos;
                    recordAdapter.setData(recordList);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            emptyView.setVisibility(View.VISIBLE);
        }

    }

}
