/*
 * Screen where a doctor turns remote consultation services on or off and sets a fee for each
 * service. onCreate binds the views, then loadConsultationSettings sends request 10403 keyed by
 * the user ID. On a blank reply the callback shows all three switches off; on success it shows the
 * consult price and turns the open and consult switches on. Switch state is held in consultEnabled
 * and avConsultEnabled alongside the switch images, and each price row opens the fee dialog only
 * while its flag is set. A confirmed fee updates only the matching price text and shows a toast.
 */
package com.elviro.annetconsultation.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elviro.annetconsultation.bean.RequestNetDataBean;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.util.UiUtils;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

/**
 * 医生远程问诊服务管理
 */
public class AccountConsulationOption extends BaseActivity implements View.OnClickListener {

    private ImageView openSwitchView;
    private ImageView consultSwitchView;
    private ImageView avConsultSwitchView;
    private View servicePromptView;
    private View consultPriceLayout;
    private View avConsultPriceLayout;
    private TextView consultPriceText;
    private TextView avConsultPriceText;

    /**
     * Set only after a successful load, together with consultEnabled.
     */
    private boolean dataLoaded;
    /**
     * Decides both the consult switch image and whether the consult price row opens the fee
     * dialog. It stays false until a successful load or a tap sets it.
     */
    private boolean consultEnabled = false;
    /**
     * Same role for the av consult switch and its price row. The load callback never sets it, so
     * only taps turn it on.
     */
    private boolean avConsultEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_consultation_option);
        initViews();
        // Must come after initViews, because the callback writes to switch and text fields that
        // would otherwise still be null.
        loadConsultationSettings();
    }

    private void loadConsultationSettings() {

        String[] requestKeys = new String[]{"userId"};
        // Keys and values are matched by position, so "userId" pairs with the session's user ID.
        String[] requestValues = new String[]{UserSession.getUserId()};

        WebServiceTask<Object> task = new WebServiceTask<Object>() {

            @Override
            protected void onPostExecute(String resultJson) {
                // A blank reply is treated as a network error: a toast shows and all three
                // switches are drawn off, while the two flags keep their current values.
                if (CommonUtil.isBlank(resultJson)) {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.net_error));
                    openSwitchView.setImageResource(R.drawable.annet_setting_off_switch_android);
                    consultSwitchView.setImageResource(R.drawable.annet_setting_off_switch_android);
                    avConsultSwitchView.setImageResource(R.drawable.annet_setting_off_switch_android);
                    return;
                }

                RequestNetDataBean net = JsonUtils.parseRequestBean(resultJson);
                // A null parse result or an unsuccessful response changes nothing, leaving the
                // layout's switch images. The success path never touches the av switch.
                if (net != null && net.checkRequestSucces()) {
                    int consultPrice = JsonUtils.parseTimes(net.getData());
                    consultPriceText.setText(String.format(CommonUtil.getStringRes(R.string.times_money), consultPrice));
                    openSwitchView.setImageResource(R.drawable.annet_setting_on_switch_android);
                    consultSwitchView.setImageResource(R.drawable.annet_setting_on_switch_android);
                    consultEnabled = true;
                    dataLoaded = true;
                }
            }
        };
        // The reply arrives later in onPostExecute, so the screen shows its layout defaults until
        // then.
        task.executeProxy(10403, requestKeys, requestValues);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        initTitleBar();
        titleBar.setBackgroundResource(R.color.common_base_head);
        backButton.setImageResource(R.drawable.annet_nav_back_black);
        rightImage.setVisibility(View.INVISIBLE);
        UiUtils.setTextSafe(titleText, CommonUtil.getStringRes(R.string.consultation_service_config));
        titleText.setTextColor(getResources().getColor(R.color.common_font_black));
        backButton.setOnClickListener(this);

        servicePromptView = findViewById(R.id.sv_consultation_service_prompt);

        openSwitchView = (ImageView) findViewById(R.id.iv_consultation_open_switch);
        consultSwitchView = (ImageView) findViewById(R.id.iv_consultation_consult_switch);
        avConsultSwitchView = (ImageView) findViewById(R.id.iv_consultation_av_consult_switch);
        servicePromptView.setVisibility(View.GONE);
        openSwitchView.setOnClickListener(this);
        consultSwitchView.setOnClickListener(this);
        avConsultSwitchView.setOnClickListener(this);

        consultPriceLayout = findViewById(R.id.rl_account_consultation_consult_price);
        avConsultPriceLayout = findViewById(R.id.rl_account_consultation_av_consult_price);

        consultPriceLayout.setOnClickListener(this);
        avConsultPriceLayout.setOnClickListener(this);

        consultPriceText = (TextView) findViewById(R.id.tv_consultation_consult_price);
        avConsultPriceText = (TextView) findViewById(R.id.tv_consultation_av_consult_price);
    }

    private void resetConsultationState() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_basehead_back:
                finish();
                break;
            case R.id.iv_consultation_open_switch: {
                // Only clears consultEnabled, and only when it is set. No switch image changes,
                // and the toast shows on every tap. After a successful load, one tap makes the
                // consult price row show the please-open toast instead of the dialog.
                if (consultEnabled) {
                    consultEnabled = false;
                    resetConsultationState();
                }
                ToastUtils.showToast(CommonUtil.getStringRes(R.string.consultation_info_switch));
                break;
            }
            case R.id.iv_consultation_consult_switch: {
                // The flag and the image flip together, so the drawn state matches what the price
                // row checks.
                if (consultEnabled) {
                    consultEnabled = false;
                    consultSwitchView.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    consultEnabled = true;
                    consultSwitchView.setImageResource(R.drawable.annet_setting_on_switch_android);
                }
                break;
            }
            case R.id.iv_consultation_av_consult_switch: {
                if (avConsultEnabled) {
                    avConsultEnabled = false;
                    avConsultSwitchView.setImageResource(R.drawable.annet_setting_off_switch_android);
                } else {
                    avConsultEnabled = true;
                    avConsultSwitchView.setImageResource(R.drawable.annet_setting_on_switch_android);
                }
                break;
            }

            case R.id.rl_account_consultation_consult_price: {
                // The fee dialog opens only while the matching service is on; otherwise a toast
                // asks the user to turn it on.
                if (consultEnabled) {
                    showPriceDialog(CommonUtil.getStringRes(R.string.ask_consultation));
                } else {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.please_open_consultation));
                }
                break;
            }
            case R.id.rl_account_consultation_av_consult_price: {
                if (avConsultEnabled) {
                    showPriceDialog(CommonUtil.getStringRes(R.string.order_av_consultation));
                } else {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.please_open_consultation));
                }
                break;
            }
        }
    }

    /**
     * title is never displayed, since the dialog title is always service_fee. It only selects
     * which price text the positive button updates.
     */
    private void showPriceDialog(final String title) {
        final CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setContentView(R.layout.view_edittext_dialog);
        builder.setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        String price = builder.getInputText();
                        // Blank input leaves the dialog open and shows a toast. Any non-blank text
                        // is accepted as typed, with no numeric check.
                        if (!CommonUtil.isBlank(price)) {
                            arg0.dismiss();
                            // The service is identified by comparing title with the same string
                            // resources the callers passed. A title matching neither only produces
                            // the toast.
                            if (CommonUtil.getStringRes(R.string.ask_consultation).equals(title)) {
                                consultPriceText.setTextColor(getResources().getColor(R.color.consulation_price));
                                UiUtils.setTextSafe(consultPriceText, String.format(CommonUtil.getStringRes(R.string.times_money), price));
                            } else if (CommonUtil.getStringRes(R.string.order_av_consultation).equals(title)) {
                                avConsultPriceText.setTextColor(getResources().getColor(R.color.consulation_price));
                                UiUtils.setTextSafe(avConsultPriceText, String.format(CommonUtil.getStringRes(R.string.times_money), price));
                            }
                            // The toast appends the raw input to the prefix string.
                            ToastUtils.showToast(CommonUtil.getStringRes(R.string.set_service_fee_as) + price);
                        } else {
                            ToastUtils.showToast(CommonUtil.getStringRes(R.string.service_fee_not_empty));
                        }
                    }
                });
        builder.setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setTitle(CommonUtil.getStringRes(R.string.service_fee));
        CustomDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
