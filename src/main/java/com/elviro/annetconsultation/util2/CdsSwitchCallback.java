/*
 * Second step of the binding chain. It holds the data account, the CDS address and the hospital
 * chosen by DataAccountCallback. Once the switch to the CDS connection succeeds, it asks for the
 * data token to be verified and passes a BsSwitchCallback wrapping itself for the next step.
 * Failures go straight to the caller's callback.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.engine.HospitalBindingEngine;

class CdsSwitchCallback implements ResponseCallBack {
    final DataAccountCallback dataAccountCallback;
    final String dataAccount;
    /**
     * Read from the hospital's organisation config by DataAccountCallback, together with cdsPort.
     */
    final String cdsIp;
    final int cdsPort;
    final NewHospitalBean hospitalBean;

    CdsSwitchCallback(DataAccountCallback dataAccountCallback, String dataAccount, String cdsIp, int cdsPort, NewHospitalBean selectHospitalBean) {
        this.dataAccountCallback = dataAccountCallback;
        this.dataAccount = dataAccount;
        this.cdsIp = cdsIp;
        this.cdsPort = cdsPort;
        this.hospitalBean = selectHospitalBean;
    }

    @Override
    public void failCallBack(String message) {
        dataAccountCallback.callback.failCallBack(message);
    }

    @Override
    public void successCallBack(Object bean) {
        // The result bean is not used; reaching success is enough to go on to verification.
        LogUtils.logMessage("App跳转启动，长连接切换成功！");
        // The data account fills both of the first two arguments, followed by the CDS address and
        // three fixed flags.
        HospitalBindingEngine.getInstance().verifyDataToken(
                dataAccount, dataAccount,
                cdsIp, cdsPort,
                true, false, false,
                new BsSwitchCallback(this));
    }
}
