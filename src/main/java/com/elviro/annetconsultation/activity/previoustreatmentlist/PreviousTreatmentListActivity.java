/*
 * Shows a patient's earlier visits as a list and lets the user pick one as the focused patient.
 * Intent extras supply a patient index and a hospital bean. loadPatients fills patientList, sorts
 * it newest first and swaps in a new adapter, toggling the list against an empty view. Tapping a
 * row copies that visit into the hospital bean, saves the bean, posts a PatientSelectedEvent and
 * then asks ActivityStack to finish its activities.
 */
package com.elviro.annetconsultation.activity.previoustreatmentlist;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.adapter.PatientListAdapter3;
import com.elviro.annetconsultation.engine.event.PatientSelectedEvent;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.CacheStore3;
import com.elviro.annetconsultation.track.ActionLogger;
import com.elviro.annetconsultation.jni.DcmtkJni;
import com.elviro.annetconsultation.util.FeatureSwitch;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.util2.ActivityStack;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.hospital.szykyy.R;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/***
 * 历次诊疗列表页面
 *
 */

public class PreviousTreatmentListActivity extends MVPBaseActivity<Object, Object> implements BaseView, View.OnClickListener {

    private ListView patientListView;
    private LinearLayout emptyView;
    private List<PatientBean> patientList;
    private PatientListAdapter3 patientAdapter;
    /**
     * Sent with the CDS request and stamped on the chosen patient; onCreate replaces this default
     * with the intent extra.
     */
    private String patientIndex = "";
    private NewHospitalBean hospitalInfo;

    /**
     * Runs on every onResume, so returning to the screen reloads the list. This org code uses the
     * CDS request, run in an AsyncTask while the wait dialog is shown. Every other hospital
     * searches through DcmtkJni in an AsyncTask.
     */
    private void loadPatients() {
        if (hospitalInfo.getOrgCode().equals("121000004250050696")) {
            DialogUtil.showWaitingDialog(this);
            new AsyncTask<Void, Void, CDSRequestResult>() {
                @Override
                protected CDSRequestResult doInBackground(Void... voids) {
                    // Runs off the main thread; onPostExecute below runs back on it, which is why
                    // all view updates happen there.
                    return CdsRequestManager.getInstance().getPreviousTreatments(patientIndex);
                }

                @Override
                protected void onPostExecute(CDSRequestResult result) {
                    DialogUtil.dismissAll();
                    // A failed request empties the screen and shows a toast. A successful one with
                    // blank data leaves the list and the empty view as they were.
                    if (result.isRequestSuccess()) {
                        String patientListJson = result.getData();
                        if (!CommonUtil.isBlank(patientListJson)) {
                            // The CDS reply is parsed with parseCdsPatients, while the other path
                            // uses parsePatients for its own JSON.
                            patientList = JsonParser.parseCdsPatients(patientListJson);
                            if (patientList == null || patientList.size() < 1) {
                                patientListView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                sortPatientsByStartTime(patientList);

                                // Each load builds a fresh adapter over the new list instead of
                                // updating the one set in initViews.
                                patientAdapter = new PatientListAdapter3(PreviousTreatmentListActivity.this, patientList, R.layout.item_new_patient_list, null);
                                patientListView.setAdapter(patientAdapter);
                                patientListView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                                patientAdapter.notifyDataSetChanged();
                            }
                        }
                    } else {
                        patientListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtils.show("历次诊疗数据失败");
                    }
                }
            }.execute();
        } else {
            // Start time for the elapsed-time debug log written in doInBackground.
            long start = System.currentTimeMillis();
            DcmtkJni dcmtk = new DcmtkJni();
            NewHospitalBean.UserDataAccountBean userDataAccountBean = hospitalInfo.getUserDataAccount();
            String accountStr = userDataAccountBean.getDataAccount();
            String dataToken = userDataAccountBean.getDataToken();
            String timestamp = System.currentTimeMillis() + "";
            // The timestamp is passed to the search separately; the signature covers only the
            // account and the token, each followed by a semicolon, so account "acc" and token
            // "tok" give md5Hex("acc;tok;").
            String sign = CommonUtil.md5Hex(accountStr + ";" + dataToken + ";");
            // One-element array, so the native call can write back an error code that a plain
            // final int could not receive.
            final int[] errorCode = new int[1];
            // User, password and patient fields are read on the main thread before the task runs
            // and are captured as finals.
            final String usr = UserSession.getUserName();
            final String pwd = UserSession.getPassword();
            final String patient_name = hospitalInfo.getFocusPatient().getPatientName();
            final String patient_card_id = hospitalInfo.getFocusPatient().getIdNo();

            DialogUtil.showWaitingDialog(this);
            LogUtils.logMessage("搜索类型：" + "");
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... voids) {
                    // Searches by the focused patient's name and ID number only; every other
                    // condition string is left empty.
                    String resultJson = dcmtk.DirectSearchPatientMultiCond(24567, sign,
                            timestamp, usr, pwd, patient_name, "", "", "", patient_card_id, "", errorCode);
                    LogUtils.debug("搜索全院病人耗时: " + (System.currentTimeMillis() - start));
                    // The error text is only logged; the result is judged solely by whether the
                    // returned JSON is blank.
                    String res = CommonUtil.getErrorMessage(errorCode[0]);
                    LogUtils.debug("错误码: " + res);
                    return resultJson;
                }

                @Override
                protected void onPostExecute(String resStr) {
                    super.onPostExecute(resStr);
                    // Blank output of any cause shows the empty view without a toast, unlike a
                    // failed request on the CDS path.
                    if (CommonUtil.isBlank(resStr)) {
                        patientListView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        patientList = JsonParser.parsePatients(resStr);
                        if (patientList == null || patientList.size() < 1) {
                            patientListView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            sortPatientsByStartTime(patientList);

                            patientAdapter = new PatientListAdapter3(PreviousTreatmentListActivity.this, patientList, R.layout.item_new_patient_list, null);
                            patientListView.setAdapter(patientAdapter);
                            patientListView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                            patientAdapter.notifyDataSetChanged();
                        }
                    }
                    // This path closes the wait dialog after updating the views, while the CDS
                    // path closes it first.
                    DialogUtil.dismissAll();
                }
            }.execute();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previous_treatmentlist);
        initViews();
        // Extras are read after initViews but before onResume, where loadPatients first uses
        // hospitalInfo.
        patientIndex = getIntent().getStringExtra("patientIndex");
        hospitalInfo = (NewHospitalBean) getIntent().getSerializableExtra("hospitalInfo");
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadPatients();
    }

    private void initViews() {
        // 初始化toolbar。
        initToolbar();
        toolbar.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(titleText, "历次诊疗");
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backButton.setOnClickListener(this::onBackClicked);

        emptyView = findViewById(R.id.ll_no_context);
        patientListView = findViewById(R.id.lv_search_hospital);
        // An initial adapter is attached here; loadPatients replaces it once data arrives.
        patientAdapter = new PatientListAdapter3(this, patientList, R.layout.item_new_patient_list, null);
        patientListView.setAdapter(patientAdapter);

        patientListView.setOnItemClickListener(this::onPatientItemClick);
    }

    private void onBackClicked(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
    }

    private void onPatientItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores a position past the end of the current list.
        if (patientList.size() > position) {
            PatientBean patientBean = patientList.get(position);
            patientBean.setPosition(position);
            selectPatient(patientBean);
            // The feature switch is turned off after each selection made from this list.
            FeatureSwitch.setEnabled(false);
        }
    }

    /***
     * 选择病人
     * @param patient
     */
    private void selectPatient(PatientBean patient) {
        // A null patient or hospital only logs and returns, so nothing is saved or posted.
        if (patient == null) {
            LogUtils.logMessage("病人对象不能为空！");
            return;
        }
        if (hospitalInfo == null) {
            LogUtils.logMessage("医院对象不能为空！");
            return;
        }
        ActionLogger.log(6, patient.toString());
        // Gives the chosen visit this screen's patient index before it is cached and sent.
        patient.setPatientIndex(patientIndex);
        // CacheStore3 is emptied, then the hospital bean takes the visit's department and patient
        // and is saved with its selected flag set.
        CacheStore3.clear();
        hospitalInfo.getFocusInfo().setDepartmentName(patient.getDeptName());
        hospitalInfo.getFocusInfo().setDepartmentCode(patient.getDeptNo());
        hospitalInfo.setFocusPatient(patient);
        hospitalInfo.setIsSelected(true);
        HospitalCache.saveHospital(hospitalInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable("PATIENT", patient);
        bundle.putBoolean("isAssociated", true);
        // Listeners get the patient under "PATIENT" and isAssociated set to true in the bundle;
        // ActivityStack's finishActivities is called after the post.
        EventBus.getDefault().post(new PatientSelectedEvent(bundle));

        ActivityStack.getInstance().finishActivities();
    }

    /***
     * 按就诊开始时间倒序排列病人列表。
     * @param datas
     */
    private void sortPatientsByStartTime(List<PatientBean> datas) {
        if (datas == null || datas.size() == 0) return;
        // The arguments are swapped, rhs compared to lhs, so the order is descending: if visit X's
        // start value compares greater than visit Y's, X is listed first. A null or empty list
        // returns untouched.
        Collections.sort(datas, (lhs, rhs) -> rhs.getPatientStartTime().compareTo(lhs.getPatientStartTime()));
    }
}
