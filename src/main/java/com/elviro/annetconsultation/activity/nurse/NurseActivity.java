/*
 * Lists nursing documents for one patient as tappable rows, each of which opens a web page in
 * X5WebViewActivity under the row's title. On each resume, initData reads the organization code,
 * patient serial, ward id and PatientBean from the starting intent, and maps the code to an
 * orgType from 0 to 6. Types 0 and 1 first fetch data through PdfDownloader behind a waiting
 * dialog and build the list from the callback. Type 6 loads a patient list in the background and
 * hands over to ThreeSingleActivity. Other types build the list at once. buildWebItems fills
 * webBeans with a URL, title, web title and icon key per row, and onItemClick reads that same list
 * by position.
 */
package com.elviro.annetconsultation.activity.nurse;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elviro.annetconsultation.activity.threesingle.ThreeSingleActivity;
import com.elviro.annetconsultation.activity.x5webview.X5WebViewActivity;
import com.elviro.annetconsultation.adapter.NurseListAdapter;
import com.elviro.annetconsultation.bean.CDSRequestResult;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NurseBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.ThreeSingle;
import com.elviro.annetconsultation.request.CdsRequestManager;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.mvp.BaseView;
import com.elviro.annetconsultation.mvp.MVPBaseActivity;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 护理界面
 */
public class NurseActivity extends MVPBaseActivity<Object, NursePresenter> implements BaseView,
        AdapterView.OnItemClickListener{

    /**
     * Row list. Its adapter is cleared and rebuilt each time buildWebItems runs.
     */
    private ListView webList;
    private NurseListAdapter adapter;
    /**
     * Rows currently shown. The list is replaced on each build and indexed by onItemClick, so it
     * has to be the list the adapter holds.
     */
    private List<NurseBean> webBeans = new ArrayList<NurseBean>();
    /**
     * Records parsed from the server reply for orgType 0. buildWebItems turns each one into a row
     * and shows nothing while the list is empty.
     */
    private List<NurseBean> recordBeans = new ArrayList<>();
    //机构类型，-1 表示无当前机构
    private int orgType = -1;
    /**
     * Patient serial from the intent, used directly as the patient id in the URLs of orgTypes 2
     * and 3.
     */
    private String patientSno = "";
    /**
     * Ward id from the intent, added only to the two record URLs of orgType 2.
     */
    private String bqId = "";
    /**
     * Patient passed as a Serializable extra. orgTypes 3 and 4 read the patient number, bed number
     * and start time from it.
     */
    private PatientBean patient;
    /**
     * Id parsed from the orgType 1 reply. A blank value leaves the list empty; otherwise it is
     * appended to each of that type's eight URLs.
     */
    private String bingrenId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initView, which looks up the title bar views and the
        // list.
        setContentView(R.layout.activity_pathology);
        initView();
    }

    private void initView() {
        initTitleBar();
        titleBarLayout.setBackgroundResource(R.color.common_base_head);
        ivTitleLeft.setImageResource(R.drawable.annet_nav_back_black);
        // INVISIBLE rather than GONE, so the right-hand view still keeps its space in the title
        // bar.
        titleRightView.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(tvTitle, CommonUtil.getStringRes(R.string.nurse_str));
        tvTitle.setTextColor(getResources().getColor(R.color.common_font_black));
        ivTitleLeft.setOnClickListener(this::onBackClick);
        webList = (ListView) findViewById(R.id.tv_web_list);
        // Row taps go to onItemClick, which indexes webBeans by position.
        webList.setOnItemClickListener(this);

    }

    private void onBackClick(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate rebuilds the list each time the screen returns to
        // the front, for example after coming back from a web page. For types 0 and 1 it also
        // fetches the data again.
        initData();
    }

    /**
     * 初始化一些变量
     */
    private void initData() {
        Intent intent = getIntent();
        // Without an intent there is nothing to identify the patient, so the method logs and
        // stops. orgType and the list stay as they were.
        if (intent == null){
            LogUtils.logWithTag(NursePresenter.class,"initData ---- intent == null");
            return;
        }
        String orgCode = intent.getStringExtra("orgCode");
        patientSno = intent.getStringExtra("patientSno");
        bqId = intent.getStringExtra("bqId");
        patient = (PatientBean) intent.getSerializableExtra("patientBean");
        // A blank code skips the mapping. An unrecognized code also leaves orgType at its current
        // value, which is -1 on the first load.
        if (!CommonUtil.isBlank(orgCode)) {
            if ("12440000455350680K".equals(orgCode)) {
                orgType = 0;
            } else if ("SZLHRM".equals(orgCode)) {
                orgType = 2;
            } else if ("LHFYBJ".equals(orgCode)) {
                orgType = 1;
            } else if ("49557309-6".equals(orgCode)){
                orgType = 3;
            } else if ("MB2C08947T".equals(orgCode)){
                orgType = 4;
            } else if ("CDSLQYQ".equals(orgCode)){
                orgType = 5;
            } else if ("12320585467202976Q".equals(orgCode)){
                orgType = 6;
            }
        }
        // Types 0 and 1 need server data before rows can be built. The waiting dialog is dismissed
        // in both callbacks, but buildWebItems runs only on success, so a failure leaves the list
        // as it was.
        if (orgType == 0 || orgType == 1) {
            DialogUtil.showWaitingDialog(this);
            PdfDownloader.requestNurseData(orgCode, patientSno, new ResponseCallBack() {
                @Override
                public void failCallBack(String result) {
                    DialogUtil.dismissAll();
                }

                @Override
                public void successCallBack(Object result) {
                    DialogUtil.dismissAll();
                    // Type 0 parses a list of records to turn into rows, while type 1 needs only
                    // the single patient id that its URLs are built from.
                    if (orgType == 0){
                        recordBeans = JsonParser.parseNurseBeans(result.toString());
                    } else if (orgType == 1){
                        bingrenId = JsonParser.parseBingrenId(result.toString());
                    }
                    buildWebItems();
                }
            });
        } else if (orgType == 6){
            // Type 6 builds no list here and goes straight to the three-single screen.
            launchThreeSingle();
        } else {
            // All other types, including -1, build rows from intent data alone. For -1 this only
            // clears the list.
            buildWebItems();
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void launchThreeSingle(){
        // Fixed role passed to requestPatientList together with an empty string and 0.
        int role = 1;
        new AsyncTask<Void, Void, ArrayList<ThreeSingle>>() {
            @Override
            protected ArrayList<ThreeSingle> doInBackground(Void... voids) {
                // The request returns its result synchronously, so it runs in doInBackground. The
                // parsed list then reaches onPostExecute on the main thread.
                CDSRequestResult result = CdsRequestManager.getInstance().requestPatientList(role, "", 0);
                int status = result.getCode();
                String data = result.getData();
                return JsonParser.parseThreeSingle(data);
            }

            @Override
            protected void onPostExecute(ArrayList<ThreeSingle> patients) {
                ThreeSingleActivity.start(NurseActivity.this,patients);
                // Finishing after the new screen starts removes this activity from the back stack.
                finish();
            }
        }.execute();
    }

    private void buildWebItems() {
        webBeans = new ArrayList<>();
        // Each call starts from a fresh list and no adapter, so it replaces the rows. Any early
        // return below leaves the list empty.
        webList.setAdapter(null);
        if (orgType == -1){
            return;
        }
        // Type 0 makes one row per parsed record, building the editor URL from the record's
        // inpatient id, record id and Out value.
        if (orgType == 0) {
            if (recordBeans.size() == 0) {
                return;
            }
            NurseBean bean = new NurseBean();
            for (NurseBean temp : recordBeans) {
                NurseBean webBean = new NurseBean();
                String url = String.format("http://203.0.113.10:9673/MasterPage/WebEditorControl.aspx?inpatientID=%1$s&recordID=%2$s&Out=%3$s"
                        , temp.getInpatientID(), temp.getRecordID(), temp.getOut());
                String webTitle = temp.getTitle();
                webBean.setUrl(url);
                webBean.setTitle(webTitle);
                webBean.setWebTitle(webTitle);
                // Group 50079 gets icon key 1 and group 50077 gets key 2. Any other group leaves
                // the icon unset.
                if (temp.getGroupId().equals("50079")) {
                    webBean.setIcon("1");
                } else if (temp.getGroupId().equals("50077")) {
                    webBean.setIcon("2");
                }
                webBeans.add(webBean);
            }
        } else if (orgType == 2){
            // Type 2 makes three rows: the temperature chart keyed by patientSno (icon key 1),
            // then two record grids keyed by patientSno and bqId (icon keys 2 and 3).
            NurseBean bean = new NurseBean();
            String url1 = "http://203.0.113.20:8084/web.tiwendan.chart/main" + "?bingrenid=" + patientSno;
            String title1 = CommonUtil.getStringRes(R.string.title_temperature_str);
            bean.setUrl(url1);
            bean.setTitle(title1);
            bean.setWebTitle(title1);
            bean.setIcon("1");
            webBeans.add(bean);
            NurseBean bean8 = new NurseBean();
            String url8 = String.format("http://203.0.113.20:8084/web.hljld.grid/hljl?brID=%1$s&bqID=%2$s",
                    patientSno, bqId);
            String title8 = CommonUtil.getStringRes(R.string.title_nurse_record);
            bean8.setUrl(url8);
            bean8.setTitle(title8);
            bean8.setWebTitle(title8);
            bean8.setIcon("2");
            webBeans.add(bean8);
            NurseBean bean7 = new NurseBean();
            String url7 = String.format("http://203.0.113.20:8084/web.hljld.grid/schljl?brID=%1$s&bqID=%2$s",
                    patientSno, bqId);
            String title7 = CommonUtil.getStringRes(R.string.title_first_nurse_record);
            bean7.setUrl(url7);
            bean7.setTitle(title7);
            bean7.setIcon("3");
            bean7.setWebTitle(title7);
            webBeans.add(bean7);
        } else if (orgType == 1) {
            // Type 1 needs the id parsed from the server reply; without it, no rows are shown.
            if (CommonUtil.isBlank(bingrenId)) {
                return;
            }
            // Each type 1 URL uses the same host and port with bingrenId appended as its only
            // query parameter. The first row gets icon key 1 and the other seven get key 2.
            NurseBean bean = new NurseBean();
            String url1 = "http://203.0.113.20:8979/web.tiwendan.chart/main" + "?bingrenid=" + bingrenId;
            String title1 = "体温单";
            bean.setUrl(url1);
            bean.setTitle(title1);
            bean.setWebTitle(title1);
            bean.setIcon("1");
            webBeans.add(bean);

            NurseBean bean6 = new NurseBean();
            String url6 = "http://203.0.113.20:8979/web.schljld_xsek.Schljld_xsek/hljld_xsek" + "?bingrenid=" + bingrenId;
            String title6 = "新生儿入院评估单";
            bean6.setUrl(url6);
            bean6.setTitle(title6);
            bean6.setWebTitle(title6);
            bean6.setIcon("2");
            webBeans.add(bean6);

            NurseBean bean1 = new NurseBean();
            String url2 = "http://203.0.113.20:8979/web.hulijiludan_chinamobile.Hljld_XSEK/hljld_xsek_table" + "?bingrenid=" + bingrenId;
            String title2 = "新生儿护理记录单";
            bean1.setUrl(url2);
            bean1.setTitle(title2);
            bean1.setWebTitle(title2);
            bean1.setIcon("2");
            webBeans.add(bean1);

            NurseBean bean2 = new NurseBean();
            String url3 = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/bingren_Hljl_tableXSEK" + "?bingrenid=" + bingrenId;
            String title3 = "儿科入院评估单";
            bean2.setUrl(url3);
            bean2.setTitle(title3);
            bean2.setWebTitle(title3);
            bean2.setIcon("2");
            webBeans.add(bean2);

            NurseBean bean3 = new NurseBean();
            String url4 = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/bingren_Hljl_tableEK" + "?bingrenid=" + bingrenId;
            String title4 = "儿康入院评估单";
            bean3.setUrl(url4);
            bean3.setTitle(title4);
            bean3.setWebTitle(title4);
            bean3.setIcon("2");
            webBeans.add(bean3);

            NurseBean bean4 = new NurseBean();
            String url5 = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/bingren_Hljl_tableFK" + "?bingrenid=" + bingrenId;
            String title5 = "妇科入院评估单";
            bean4.setUrl(url5);
            bean4.setTitle(title5);
            bean4.setWebTitle(title5);
            bean4.setIcon("2");
            webBeans.add(bean4);

            NurseBean bean9 = new NurseBean();
            String url9 = "http://203.0.113.20:8979/web.hljld_chinamobile.MedicineAndSurgical/fy_Hljl_tableCK" + "?bingrenid=" + bingrenId;
            String title9 = "产科入院评估单";
            bean9.setUrl(url9);
            bean9.setTitle(title9);
            bean9.setWebTitle(title9);
            bean9.setIcon("2");
            webBeans.add(bean9);

            NurseBean bean5 = new NurseBean();
            String url10 = "http://203.0.113.20:8979/web.hulijiludan_chinamobile.Hljld_NWK/hljld_nwk_table" + "?bingrenid=" + bingrenId;
            String title10 = "护理记录单";
            bean5.setUrl(url10);
            bean5.setTitle(title10);
            bean5.setWebTitle(title10);
            bean5.setIcon("2");
            webBeans.add(bean5);
        } else if (orgType == 3) {
            // Type 3 makes two rows: a temperature chart keyed by patientSno, and a blood glucose
            // report whose URL carries the bed number and patient number from the PatientBean,
            // within a fixed date range.
            NurseBean bean = new NurseBean();
            String url1 = String.format("http://203.0.113.30:9883//Temperature?patientid=%1$s&settingid=4",patientSno);
            String title1 = "体温单";
            bean.setUrl(url1);
            bean.setTitle(title1);
            bean.setWebTitle(title1);
            bean.setIcon("1");
            webBeans.add(bean);
            NurseBean bean1 = new NurseBean();
            String patientNo = patient.getPatientNo();
            String bedNo = patient.getBedNo();
            String url2 = String.format("http://203.0.113.30:9884/dms/Login.aspx?isAutoLogin=1&autoLoginUrl=Pages/Report/Patient_FixedRecord.aspx?PatientBedNo=%1$s&PatientCode=%2$s&StartDate=2017-11-01&EndDate=3018-01-01&needAutoSearch=1",
                    bedNo,
                    patientNo);
            String title2 = "血糖报告";
            bean1.setUrl(url2);
            bean1.setTitle(title2);
            bean1.setWebTitle(title2);
            bean1.setIcon("2");
            webBeans.add(bean1);
        } else if (orgType == 4) {
            // Type 4 makes a single temperature row whose URL covers the period from the patient's
            // start time to today.
            String patientNo = patient.getPatientNo();
            String patientStartTime = patient.getPatientStartTime();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            // The end date is the current day formatted as year-month-day with hyphens, in the
            // device's default time zone.
            String endTime = format.format(new Date(System.currentTimeMillis()));
            NurseBean bean = new NurseBean();
            String url1 = String.format("http://203.0.113.40/ehr/brsmtz/showtwd.aspx?as_blid=%1$s&as_kssj=%2$s&as_jssj=%3$s&as_ym=1",patientNo,patientStartTime,endTime);
            LogUtils.logMessage("示例机构体温报告单" + url1);
            bean.setUrl(url1);
            bean.setTitle("体温单");
            bean.setWebTitle("体温单");
            bean.setIcon("1");
            webBeans.add(bean);
        } else if (orgType == 5){
            // Type 5 makes a single temperature row with a fixed URL that carries no patient data.
            NurseBean bean = new NurseBean();
            String url1 = "http://203.0.113.50:9010/html/twd.html";
            bean.setUrl(url1);
            bean.setTitle("体温单");
            bean.setWebTitle("体温单");
            bean.setIcon("1");
            webBeans.add(bean);
        }
        // A new adapter is built over the final list on each call, so the adapter and onItemClick
        // share the same list object.
        adapter = new NurseListAdapter(this, webBeans, R.layout.item_nurse);
        webList.setAdapter(adapter);
        adapter.notifyDataChanged(webBeans);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Position i indexes webBeans directly. This holds because the adapter was created from
        // this same list.
        NurseBean item = webBeans.get(i);
        String url = item.getUrl();
        // The row's title is passed on as the page title; the web title set on each row is not
        // read here.
        X5WebViewActivity.startWithTitle(this, url, item.getTitle());
    }
}
