/*
 * Loads all hospital accounts for the current user and reports them to the attached view.
 * attachActivity triggers loadHospitals, and the engine's callback hands the list to showHospitals
 * when it has at least one entry, otherwise a failure message to showError. Each callback checks
 * view for null, so a response that arrives with no view attached is dropped.
 */
package com.elviro.annetconsultation.activity.hospitallist;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.request.UserSession;

import java.util.List;

public class HospitalListPresenter extends BasePresenterImpl<HospitalListView> {

    private void loadHospitals() {
        ResponseCallBack callback = new ResponseCallBack() {
            @Override
            public void failCallBack(String errorMessage) {
                if (view != null) {
                    view.showError(errorMessage);
                }
            }

            @Override
            public void successCallBack(Object result) {
                // The result is cast unchecked to a hospital list; a null or empty list is
                // reported as a failure, not shown as an empty list.
                List<NewHospitalBean> response = (List<NewHospitalBean>) result;
                if (response != null && response.size() >= 1) {
                    if (view != null) {
                        view.showHospitals(response);
                    }
                } else {
                    if (view != null) {
                        view.showError("数据获取失败");
                    }
                }
            }
        };
        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), callback);
    }

    public void attachActivity(HospitalListActivity activity) {
        activity.getIntent();
        loadHospitals();
    }
}
