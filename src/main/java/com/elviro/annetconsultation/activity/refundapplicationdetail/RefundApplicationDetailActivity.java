/*
 * Shows one refund application passed in through the launching intent and lets staff approve or
 * reject it. onCreate finds the views, reads the RefundInfo from the intent, then fills the screen
 * from its apply, order and patient parts. Approving goes through a confirmation dialog and
 * rejecting goes through RefuseRefundFragment, which calls back into handleRefund. Both post the
 * decision to the server; on a code 0 reply the new state and explanation are written into the
 * same RefundApply object and bindData runs again, so the status text and buttons change without
 * reloading.
 */
package com.elviro.annetconsultation.activity.refundapplicationdetail;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elviro.annetconsultation.activity.BaseActivity;
import com.elviro.annetconsultation.bean.Order;
import com.elviro.annetconsultation.bean.nethospitaluser.PatientInfo;
import com.elviro.annetconsultation.bean.refund.RefundApply;
import com.elviro.annetconsultation.bean.refund.RefundInfo;
import com.elviro.annetconsultation.network.VolleyRequestManager;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

import com.annimon.stream.Optional;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RefundApplicationDetailActivity extends BaseActivity {
    /**
     * Extra key under which start stores the RefundInfo and readIntentInfo reads it back with
     * getSerializableExtra.
     */
    private static final String RefundInfoKey = "RefundInfoKey";

    private TextView requestStatusText;
    private ImageView patientImage;
    private TextView nameText;
    private TextView serviceInfoText;
    private TextView orderNoText;
    private TextView beginTimeText;
    private TextView refundMoneyText;
    private TextView refundReasonText;
    private TextView creationTimeText;
    private TextView paymentChannelText;

    private LinearLayout refuseRefundLayout;
    private TextView refuseRefundText;

    private Button agreeRefundButton;
    private Button refuseRefundButton;

    /**
     * Set by readIntentInfo, read by bindData and handleRefund; its RefundApply is also changed in
     * place by updateApplyState after the server accepts a decision.
     */
    private RefundInfo refundInfo;

    public static void start(Context context, RefundInfo refundInfo) {
        Intent intent = new Intent(context, RefundApplicationDetailActivity.class);
        intent.putExtra(RefundInfoKey, refundInfo);
        context.startActivity(intent);
    }

    /**
     * A null intent or a missing extra takes the onDataError path, which shows a toast and
     * finishes the activity.
     */
    private void readIntentInfo() {
        Optional.ofNullable(getIntent())
                .map(item -> (RefundInfo) item.getSerializableExtra(RefundInfoKey))
                .ifPresentOrElse(this::setRefundInfo, this::onDataError);
    }

    /**
     * Fills the screen from the three parts of refundInfo, each skipped when null. Money is in
     * hundredths: 1250 shows as 12.5, and intValue drops any fraction before the division. State
     * 10 is pending and shows both action buttons, 20 is approved, 30 is rejected and shows the
     * rejection reason, and 40 is cancelled; any other value hides the buttons and leaves the
     * status text as it was.
     */
    private void bindData() {
        RefundApply refundApply = refundInfo.getApply();
        if (refundApply != null) {
            UiUtils.setTextSafe(orderNoText, refundApply.getOrderCode());
            Number price = refundApply.getMoney();
            if (price != null) {
                refundMoneyText.setText(String.valueOf(price.intValue() / 100f));
            }
            UiUtils.setTextSafe(refundReasonText, refundApply.getCause());
            UiUtils.setTextSafe(creationTimeText, refundApply.getCreateTime());
            // Hidden first so that a rebind after a state change clears it; only the state 30
            // branch shows it again.
            refuseRefundLayout.setVisibility(View.GONE);
            Integer state = refundApply.getState();
            if (state != null && 10 == state) {
                requestStatusText.setText("请处理退款申请");
                agreeRefundButton.setVisibility(View.VISIBLE);
                refuseRefundButton.setVisibility(View.VISIBLE);
            } else {
                agreeRefundButton.setVisibility(View.GONE);
                refuseRefundButton.setVisibility(View.GONE);
                if (state == null) {
                    requestStatusText.setText("");
                } else if (state == 20) {
                    requestStatusText.setText("审核通过");
                } else if (state == 30) {
                    requestStatusText.setText("退款申请已驳回");
                    refuseRefundLayout.setVisibility(View.VISIBLE);
                    String opExplain = refundApply.getOpExplain();
                    UiUtils.setTextSafe(refuseRefundText, opExplain);
                } else if (state == 40) {
                    requestStatusText.setText("已取消退款申请");
                }
            }
        }
        // Runs after the apply section, so when both parts exist the order's code replaces the one
        // taken from the apply.
        Order order = refundInfo.getOrder();
        if (order != null) {
            UiUtils.setTextSafe(orderNoText, order.getOrderCode());
            UiUtils.setTextSafe(beginTimeText, order.getPayTime());
            // Pay type "0" is shown as WeChat Pay; any other value, null included, is shown as
            // other.
            UiUtils.setTextSafe(paymentChannelText, "0".equals(order.getPayType()) ? "微信支付" : "其他");
            String serviceInfo = CommonUtil.joinStrings("就诊人：", order.getPatientCardName());
            UiUtils.setTextSafe(serviceInfoText, serviceInfo);
        }
        PatientInfo patientInfo = refundInfo.getPatient();
        if (patientInfo != null) {
            UiUtils.setTextSafe(nameText, patientInfo.getName());
            UiUtils.loadImageWithPlaceholder(patientInfo.getHeadImage(), patientImage, R.drawable.annet_chat_male);
        }
    }

    private void initViews() {
        findViewById(R.id.iv_back).setOnClickListener(this::onBackClick);

        requestStatusText = findViewById(R.id.tv_request_status);
        TextView remainingTimeText = findViewById(R.id.tv_remaining_time);
        patientImage = findViewById(R.id.iv_image);
        nameText = findViewById(R.id.tv_name);
        serviceInfoText = findViewById(R.id.tv_service_info);
        orderNoText = findViewById(R.id.tv_order_no);
        beginTimeText = findViewById(R.id.tv_begin_time);
        refundMoneyText = findViewById(R.id.tv_refund_money);
        refundReasonText = findViewById(R.id.tv_refund_reason);
        creationTimeText = findViewById(R.id.tv_creation_time);
        paymentChannelText = findViewById(R.id.tv_payment_channel);

        refuseRefundLayout = findViewById(R.id.ll_refuse_refund);
        refuseRefundText = findViewById(R.id.tv_refuse_refund);

        agreeRefundButton = findViewById(R.id.bt_agree_refund);
        agreeRefundButton.setOnClickListener(this::onAgreeRefundClick);

        refuseRefundButton = findViewById(R.id.bt_refuse_refund);
        refuseRefundButton.setOnClickListener(this::onRefuseRefundClick);
    }

    private void setRefundInfo(RefundInfo item) {
        refundInfo = item;
    }

    private void onDataError() {
        ToastUtils.show("数据异常");
        finish();
    }

    /**
     * Mirrors a decision the server has accepted, so bindData redraws from it; for example, state
     * 30 with a reason hides the buttons and shows the rejection layout with that reason.
     */
    private void updateApplyState(RefundApply refundApply, int state, String explain, JSONObject resposeObject) {
        refundApply.setState(state);
        refundApply.setOpExplain(explain);
        bindData();
    }

    /**
     * Only a reply whose code field is 0 counts as success; any other code logs the reply and
     * shows its error field. The waiting dialog opened by handleRefund is dismissed after either
     * branch.
     */
    private void onHandleResponse(RefundApply refundApply, int state, String explain, JSONObject object) {
        Optional.ofNullable(object)
                .filter(e -> e.optInt("code") == 0)
                .ifPresentOrElse(e -> updateApplyState(refundApply, state, explain, e),
                        () -> {
                            LogUtils.logMessage(object.toString());
                            ToastUtils.show("请求错误：" + object.optString("error"));
                        });
        DialogUtil.dismissAll();
    }

    /**
     * Public so RefuseRefundFragment can send state 30 with a reason; approval sends state 20 with
     * a null reason. It returns quietly when there is no refund info or apply, and otherwise posts
     * id, state and opExplain as the JSON body.
     */
    public void handleRefund(int state, String explain) {
        if (refundInfo == null) return;
        RefundApply refundApply = refundInfo.getApply();
        if (refundApply == null) return;
        Long id = refundApply.getId();

        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("state", state);
        map.put("opExplain", explain);

        String url = "https://hospital.example/order/refund/apply/handle";
        // Stays open until the response handler or the error handler dismisses it.
        DialogUtil.showWaitingDialog(this);
        VolleyRequestManager.getInstance()
                .postJsonWithBody(url, resp -> onHandleResponse(refundApply, state, explain, resp),
                        error -> {
                            DialogUtil.dismissAll();
                            LogUtils.handleVolleyError(error);
                            ToastUtils.show("请求错误,请稍后再试");
                        }, map);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Positive button of the approval dialog: closes it, then sends state 20 with no explanation.
     */
    private void onConfirmRefundDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
        handleRefund(20, null);
    }

    private void onAgreeRefundClick(View view) {
        CustomDialog.Builder dialogBuilder = new CustomDialog.Builder(this);
        dialogBuilder.setTitle("确认退款");
        dialogBuilder.setLayout(R.layout.view_base_dialog);
        dialogBuilder.setMessage("确认退款后，退款金额将返回原账户。");
        dialogBuilder.setPositiveButton("确认", this::onConfirmRefundDialog);
        dialogBuilder.setNegativeButton("取消", (d, id) -> d.dismiss());
        dialogBuilder.create().show();
    }

    /**
     * Reuses a fragment already registered under the tag if there is one, and otherwise creates a
     * new one; show then adds it under that same tag.
     */
    private void onRefuseRefundClick(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(RefuseRefundFragment.REFUSE_REFUND_FRAGMENT_TAG);
        if (!(fragment instanceof RefuseRefundFragment)) fragment = new RefuseRefundFragment();
        RefuseRefundFragment refuseRefundFragment = (RefuseRefundFragment) fragment;
        refuseRefundFragment.show(fragmentManager, RefuseRefundFragment.REFUSE_REFUND_FRAGMENT_TAG);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before bindData writes to them, and refundInfo must be read before
        // bindData uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_application_detail);
        initViews();
        readIntentInfo();
        bindData();
    }
}
