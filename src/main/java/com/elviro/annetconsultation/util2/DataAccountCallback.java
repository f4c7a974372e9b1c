/*
 * First step of the binding chain, run when the organisation info for the doctor's org code
 * arrives. For a NewHospitalBean result it writes the doctor's data account and a token derived
 * from it into the hospital's user data account. It then reads the CDS address from the
 * organisation config and starts the CDS connection, passing a CdsSwitchCallback for the next
 * step. The DoctorData and the caller's callback stored here are what all later steps report back
 * to.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.DoctorData;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.request.PdfDownloader;

class DataAccountCallback implements ResponseCallBack {
    final DoctorData doctorData;
    /**
     * The callback given to checkBinding. The chain's final success, or any of its failures, ends
     * up here.
     */
    final ResponseCallBack callback;

    DataAccountCallback(DoctorData doctorData, ResponseCallBack callback) {
        this.doctorData = doctorData;
        this.callback = callback;
    }

    @Override
    public void failCallBack(String message) {
        LogUtils.logMessage(message);
        callback.failCallBack(message);
    }

    @Override
    public void successCallBack(Object bean) {
        if (bean instanceof NewHospitalBean) {
            NewHospitalBean selectHospitalBean = (NewHospitalBean) bean;

            String dataAccount = doctorData.getDataAccount();
            // The token is the MD5 hex of the account, then ";", then the MD5 hex of the account,
            // then ";". For account "a" that is md5Hex("a;" + md5Hex("a") + ";").
            String dataToken = CommonUtil.md5Hex(dataAccount + ";" + CommonUtil.md5Hex(dataAccount) + ";");

            // Changes the received hospital object in place. This same object is later used for
            // both the CDS connection and the BS binding.
            selectHospitalBean.getUserDataAccount().setDataAccount(dataAccount);
            selectHospitalBean.getUserDataAccount().setDataToken(dataToken);

            NewHospitalBean.OrganizationConfigBean barConfig = selectHospitalBean.getOrganizationConfig();
            String cdsIp = barConfig.getCdsIp();
            int cdsPort = barConfig.getCdsPort();

            PdfDownloader.connectCds(selectHospitalBean, new CdsSwitchCallback(this, dataAccount, cdsIp, cdsPort, selectHospitalBean));

        } else {
            // Any result that is not a hospital object stops the chain and reports a failure.
            callback.failCallBack("App跳转启动医院对象类型出错！");
        }
    }
}
