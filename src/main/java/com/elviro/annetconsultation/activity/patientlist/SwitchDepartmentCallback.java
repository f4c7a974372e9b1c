/*
 * Second step in loading departments. loadDepartments hands this callback to
 * PdfDownloader.switchConnection, and when the switch succeeds with a String reply it requests the
 * department list for the same hospital. It passes itself to DepartmentListCallback so that the
 * next step can reach the presenter and the hospital. A failed switch only logs, shows a toast
 * asking the user to choose the department again, and closes the progress dialog.
 */
package com.elviro.annetconsultation.activity.patientlist;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.util.DialogUtil;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;

class SwitchDepartmentCallback implements ResponseCallBack {
    final PatientListPresenter presenter;
    final NewHospitalBean hospital;

    SwitchDepartmentCallback(PatientListPresenter presenter, NewHospitalBean hospital) {
        this.presenter = presenter;
        this.hospital = hospital;
    }

    @Override
    public void failCallBack(String errInfo) {
        LogUtils.logMessage("长连接切换失败，请重新选择科室：" + errInfo);
        ToastUtils.show("长连接切换失败，请重新选择科室");
        DialogUtil.dismissAll();
    }

    @Override
    public void successCallBack(Object obj) {
        if (obj instanceof String) {
            LogUtils.logMessage("切换科室长连接：" + obj);
            PdfDownloader downloader = new PdfDownloader();
            DepartmentListCallback callback = new DepartmentListCallback(this);
            downloader.loadDepartmentList(true, hospital, callback);
        }
    }
}
