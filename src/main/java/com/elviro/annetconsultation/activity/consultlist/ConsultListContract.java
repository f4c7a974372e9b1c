/*
 * Defines the callbacks a consult list presenter reports to: one takes the parsed ConsultBean list
 * on success, one takes an error message on failure.
 */
package com.elviro.annetconsultation.activity.consultlist;

import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class ConsultListContract {

    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView {

        void getConsultListSuccess(List<ConsultBean> datas);

        void getConsultListFailed(String s);

    }

}
