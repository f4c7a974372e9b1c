/*
 * Fills a PACS imaging report screen from one PACSDetailedBean, either as native text views or as
 * a web page loaded into a WebView. A caller first runs initReport (text) or initWebReport (web)
 * to bind views from the given layout and record the consultation mode. Both then pass the bean to
 * setReportData, which can be called again later to refill the same bound views. The consultation
 * mode decides where patient name, gender, age and hospital come from. A double tap on the text
 * content toggles the conclusion texts between two sizes, and setReportViewVisibility shows or
 * hides the image container.
 */
package com.elviro.annetconsultation.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.request.ConsultationInfo;
import com.elviro.annetconsultation.request.HospitalCache;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.ListLoadingHelper;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.util.List;
import java.util.Map;

public class PacsReportInfo {
    /**
     * Bean last handed to setReportData on the text path; it is overwritten even with null, which
     * then stops the refill.
     */
    private PACSDetailedBean mDetailedReport;
    private WebView report_webview;
    private TextView tv_pacs_report_title;
    private TextView tv_pacs_report_id;
    private TextView tv_pacs_report_hospital;
    private TextView tv_pacs_report_patient_name;
    private TextView tv_pacs_report_patient_sex;
    private TextView tv_pacs_report_patient_age;
    private TextView tv_pacs_report_apply_dept;
    private TextView tv_pacs_report_check_part;//检查项目
    private TextView tv_pacs_report_check_date;//检查日期
    private TextView tv_pacs_report_image_conclusion;//影像表现
    private TextView tv_pacs_report_check_conclusion;
    private TextView tv_pacs_report_report_doctor_name;
    private TextView tv_pacs_report_report_date;
    private TextView tv_pacs_report_verify_doctor_name;
    private TextView tv_pacs_report_verify_date;
    private TextView tv_pacs_report_image_conclusion_name;//影像表现
    private TextView tv_pacs_report_check_conclusion_name;
    private LinearLayout mReport_content;
    private LinearLayout mreport_content_text;
    private WebSettings mWebSettings;
    /**
     * Start time of the current double-tap window; at 0 any first tap falls outside the window,
     * and outside code can read or replace it through the getter and setter.
     */
    private long mFirstClickTime = 0;
    /**
     * True while the four conclusion views use the large size, so the next double tap knows which
     * way to switch.
     */
    private boolean mIsReportTextSizeInBigMode = false;
    /**
     * Passed to TextView.setTextSize(float), so both sizes are in scaled pixels.
     */
    private final int mnTextsize_pacs_body = 14;
    private final int mnTextsize_pacs_bigtext = 24;
    /**
     * Filled by getBaseInfo from the data manager's type 3 data.
     */
    private Map<String, List<PACSDetailedBean>> pacsReportData;
    private PACSDetailedBean pacsDetailedBean;
    private View mReportView;
    private Context mContext;
    /**
     * Set only by initWebReport; once true, setReportData takes the WebView path and touches none
     * of the text views.
     */
    private boolean isWebPeport;
    /**
     * Values 0, 1, 3, 4 and 5 pick the patient data source in setReportData; any other value
     * leaves the patient and hospital lines as they were.
     */
    private int mnConsultationMode;

    /**
     * Treats two taps less than 800 ms apart as a double tap and flips the four conclusion views
     * between 14 and 24. Example: tap at t=1000 records 1000; tap at 1500 gives 500 < 800 and
     * switches to 24; tap at 2100 gives 1100, so it only records 2100 as a new window start.
     */
    private void toggleBigTextMode(View v) {
        long mSecondClickTime = System.currentTimeMillis();
        int click_speed_time = 800;
        if (mSecondClickTime - mFirstClickTime < click_speed_time) {
            if (!mIsReportTextSizeInBigMode) {
                tv_pacs_report_image_conclusion.setTextSize(mnTextsize_pacs_bigtext);
                tv_pacs_report_check_conclusion.setTextSize(mnTextsize_pacs_bigtext);
                tv_pacs_report_check_conclusion_name.setTextSize(mnTextsize_pacs_bigtext);
                tv_pacs_report_image_conclusion_name.setTextSize(mnTextsize_pacs_bigtext);
                mIsReportTextSizeInBigMode = true;
            } else {
                tv_pacs_report_image_conclusion.setTextSize(mnTextsize_pacs_body);
                tv_pacs_report_check_conclusion.setTextSize(mnTextsize_pacs_body);
                tv_pacs_report_check_conclusion_name.setTextSize(mnTextsize_pacs_body);
                tv_pacs_report_image_conclusion_name.setTextSize(mnTextsize_pacs_body);

                mIsReportTextSizeInBigMode = false;
            }
        } else {
            // A toggle does not move the window start, so a third tap still within 800 ms of the
            // same first tap toggles again.
            mFirstClickTime = mSecondClickTime;
        }
    }

    /**
     * Walks every entry, logging each key and keeping only the list of the last entry in the map's
     * iteration order, then stores that list's first element. An empty map leaves pacsDetailedBean
     * unchanged.
     */
    private void getBaseInfo() {
        pacsReportData = AdviceDataManager.getInstance().getDataByType(3);
        List<PACSDetailedBean> pacsDetailedBeanList=null;
        for (Map.Entry<String, List<PACSDetailedBean>> entry : pacsReportData.entrySet()) {
            LogUtils.logMessage(entry.getKey());
            pacsDetailedBeanList = entry.getValue();
        }
        if (pacsDetailedBeanList == null) return;
        pacsDetailedBean=pacsDetailedBeanList.get(0);
    }

    /**
     * Maps the code "1" and "0" to the two gender labels; blank input or any other code gives an
     * empty string, so a raw code never reaches the screen.
     */
    private String getGender(String gender) {
        if (CommonUtil.isBlank(gender)) return "";
        if ("1".equals(gender))
            gender = "男";
        else if ("0".equals(gender))
            gender = "女";
        else
            gender = "";

        return gender;
    }

    /**
     * INVISIBLE keeps the layout space, and the next text-mode setReportData sets it back to
     * VISIBLE.
     */
    public void cleanPacsReport() {
        if (null != mReport_content) {
            mReport_content.setVisibility(View.INVISIBLE);
        }
    }

    public final long getFirstClickTime() {
        return mFirstClickTime;
    }

    /**
     * Must run before a text-mode setReportData, since that method writes to every view bound
     * here; returns whatever setReportData returns.
     */
    public String initReport(PACSDetailedBean data, View view, Context context, int nConsultationMode) {
        mContext = context;
        mnConsultationMode = nConsultationMode;
        // Bound in both init methods so setReportViewVisibility works in either mode.
        mReportView = view.findViewById(R.id.report_image_container);

        mReport_content = view.findViewById(R.id.report_content);
        tv_pacs_report_title = view.findViewById(R.id.tv_pacs_report_title);
        tv_pacs_report_id = view.findViewById(R.id.tv_pacs_report_id);
        tv_pacs_report_hospital = view.findViewById(R.id.tv_pacs_report_hospital);
        tv_pacs_report_patient_name = view.findViewById(R.id.tv_pacs_report_patient_name);
        tv_pacs_report_patient_sex = view.findViewById(R.id.tv_pacs_report_patient_sex);
        tv_pacs_report_patient_age = view.findViewById(R.id.tv_pacs_report_patient_age);
        tv_pacs_report_apply_dept = view.findViewById(R.id.tv_pacs_report_apply_dept);
        tv_pacs_report_check_part = view.findViewById(R.id.tv_pacs_report_check_part);
        tv_pacs_report_check_date = view.findViewById(R.id.tv_pacs_report_check_date);
        tv_pacs_report_image_conclusion = view.findViewById(R.id.tv_pacs_report_image_conclusion);
        tv_pacs_report_check_conclusion = view.findViewById(R.id.tv_pacs_report_check_conclusion);
        tv_pacs_report_report_doctor_name = view.findViewById(R.id.tv_pacs_report_report_doctor_name);
        tv_pacs_report_report_date = view.findViewById(R.id.tv_pacs_report_report_date);
        tv_pacs_report_verify_doctor_name = view.findViewById(R.id.tv_pacs_report_verify_doctor_name);
        tv_pacs_report_verify_date = view.findViewById(R.id.tv_pacs_report_verify_date);
        tv_pacs_report_check_conclusion_name = view.findViewById(R.id.tv_pacs_report_check_conclusion_name);
        tv_pacs_report_image_conclusion_name = view.findViewById(R.id.tv_pacs_report_image_conclusion_name);
        return setReportData(data);
    }

    /**
     * A null view returns at once with no state changed; otherwise switches this object to web
     * mode for all later setReportData calls.
     */
    public void initWebReport(PACSDetailedBean data, View view, Context context, int nConsultationMode) {
        if (view == null) return;
        mContext = context;
        mnConsultationMode = nConsultationMode;
        isWebPeport = true;
        mReportView = view.findViewById(R.id.report_image_container);
        report_webview = view.findViewById(R.id.report_webview);
        // Shows the WebView and removes the text block from layout (GONE), so only the web page
        // takes space.
        report_webview.setVisibility(View.VISIBLE);
        mreport_content_text = view.findViewById(R.id.report_content_text);
        mreport_content_text.setVisibility(View.GONE);
        // JavaScript on, pinch zoom without on-screen buttons, wide viewport with overview mode so
        // the page first fits the screen width, and no HTTP cache so each load fetches the report
        // again.
        mWebSettings = report_webview.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setAllowFileAccess(false);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        mWebSettings.setSupportZoom(true);
        mWebSettings.setBuiltInZoomControls(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportMultipleWindows(true);
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setGeolocationEnabled(true);
        mWebSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        mWebSettings.setSavePassword(false);
        setReportData(data);
    }

    public final void setFirstClickTime(long firstClickTime) {
        mFirstClickTime = firstClickTime;
    }

    /**
     * Returns the exam modality text on the text path, or an empty string in web mode or when data
     * is null.
     */
    @SuppressLint("SetTextI18n")
    public String setReportData(PACSDetailedBean data) {
        // Builds the report address only when both the patient id and the exam id are non-blank;
        // otherwise the WebView keeps its current page, and "" is returned either way.
        if (isWebPeport && report_webview != null) {
            String patientid = data.getPATIENT_UID();
            String accession = data.getFEXAMID();
            if (!CommonUtil.isBlank(patientid) && !CommonUtil.isBlank(accession)) {
                String url = "http://203.0.113.10:8866/ris/integration/showReport.action?accession=" + accession + "&patientid=" + patientid;
                LogUtils.logMessage("示例医院链接" + url);
                report_webview.loadUrl(url);
                // Loading the new address itself and returning true keeps followed links inside
                // this WebView instead of passing them to another app.
                report_webview.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
            }
            return "";
        } else {
            // Re-shows content that cleanPacsReport may have hidden.
            if (null != mReport_content) {
                mReport_content.setVisibility(View.VISIBLE);
            }
        }

        mDetailedReport = data;
        // Returning here leaves all text views showing the previous report.
        if (mDetailedReport == null) return "";
        String reportType = mDetailedReport.getFEXAM_MODALITY();
        tv_pacs_report_title.setText(reportType + "  " + "诊断报告");
        // For exam departments whose code starts with "meetingDept", only the hospital name is
        // filled in, from ConsultationInfo, and the patient lines show bare labels.
        if (mDetailedReport.getFEXAM_DEPT_CODE().startsWith("meetingDept")) {
            tv_pacs_report_hospital.setText(ConsultationInfo.getHospitalName());
            tv_pacs_report_patient_name.setText("患者姓名：");
            tv_pacs_report_patient_sex.setText("患者性别：");
            tv_pacs_report_patient_age.setText("患者年龄：");
        } else {
            String name = mDetailedReport.getNAME();
            // Mode 1 takes hospital, gender and age from ConsultationInfo; the name comes from the
            // bean and falls back to ConsultationInfo only when empty.
            if (1 == mnConsultationMode) {
                tv_pacs_report_hospital.setText(ConsultationInfo.getHospitalName());
                tv_pacs_report_patient_name.setText("患者姓名：" + (TextUtils.isEmpty(name) ? ConsultationInfo.getPatientName() : name));
                tv_pacs_report_patient_sex.setText("患者性别：" + getGender(ConsultationInfo.getPatientGender()));
                tv_pacs_report_patient_age.setText("患者年龄：" + ConsultationInfo.getPatientAge());
            } else if (0 == mnConsultationMode) {
                tv_pacs_report_patient_name.setText("患者姓名：" + (TextUtils.isEmpty(name) ? HospitalCache.getPatientName() : name));
                tv_pacs_report_hospital.setText(mDetailedReport.getFSUB_DEPT_NAME());
                String gender = TextUtils.isEmpty(mDetailedReport.getGENDER()) ? HospitalCache.getPatientGender() : mDetailedReport.getGENDER();
                tv_pacs_report_patient_sex.setText("患者性别：" + getGender(gender));
                tv_pacs_report_patient_age.setText("患者年龄：" + mDetailedReport.getAGE());
            } else if (4 == mnConsultationMode || 3 == mnConsultationMode) {
                getBaseInfo();
                tv_pacs_report_patient_name.setText("患者姓名：" + name);
                tv_pacs_report_hospital.setText(mDetailedReport.getORGNAME());
                tv_pacs_report_patient_sex.setText("患者性别：" + getGender(mDetailedReport.getGENDER()));
                tv_pacs_report_patient_age.setText("患者年龄：" + mDetailedReport.getAGE());
            } else if (5 == mnConsultationMode) {
                tv_pacs_report_patient_name.setText("患者姓名：" + name);
                tv_pacs_report_hospital.setText(mDetailedReport.getORGNAME());
                tv_pacs_report_patient_sex.setText("患者性别：" + getGender(mDetailedReport.getGENDER()));
                tv_pacs_report_patient_age.setText("患者年龄：" + mDetailedReport.getAGE());
            }
        }
        // Exam id, department, part, time and both descriptions are trimmed; doctor names and
        // dates below are appended as returned.
        tv_pacs_report_id.setText("检查号：" + mDetailedReport.getFEXAMID().trim());
        tv_pacs_report_apply_dept.setText("申请科室：" + mDetailedReport.getFSUB_DEPT_NAME().trim());
        tv_pacs_report_check_part.setText("检查项目：" + mDetailedReport.getFEXAM_PART().trim());
        tv_pacs_report_check_date.setText("检查日期：" + mDetailedReport.getFEXAM_TIME().trim());
        tv_pacs_report_image_conclusion.setText("  " + mDetailedReport.getFIMAGE_DESC().trim());
        tv_pacs_report_check_conclusion.setText("" + mDetailedReport.getFEXAMDESC().trim());
        tv_pacs_report_report_doctor_name.setText("报告医生：" + mDetailedReport.getFEXAM_REPORTOR());
        tv_pacs_report_report_date.setText("报告日期：" + mDetailedReport.getFEXAM_REPORT_TIME());
        tv_pacs_report_verify_doctor_name.setText("审核医生：" + mDetailedReport.getFVERIFY_DOCTOR_NAME());
        tv_pacs_report_verify_date.setText("审核日期：" + mDetailedReport.getFVERIFY_TIME());

        // Double tap toggles the conclusion text between normal and big size
        mReport_content.setOnClickListener(v -> toggleBigTextMode(v));
        // The listener above is set anew on each text-mode call, replacing the previous one.
        return reportType;
    }

    /**
     * Sets the container to VISIBLE or GONE, then runs the ListLoadingHelper load on it with the
     * context saved by an init method and the user label, on both show and hide; nothing happens
     * before an init method has bound the container.
     */
    public final void setReportViewVisibility(boolean bVisible) {
        if (null != mReportView) {
            mReportView.setVisibility(bVisible ? View.VISIBLE : View.GONE);
            new ListLoadingHelper().load(mContext, mReportView, UserSession.getUserLabel(), 1000, 1000, -1);
        }
    }
}
