/*
 * Lets the user pick a hospital, enter an examination id and the last six ID-card digits, and then
 * either book remote image reading or request a free report. A button click calls queryPacs, which
 * connects to the hospital's server through PdfDownloader with an ImageQueryCallback. That
 * callback downloads the report and hands off to ReportSaveCallback, which posts message 0 to
 * messageHandler. The handler then runs uploadCloudImage, and the server's reply posts a further
 * message that opens the booking screen, the consultation screen or a failure dialog. The static
 * requestType carries the chosen mode from queryPacs to the upload step, and selectedPacsBean
 * carries the chosen exam from the upload to the booking screen.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.searchhospital.SearchHospitalActivity;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.request.AdviceDataManager;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener and the text watcher for its own controls, so one onClick switch
 * and one onTextChanged handle every button and both input fields.
 */
public class CloudImageActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    /**
     * Mode of the current query: 0 for a free report, 1 for booking. queryPacs writes it and the
     * handler reads it when message 0 arrives. Because it is static, every instance of this screen
     * shares it, and it starts at 1.
     */
    private static int requestType = 1;
    private String orgCode;
    private String orgName;
    private LinearLayout searchHospitalLayout;
    private TextView hospitalNameView;
    private ImageView searchIconView;
    /**
     * Package-private, like selectedHospital and messageHandler, because ImageQueryCallback and
     * ReportSaveCallback read them directly.
     */
    TextView examineIdView;
    TextView idCardLast6View;
    private Button associatedButton;
    private Button freeReportButton;
    // 后台根据检查id和身份证后6位查询到的结果
    private Map<String, List<PACSDetailedBean>> pacsResultMap;
    // 之前选择的就诊医院
    NewHospitalBean selectedHospital;
    private Context context;
    /**
     * uploadCloudImage sets this to the first bean of the chosen list, and jumpToAdvancedOrder
     * reads it. It stays null until an upload has run, so message 1 has a bean to pass only after
     * that.
     */
    private PACSDetailedBean selectedPacsBean = null;
    // 当前是否处于查询进行中
    private boolean queryInProgress = false;

    /**
     * 匹配结果处理hander
     */
    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        // Runs on the main thread that built this activity, so the network callbacks post numbered
        // messages here and never touch views themselves.
        @Override
        public void handleMessage(Message msg) {
            Intent intent;
            switch (msg.what) {
                // Reads the static requestType rather than the callback's own copy. Both were set
                // by the same queryPacs call.
                case 0: // 进行远程结果上传
                    uploadCloudImage(requestType);
                    break;

                case 1: // 跳转到预约服务
                    jumpToAdvancedOrder();
                    break;

                case 2: // 未找到对应的检查
                    // Closes the progress dialog first so the failure dialog is not stacked on top
                    // of it.
                    DialogUtil.dismissAll();
                    DialogUtil.showConfirmDialog(context,
                            CommonUtil.getString(R.string.verify_fail),
                            CommonUtil.getString(R.string.hospital_name_error));
                    break;

                case 3: // 领单或申请免费报告跳转到会诊界面,会诊模式为4
                    intent = new Intent();
                    intent.putExtra("consultationMode", 4);
                    intent.putExtra("medicalType",1002);
                    intent.putExtra("orgName",orgName);
                    intent.setClass(context, ConsultationMedicalMainActivity.class);
                    context.startActivity(intent);
                    // Finishing removes this screen, so pressing back from the consultation screen
                    // does not return to the query form.
                    finish();
                    break;

                case 4: // 已经预约的情况,跳转到申请远程读片，会诊模式为3
                    intent = new Intent();
                    intent.putExtra("consultationMode",3);
                    intent.putExtra("medicalType",1002);
                    intent.putExtra("orgName",orgName);
                    intent.setClass(context, ConsultationMedicalMainActivity.class);
                    context.startActivity(intent);
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 跳转到预约界面
     */
    private void jumpToAdvancedOrder() {
        // Sends the exam bean as a Serializable extra together with orgCode and orgName, which are
        // the extras CloudImageAdvancedOrderActivity reads. This screen is not finished, so it
        // stays underneath.
        Intent advancedIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("pacsDetailedBean", selectedPacsBean);
        advancedIntent.putExtras(bundle);
        advancedIntent.putExtra("orgCode", orgCode);
        advancedIntent.putExtra("orgName", orgName);
        advancedIntent.setClass(context, CloudImageAdvancedOrderActivity.class);
        context.startActivity(advancedIntent);
    }

    /**
     * 上传远程读片信息
     *
     * @param requesttype 请求类型
     */
    private void uploadCloudImage(final int requesttype) {
        List<String> examIdList = new ArrayList<>(); // 检查id列表
        String modality = ""; // 检查类型,选中上传云端的pacs信息中的检查类型
        List<PACSDetailedBean> selectedPacBeanList = null;

        // 获取参数类型
        pacsResultMap = AdviceDataManager.getInstance().getAdviceMap(3);
        // Visits every entry but keeps only the last one: its key becomes the modality and its
        // list becomes the source of the exam bean. With an empty map the list stays null and the
        // method returns without uploading.
        for (Map.Entry<String, List<PACSDetailedBean>> mapEntry : pacsResultMap.entrySet()) {
            // 获取检查类型
            modality = mapEntry.getKey();
            LogUtils.logMessage(modality);
            selectedPacBeanList = mapEntry.getValue();
        }

        if (selectedPacBeanList == null) {
            return;
        }

        // Uses the first exam in that list. get(0) throws if the list is empty.
        selectedPacsBean = selectedPacBeanList.get(0);
        String userId = UserSession.getUserId();
        String orgCode = this.orgCode;  // 医院编码
        String studyId = examineIdView.getText().toString();  // 检查id
        String orgNameUrl = this.orgName;
        // The server address and port come from the hospital chosen in onActivityResult. The port
        // is turned into text by concatenation, so 8080 becomes "8080".
        String serverUrl = selectedHospital.getOrganizationConfig().getCdsIp();
        String hospitalPort = selectedHospital.getOrganizationConfig().getCdsPort() + "";
        String token = idCardLast6View.getText().toString();  // 用户身份证后6位
        String patientName = selectedPacsBean.getNAME(); // 患者姓名
        // A request type of 0 (free report) sends "1"; any other value, such as 1 for booking,
        // sends "2".
        String type = (requesttype == 0) ? "1" : "2"; // 业务类型
        String studyDate = selectedPacsBean.getFEXAM_TIME(); // 检查日期
        String finishStatus = "0"; // 完成状态

        // Keys and values are paired by position, so a new parameter must go at the same index in
        // both arrays.
        String[] keys = new String[]{"userId", "orgCode", "studyId", "orgName", "ip",
                "port", "token", "patientName", "modality", "studyDate", "status", "businessType"};
        String[] values = new String[]{userId, orgCode, studyId, orgNameUrl, serverUrl,
                hospitalPort, token, patientName, modality, studyDate, finishStatus, type};

        WebServiceTask<Object> webTask = new WebServiceTask<Object>() {

            @Override
            protected void onPostExecute(String result) {
                // An unparsable reply yields null, which is checked before any status code is
                // read.
                RequestNetDataBean netDataBean = JsonUtils.parseRequestNetData(result);
                if (netDataBean != null
                        && netDataBean.checkRequestSucces()) { // 远程读片上传检查信息成功

                   ToastUtils.show(CommonUtil.getString(R.string.upload_success));
                    // Plain success and the 5002 case route the same way: booking opens the
                    // booking screen through message 1, and a free report goes straight to
                    // consultation mode 4 through message 3.
                    if (requesttype == 1) { // 预约
                        messageHandler.sendEmptyMessage(1);
                    } else { // 领单
                        messageHandler.sendEmptyMessage(3);

                    }
                } else if (netDataBean == null) { // 返回结果无法解析
                    ToastUtils.show(CommonUtil.getString(R.string.upload_fail));
                } else if ("5002".equals(netDataBean.getStatusCode())) { // 检查记录已经存在
                    ToastUtils.show(CommonUtil.getString(R.string.this_record_have_order));
                    if (requesttype == 1) { // 预约
                        messageHandler.sendEmptyMessage(1);
                    } else { // 领单
                        messageHandler.sendEmptyMessage(3);

                    }
                } else if ("5001".equals(netDataBean.getStatusCode())) { // 该检查已经进行远程读片
                    ToastUtils.show(CommonUtil.getString(R.string.have_order_to_image));
                    // For 5001, booking skips the booking screen and opens consultation mode 3
                    // through message 4.
                    if (requesttype == 1) { // 预约
                        messageHandler.sendEmptyMessage(4);
                    } else { // 领单
                        messageHandler.sendEmptyMessage(3);
                    }
                } else if ("5004".equals(netDataBean.getStatusCode())) { // 该检查(收费)已经申请报告
                    ToastUtils.show(CommonUtil.getString(R.string.record_have_exist));
                    // For 5004, message 3 is sent whatever the request type.
                    messageHandler.sendEmptyMessage(3);

                } else { // 远程读片上传检查信息失败
                    ToastUtils.show(CommonUtil.getString(R.string.upload_fail));
                }
            }
        };
        // Sends the paired arrays under code 10501. The reply arrives later in onPostExecute
        // above.
        webTask.executeProxy(10501, keys, values);
    }

    /**
     * 查询pacs信息是否匹配
     *
     * @param requestType 查询的类型，0 申请免费报告，1 预约
     * @return 返回true表示可以进行匹配查询
     */
    @SuppressLint("StaticFieldLeak")
    private boolean queryPacs(int requestType) {
        // The mode is stored before the hospital check, so even an attempt that returns false
        // changes it.
        CloudImageActivity.requestType = requestType;
        // With no hospital chosen yet, it returns false, and onClick then dismisses the dialog and
        // shows a toast.
        if (selectedHospital == null) {
            return false;
        }

        ImageQueryCallback queryCallback = new ImageQueryCallback(this, requestType);

        String pacsServerIp = selectedHospital.getOrganizationConfig().getCdsIp();
        int pacsServerPort = selectedHospital.getOrganizationConfig().getCdsPort();
        String orgCode = selectedHospital.getOrgCode();
        String idCardLast6 = idCardLast6View.getText().toString();
        String annetId = UserSession.getUserId();
        DialogUtil.showProgressWithText((BaseActivity) context, CommonUtil.getString(R.string.on_identifying));

        // The call is asynchronous and its outcome arrives in ImageQueryCallback. A true return
        // only means the query was started, not that the exam matched.
        PdfDownloader.connectHospital(pacsServerIp,pacsServerPort,orgCode,annetId,idCardLast6,queryCallback);
        return true;
    }
    /**
     * 初始化控件
     */
    private void initViews() {
        initBaseHead();
        headLayout.setBackgroundResource(R.color.common_base_head);
        backImage.setImageResource(R.drawable.annet_nav_back_black);
        rightImage.setImageResource(R.drawable.annet_nav_scan_grey);
        // The scan icon is hidden but still receives the click listener below.
        rightImage.setVisibility(View.INVISIBLE);
        titleText.setText(CommonUtil.getString(R.string.get_cloud_image));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));

        backImage.setOnClickListener(this);
        rightImage.setOnClickListener(this);

        searchHospitalLayout = (LinearLayout) findViewById(R.id.ll_search_hospital);
        searchHospitalLayout.setOnClickListener(this);
        hospitalNameView = (TextView) findViewById(R.id.et_hospital_name);
        searchIconView = (ImageView) findViewById(R.id.iv_search_icon);

        // 检查号和身份证后6位的变更监听，用户输入后根据其内容控制相关按钮是否可用
        examineIdView = (TextView) findViewById(R.id.et_cloud_image_examine_id);
        idCardLast6View = (TextView) findViewById(R.id.et_cloud_image_id_card_last6);
        examineIdView.addTextChangedListener(this);
        idCardLast6View.addTextChangedListener(this);
        associatedButton = (Button) findViewById(R.id.btn_associated);
        // Both buttons start disabled until onTextChanged sees text in both fields.
        associatedButton.setEnabled(false);
        associatedButton.setOnClickListener(this);
        freeReportButton = (Button) findViewById(R.id.btn_get_free_report);
        freeReportButton.setEnabled(false);
        freeReportButton.setOnClickListener(this);

        LinearLayout llWifiLayout = (LinearLayout) findViewById(R.id.ll_cloud_prompt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code used when opening SearchHospitalActivity in onClick. Only a 200
        // result with a "hospital" extra is handled; any other code is passed on unchanged.
        if (100 == requestCode
                && 200 == resultCode) {
            selectedHospital = (NewHospitalBean) data.getSerializableExtra("hospital");
            orgName = selectedHospital.getOrgName();
            orgCode = selectedHospital.getOrgCode();
            // With a blank name the hospital is still stored, but the search icon stays visible
            // and the name view is not updated.
            if (!CommonUtil.isBlank(orgName)) {
                hospitalNameView.setText(orgName);
                searchIconView.setVisibility(View.GONE);
                hospitalNameView.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.ll_search_hospital: // 搜索医院
                intent = new Intent();
                intent.setClass(this, SearchHospitalActivity.class);
                this.startActivityForResult(intent, 100);
                break;
            case R.id.iv_basehead_back:
                this.finish();
                break;
            case R.id.iv_basehead_right:
                ToastUtils.show(CommonUtil.getString(R.string.scan_qr));
                break;
            case R.id.btn_associated: // 检测远程读片检查与检查id是否相匹配,匹配成功跳转到"预约"
                DialogUtil.showProgressWithText((BaseActivity) context, CommonUtil.getString(R.string.on_identifying));
                // Stores whether the query actually started. A false value undoes the dialog shown
                // just above.
                queryInProgress = queryPacs(1);
                if(!queryInProgress){
                    DialogUtil.dismissAll();
                    ToastUtils.show( CommonUtil.getString(R.string.binding_hospital_fail));
                }
                break;
            case R.id.btn_get_free_report: // 检查检查id与检查是否相匹配,匹配成功跳转到"申请免费报告"
                DialogUtil.showProgressWithText((BaseActivity) context, CommonUtil.getString(R.string.on_identifying));
                queryInProgress = queryPacs(0);
                if(queryInProgress == false){
                    DialogUtil.dismissAll();
                    ToastUtils.show(CommonUtil.getString(R.string.binding_hospital_fail));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cloud_image);
        // Kept so the handler and the dialog calls can use this activity as a Context.
        context = this;
        initViews();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * 检查号和身份证后6位都不为空时才可使用按钮
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Checks both fields, not just the one that changed, because one watcher serves both. For
        // example, an exam id of "123" with an empty ID field keeps both buttons disabled.
        int eIdLength = examineIdView.length();
        int idCardLength = idCardLast6View.length();
        if (eIdLength == 0 || idCardLength == 0) {
            associatedButton.setEnabled(false);
            freeReportButton.setEnabled(false);
        } else {
            associatedButton.setEnabled(true);
            freeReportButton.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
