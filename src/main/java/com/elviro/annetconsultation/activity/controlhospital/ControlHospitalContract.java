/*
 * Defines the hospital list exchange: the presenter fetches NewHospitalBean records for a
 * third-party user id, and the view receives either the list or a failure with a code and a
 * message.
 */
package com.elviro.annetconsultation.activity.controlhospital;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class ControlHospitalContract {

    interface Presenter extends BasePresenter<View> {
        /**
         * 获取医院列表数据
         */
        void getAllDataAccount(String thirdUserId);
    }

    interface View extends BaseView {

        /**
         * 获取医院列表数据成功
         */
        void getAllDataAccountSuccess(List<NewHospitalBean> data);

        /**
         * 获取医院列表数据错误
         */
        void getAllDataAccountFail(String code, String msg);

    }
}
