/*
 * Handles the result of the CDS credential check started by bindCds and records the outcome in the
 * activity's cdsBound flag. A failure shows a message dialog on the UI thread. A DoctorBean
 * success during a bind (not an unbind) starts the password strength check with a
 * DoctorBindCallBack, which reads this object's activity, account and password.
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.CommonUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.hospital.szykyy.R;

class CdsBindCallBack implements ResponseCallBack {
    /**
     * Values captured when bindCds was called, so later stages use the credentials exactly as they
     * were typed at that moment.
     */
    final AssociatedHospitalActivity activity;
    final boolean bindDoctor;
    final Boolean isThirdParty;
    final String password;
    final String account;

    CdsBindCallBack(AssociatedHospitalActivity activity, boolean bindDoctor, Boolean isThirdParty, String password, String account) {
        this.activity = activity;
        this.bindDoctor = bindDoctor;
        this.isThirdParty = isThirdParty;
        this.password = password;
        this.account = account;
    }

    /**
     * Shows the already-bound message when the error text contains a fixed already-bound phrase,
     * and the generic verification failure otherwise.
     */
    private void showCdsBindFailure(String errInfo) {
        DialogUtil.dismissAll();
        LogUtils.logMessage("CDS绑定失败提示" + errInfo);
        // 账户已经绑定过了
        if (errInfo.contains("当前账号已经被绑定")) {
            activity.showMessageDialog(CommonUtil.getStringRes(R.string.annet_dialog_progress),
                    CommonUtil.getStringRes(R.string.data_account_have_bound));
        } else {
            activity.showMessageDialog(CommonUtil.getStringRes(R.string.verify_fail),
                    CommonUtil.getStringRes(R.string.identify_confirm));
        }
    }

    /**
     * 绑定失败的回调
     */
    @Override
    public void failCallBack(String errorInfo) {
        // Clearing cdsBound means onDestroy will not try to unbind. The dialog work is posted with
        // runOnUiThread.
        activity.cdsBound = false;
        activity.runOnUiThread(() -> showCdsBindFailure(errorInfo));
    }

    /**
     * 绑定成功后的方法
     */
    @Override
    public void successCallBack(Object result) {
        // 关闭Dialog
        DialogUtil.dismissAll();
        // result为DoctorBean对象，并且为绑定操作
        if (result instanceof DoctorBean && bindDoctor) {
            activity.cdsBound = true;
            // 绑定信息
            DoctorBean doctorBean = (DoctorBean) result;
            // 是否为第三方认证
            if (isThirdParty) {
                LogUtils.logMessage("第三方认证，不允许绑定");
            } else {
                // 检测密码强度
                HospitalBindingEngine.getInstance().checkPasswordSafety(
                        password, new DoctorBindCallBack(this, doctorBean));
            }
        }
    }
}
