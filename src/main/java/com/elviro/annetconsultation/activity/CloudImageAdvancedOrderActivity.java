/*
 * Shows the examination passed in from CloudImageActivity and lets the user pay the remote-reading
 * fee through the WeChat SDK. Tapping the pay row posts an order to the payment server. The reply
 * is parsed into wechatPayBean, and message 1 makes the handler build a PayReq and send it through
 * WxApi. The payment outcome comes back as a local broadcast, and the registered receiver opens
 * the consultation screen in mode 3 once and closes this screen. onCreate sets up the API, reads
 * the extras, fills the views and registers the receiver, in that order; onDestroy unregisters the
 * receiver.
 */
package com.elviro.annetconsultation.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.bean.PACSDetailedBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.SelectedHospital;
import com.elviro.annetconsultation.bean.WechatPayBean;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonParser;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.hospital.szykyy.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 远程阅片预约
 */
public class CloudImageAdvancedOrderActivity extends BaseActivity implements View.OnClickListener {

    private PACSDetailedBean pacsDetailedBean;  // pacs检查结果
    private String orgName;

    private String orgCode;

    private TextView studyIdView; // 检查id

    private TextView doctorView; // 影像医师

    private TextView imageTypeView; // 影像类型

    private TextView departmentView; // 影像部门

    private TextView hospitalView; // 医院名称

    private View wechatPayLayout;

    private ImageView closeButton;

    /**
     * Assigned only in requestWechatPay's response callback and read by sendWechatPayRequest.
     * Message 1 is posted only after the assignment succeeds.
     */
    private WechatPayBean wechatPayBean;

    private IWXAPI WxApi;

    // 云列表数据集
    private List<String> cloudImageDatas = new ArrayList<>();

    // 实例化当前Activity上下文
    private final Context context = this;

    // 申请云端阅片的费用
    private String money = "0.01";

    // 广播是否执行处理判断控制,防止多次执行跳转功能,默认不执行
    private boolean isExecute = false;

    // 微信支付广播接收器
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Message 1 is the only case handled. It is posted just after wechatPayBean is parsed, so the
     * payment request is never built from an empty bean.
     */
    @SuppressLint("HandlerLeak")
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 调起微信支付
                case 1:
                    // 调起微信支付
                    sendWechatPayRequest();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 获取页面参数
     */
    private void readIntentExtras() {
        Intent intent = getIntent();

        // pacs检查结果
        pacsDetailedBean = (PACSDetailedBean) intent
                .getSerializableExtra("pacsDetailedBean");

        // 医院名称
        orgName = intent.getStringExtra("orgName");

        // 医院编码
        orgCode = intent.getStringExtra("orgCode");

        SelectedHospital hospital = (SelectedHospital) intent.getSerializableExtra("hospital");

        PatientBean patient = (PatientBean) intent.getSerializableExtra("patient");
        intent.getStringExtra("consultationId");
        Consultation consultation = (Consultation) intent.getSerializableExtra("consultation");
        // The fee is set to "0.01" whatever extras were passed.
        money = "0.01";
    }

    /**
     * 注册微信支付广播
     */
    private void registerPayReceiver() {
        // 创建广播接收器
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            // 当广播接收到后执行的功能
            public void onReceive(Context context, Intent intent) {
                // Only the first broadcast opens the consultation screen; later ones are just
                // logged. The flag is never reset while this screen lives.
                if (isExecute == false) {
                    LogUtils.logWithTag(CloudImageAdvancedOrderActivity.class, "接收到广播");
                    isExecute = true;
                    Intent intent2 = new Intent();
                    intent2.putExtra("consultationMode", 3);
                    intent2.putExtra("medicalType", 1002);
                    // Uses the outer activity's context field because the receiver's own context
                    // parameter hides it.
                    intent2.setClass(CloudImageAdvancedOrderActivity.this.context, ConsultationMedicalMainActivity.class);
                    CloudImageAdvancedOrderActivity.this.context.startActivity(intent2);
                    finish();
                } else {
                    LogUtils.logWithTag(CloudImageAdvancedOrderActivity.class, "拦截到广播");
                }

            }
        };
        // 接收广播配置
        IntentFilter filter = new IntentFilter("com.elviro.annetconsultation.wxapi");
        // 动态注册广播接收器
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mBroadcastReceiver, filter);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // 微信云端支付
        wechatPayLayout = findViewById(R.id.ll_cloud_wechat_pay);
        // The pay row starts the order request; the close icon below finishes the screen without
        // paying.
        wechatPayLayout.setOnClickListener(this);

        // 关闭
        closeButton = (ImageView) findViewById(R.id.iv_cloud_order_close);
        closeButton.setOnClickListener(this);

        // 检查id
        studyIdView = (TextView) findViewById(R.id.tv_study_id);

        // 影像医师
        doctorView = (TextView) findViewById(R.id.tv_image_doctor);

        // 影像类型
        imageTypeView = (TextView) findViewById(R.id.tv_image_type);

        // 影像部门
        departmentView = (TextView) findViewById(R.id.tv_department);

        // 医院
        hospitalView = (TextView) findViewById(R.id.tv_hospital);

        // 会诊费用
        TextView costsView = (TextView) findViewById(R.id.tv_consultations_costs);


        // Without a bean the detail labels stay empty. requestWechatPay makes the same check
        // before sending anything.
        if (pacsDetailedBean == null) {
            return;
        }
        String studyId = pacsDetailedBean.getFEXAMID();
        String doctor = pacsDetailedBean.getNAME();

        String imageType = pacsDetailedBean.getFEXAM_MODALITY();
        String department = pacsDetailedBean.getFSUB_DEPT_NAME();
        studyIdView.setText(studyId);
        doctorView.setText(doctor);
        imageTypeView.setText(imageType);
        departmentView.setText(department);
        hospitalView.setText(orgName);


    }

    /**
     * 微信支付
     */
    private void requestWechatPay() {
        // Returns before any request when no exam bean was passed, because the order needs the
        // bean's exam id.
        String annetId = UserSession.getUserId();
        String totleFee = money;
        String body = CommonUtil.getString(R.string.cloud_image_fee);
        if (pacsDetailedBean == null) {
            return;
        }
        String studyId = pacsDetailedBean.getFEXAMID();
        String appType = "WXAPP";
        // Posts the order as form parameters; for example, totlefee is "0.01" and appType is
        // "WXAPP". Either onResponse or onError below receives the outcome.
        OkHttpUtils.post().url("http://203.0.113.10:80/medical/pay/wechatAppCloudImagePay")
                .addParams("userId", annetId)
                .addParams("orgCode", orgCode)
                .addParams("totlefee", totleFee)
                .addParams("body", body)
                .addParams("studyId", studyId)
                .addParams("appType", appType)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.logWithTag(CloudImageAdvancedOrderActivity.class, "微信下单结果：" + response);
                        try {
                            // 返回结果,并解析成支付参数
                            wechatPayBean = JsonParser.parseWechatPayBean(CommonUtil.parseResponse(response));
                            messageHandler.sendEmptyMessage(1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(CommonUtil.getString(R.string.net_request_error) + e.getMessage());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(CommonUtil.getString(R.string.net_request_error) + e.getMessage());
                        LogUtils.logWithTag(CloudImageAdvancedOrderActivity.class, "网络请求失败：" + e.getMessage() + e);
                    }
                });
    }


    /**
     * 发送微信支付请求
     */
    private void sendWechatPayRequest() {
        // Copies the seven signed fields from the server's reply into the SDK's PayReq.
        // wechatPayBean must already be set, which is why this runs only from message 1.
        PayReq request = new PayReq();
        request.appId = wechatPayBean.getAppid();
        request.partnerId = wechatPayBean.getPartnerid();
        request.prepayId = wechatPayBean.getPrepayid();
        request.nonceStr = wechatPayBean.getNoncestr();
        request.timeStamp = wechatPayBean.getTimestamp();
        request.packageValue = wechatPayBean.getPackagee();
        request.sign = wechatPayBean.getSign();
        request.extData = "app data";
        WxApi.sendReq(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_cloud_order_close:
                finish();
                break;
            case R.id.ll_cloud_wechat_pay:
                // 发送微信支付请求
                requestWechatPay();
                break;
            case R.id.ll_wechat_qr_pay: // 微信扫码支付
                ToastUtils.show(CommonUtil.getString(R.string.qr_code_pay));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_image_advanced_orde_dialog);

        // 初始化微信开放平台
        WxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        // 将该app注册到微信
        WxApi.registerApp("YOUR_WECHAT_APP_ID");
        // 获取页面参数
        readIntentExtras();
        // Must run after readIntentExtras, because it fills the labels from pacsDetailedBean and
        // orgName.
        initViews();
        // The receiver is registered for the whole life of the screen, so a payment result that
        // arrives while the screen is in the background is still handled.
        registerPayReceiver();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered once and then nulled, so the unregister call is never
        // repeated.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        super.onDestroy();
    }
}
