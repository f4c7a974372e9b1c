/*
 * Asks the HospitalEngine singleton for the hospital list and turns its success or failure
 * callback into the matching view call.
 */
package com.elviro.annetconsultation.activity.controlhospital;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.engine.HospitalEngine;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.LogUtil;

import java.util.List;

public class ControlHospitalPresenter extends BasePresenterImpl<ControlHospitalContract.View> implements ControlHospitalContract.Presenter {
    @Override
    public void getAllDataAccount(String thirdUserId) {

        // The callback runs whenever the engine answers, so each branch checks mView again before
        // calling the view.
        ResponseCallBack responseCallBack = new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                List<NewHospitalBean> list = (List<NewHospitalBean>) object;

                // A null or empty list counts as a failure, so the success method only receives a
                // list with at least one hospital.
                if (list == null || list.size() < 1) {
                    if (null != mView) {
                        // Failures always carry an empty code, with either this fixed text or the
                        // engine's error info as the message.
                        mView.getAllDataAccountFail("", "list == null || list.size() < 1");
                    }
                } else {
                    if (null != mView) {
                        mView.getAllDataAccountSuccess(list);
                    }
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                LogUtil.info(ControlHospitalPresenter.class, errInfo);
                if (null != mView) {
                    mView.getAllDataAccountFail("", errInfo);
                }
            }
        };
        HospitalEngine.getInstance().getAllDataAccount(thirdUserId, responseCallBack);
    }
}
