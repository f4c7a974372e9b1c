/*
 * Defines the contract for the patient basic-info screen. The presenter declares no methods of its
 * own, and the view receives the parsed patient record together with the lab test and examination
 * counts.
 */
package com.elviro.annetconsultation.activity.baseinfo;

import com.elviro.annetconsultation.bean.PatientInfoBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

public class BaseInfoContract {
    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {

        /**
         *
         * @param patientBaseInfo 解析回来的病人基本信息
         * @param lisCount 检验信息数量
         * @param pacsCount 检查信息数量
         */
        void getDataSuccess(PatientInfoBean patientBaseInfo, int lisCount, int pacsCount);
    }
}
