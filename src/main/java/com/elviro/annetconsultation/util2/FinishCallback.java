/*
 * Last step of the binding chain, reached when the hospital bind with the phone number completes.
 * On success it tells the original caller, saves the hospital's org code, posts a
 * BindHospitalEvent for that hospital, and finishes every activity in ActivityStack. On failure it
 * passes the message on to the caller.
 */
package com.elviro.annetconsultation.util2;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.engine.event.BindHospitalEvent;
import com.elviro.annetconsultation.request.ConsultationBinder;

import org.greenrobot.eventbus.EventBus;

class FinishCallback implements ResponseCallBack {
    final BsSwitchCallback bsSwitchCallback;

    FinishCallback(BsSwitchCallback bsSwitchCallback) {
        this.bsSwitchCallback = bsSwitchCallback;
    }

    @Override
    public void failCallBack(String message) {
        bsSwitchCallback.cdsSwitchCallback.dataAccountCallback.callback.failCallBack(message);
    }

    @Override
    public void successCallBack(Object bean) {
        LogUtils.logMessage("App跳转启动，绑定BS后台成功！");
        // The caller is told about success before the org code is saved and the activities are
        // closed.
        bsSwitchCallback.cdsSwitchCallback.dataAccountCallback.callback.successCallBack("绑定CDS和BS后台成功！");

        ConsultationBinder.saveOrgCode(bsSwitchCallback.cdsSwitchCallback.hospitalBean.getOrgCode());
        EventBus.getDefault().post(new BindHospitalEvent(bsSwitchCallback.cdsSwitchCallback.hospitalBean));

        ActivityStack.getInstance().finishAll();

    }
}
