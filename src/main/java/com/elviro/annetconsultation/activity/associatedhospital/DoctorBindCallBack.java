/*
 * Receives the password strength result for a doctor that CDS has verified. A failing check asks
 * the user to change the password through the activity's modify-password dialog; a passing check
 * inserts the hospital account through bindHospitalAccount.
 */
package com.elviro.annetconsultation.activity.associatedhospital;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.util2.LogUtils;

class DoctorBindCallBack implements ResponseCallBack {
    final CdsBindCallBack cdsCallBack;
    final DoctorBean doctorBean;

    DoctorBindCallBack(CdsBindCallBack cdsCallBack, DoctorBean doctorBean) {
        this.cdsCallBack = cdsCallBack;
        this.doctorBean = doctorBean;
    }

    private void showBindErrorAndRetry(String errInfo, String account, String password, DoctorBean doctorBean) {
        LogUtils.logMessage(errInfo);
        cdsCallBack.activity.showModifyPasswordDialog(account, password, doctorBean);
    }

    @Override
    public void failCallBack(final String errInfo) {
        AssociatedHospitalActivity activity = cdsCallBack.activity;
        final String account = cdsCallBack.account;
        final String password = cdsCallBack.password;
        // Account and password are the values captured by CdsBindCallBack when bindCds ran. The
        // dialog is posted with runOnUiThread.
        activity.runOnUiThread(() -> showBindErrorAndRetry(errInfo, account, password, doctorBean));
    }

    /**
     * 插入数据到后台
     */
    @Override
    public void successCallBack(Object result) {
        // bindHospitalAccount reads the input fields again instead of using the captured account
        // and password.
        LogUtils.logMessage(result + "");
        // 插入后台
        cdsCallBack.activity.bindHospitalAccount(doctorBean);
    }
}
