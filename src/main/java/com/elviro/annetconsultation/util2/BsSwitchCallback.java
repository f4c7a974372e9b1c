/*
 * Third step of the binding chain. It handles the result of verifying the data token on the CDS
 * connection. For a DoctorBean result it binds the hospital using the doctor's phone number and
 * passes a FinishCallback for the last step. Every failure goes to the original caller's callback,
 * reached through the CdsSwitchCallback and DataAccountCallback this object holds.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.DoctorBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;

class BsSwitchCallback implements ResponseCallBack {
    /**
     * Gives access to the hospital, the data account and the outer callbacks gathered by the
     * earlier steps.
     */
    final CdsSwitchCallback cdsSwitchCallback;

    BsSwitchCallback(CdsSwitchCallback cdsSwitchCallback) {
        this.cdsSwitchCallback = cdsSwitchCallback;
    }

    @Override
    public void failCallBack(String message) {
        cdsSwitchCallback.dataAccountCallback.callback.failCallBack(message);
    }

    @Override
    public void successCallBack(Object bean) {
        if (bean instanceof DoctorBean) {
            DoctorBean doctorBean = (DoctorBean) bean;
            LogUtils.logMessage("App跳转启动，绑定CDS后台成功！");

            // The data account fills both account arguments, and the mobile number comes from the
            // DoctorData held by DataAccountCallback.
            HospitalBindingEngine.getInstance().bindHospitalWithPhone(cdsSwitchCallback.hospitalBean, doctorBean,
                    cdsSwitchCallback.dataAccount, cdsSwitchCallback.dataAccount,
                    cdsSwitchCallback.dataAccountCallback.doctorData.getMobileNo(), new FinishCallback(this));

        } else {
            // Any result that is not a DoctorBean is reported to the caller as a failure.
            cdsSwitchCallback.dataAccountCallback.callback.failCallBack("App跳转，绑定CDS账号失败，返回数据权限账号数据类型错误！");
        }
    }
}
