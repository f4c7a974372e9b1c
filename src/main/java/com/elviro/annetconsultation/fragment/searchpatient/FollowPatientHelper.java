/*
 * Handles the follow / unfollow icon on a patient row. It checks the patient's state, asks for
 * confirmation before an unfollow, sends the binding update on a background task and reports the
 * outcome. onConcernClick is the entry point: a follow goes straight to requestConcern, while an
 * unfollow goes through showCancelDialog and onConfirmCancel first. After the request, the patient
 * bean is updated in place and the optional ConcernCallback gets the bean plus a success flag.
 */
package com.elviro.annetconsultation.fragment.searchpatient;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.engine.CdsOperationEngine;
import com.elviro.annetconsultation.network.WebServiceTask;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;
import com.elviro.annetconsultation.view.CustomDialog;
import com.elviro.hospital.szykyy.R;

public class FollowPatientHelper {
    /**
     * May be null; then the outcome is only shown as a toast.
     */
    private final ConcernCallback callback;

    public FollowPatientHelper(ConcernCallback callback) {
        this.callback = callback;
    }

    /**
     * 显示取消关注对话框
     *
     * @param concern 关注图标ImageView
     * @param patient 病人
     */
    private void showCancelDialog(ImageView concern, PatientBean patient, Context context) {
        // Confirm dismisses the dialog and sends the unfollow request; cancel only dismisses it.
        CustomDialog.Builder customBuilder = new CustomDialog.Builder(context);
        customBuilder.setContentLayout(R.layout.view_base_dialog);
        customBuilder
                .setPositiveButton(CommonUtil.getStringRes(R.string.annet_ok),
                        (dialog, which) -> onConfirmCancel(concern, patient, dialog, which));
        customBuilder
                .setNegativeButton(CommonUtil.getStringRes(R.string.annet_cancel),
                        (dialog, which) -> dialog.dismiss());
        customBuilder.setTitle(CommonUtil.getStringRes(R.string.annet_prompt));
        customBuilder
                .setMessage(CommonUtil.getStringRes(R.string.confirm_cancel_follow));
        customBuilder.create().show();
    }

    /**
     * 请求关注
     *
     * @param concern     关注图标ImageView
     * @param patientBean 病人
     * @param isConcerned 关注或取消关注
     */
    @SuppressLint("StaticFieldLeak")
    private void requestConcern(ImageView concern, PatientBean patientBean,
                                final boolean isConcerned) {
        new WebServiceTask<Object>() {
            @Override
            protected String doInBackground(Object... params) {
                // Without a bean the task returns "", which onPostExecute treats as a failure.
                if (params == null || params.length < 1) {
                    return "";
                }
                PatientBean patientBean = (PatientBean) params[0];
                // The server's answer is the result code; "0" means the update was accepted.
                return CdsOperationEngine.getInstance().updatePatientBinding(patientBean);
            }

            @Override
            protected void onPostExecute(String result) {
                String str = patientBean.getConcerned();
                String status = patientBean.getPatientState();
                // On success the bean's concerned flag is set to match the request: a follow gives
                // "1", an unfollow "0". Any other result keeps the old value and shows the failure
                // toast.
                if ("0".equals(result)) {
                    patientBean.setConcerned(isConcerned ? "1" : "0");
                    ToastUtils.showToast(isConcerned ? CommonUtil
                            .getStringRes(R.string.concerned_patient_success) : CommonUtil
                            .getStringRes(R.string.cancel_patient_success));
                } else {
                    ToastUtils.showToast(CommonUtil.getStringRes(R.string.option_fail));
                }
                if (callback != null) {
                    // Reports success rather than the new state, so listeners read the new state
                    // from the bean itself.
                    callback.onConcernResult(patientBean, "0".equals(result));
                }
            }
        }.executeProxy(patientBean);
    }

    /**
     * 确定取消
     *
     * @param concern     关注图标ImageView
     * @param patientBean 病人
     * @param dialog      dialog
     * @param which       which
     */
    private void onConfirmCancel(ImageView concern, PatientBean patientBean,
                                 DialogInterface dialog, int which) {
        dialog.dismiss();
        requestConcern(concern, patientBean, false);
    }

    /**
     * 点击关注
     *
     * @param concern     关注图标ImageView
     * @param patientBean 病人
     * @param context     context
     */
    public void onConcernClick(ImageView concern, PatientBean patientBean, Context context) {
        final String isAttention = patientBean.getConcerned();
        // With a blank concern status, neither a follow nor an unfollow is offered.
        if (CommonUtil.isBlank(isAttention)) {
            return;
        }
        // Only treat type "2" may be followed; any other patient gets a toast and no request.
        if (!"2".equals(patientBean.getTreatType())) {
            ToastUtils.showToast("只能关注住院病人");
            return;
        }
        // "0" means not yet followed, so the follow is sent at once with no confirmation; any
        // other non-blank value is treated as followed.
        if ("0".equals(isAttention)) {//未关注
            LogUtils.logMessage("点击关注病人");
            requestConcern(concern, patientBean, true);
        } else {//已关注
            LogUtils.logMessage("点击取消关注病人");
            showCancelDialog(concern, patientBean, context);
        }
    }

    /**
     * Receives the updated bean and whether the server accepted the change.
     */
    public interface ConcernCallback {
        void onConcernResult(PatientBean patient, boolean concerned);
    }
}
