/*
 * Loads consult entries synchronously from the bundled consult.json text, parses them into
 * ConsultBean objects and hands the list to the attached view.
 */
package com.elviro.annetconsultation.activity.consultlist;

import com.elviro.annetconsultation.bean.ConsultBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;
import com.elviro.annetconsultation.utils.StringUtil;

import java.util.List;

public class ConsultListPresenter extends BasePresenterImpl<ConsultListContract.View> implements ConsultListContract.Presenter {

    public void getConsultList() {
        // Any exception from reading or parsing is caught, logged and sent to the view as its
        // message, which may be null.
        try {
            String consultStr = StringUtil.getAssertStr("consult.json");
            List<ConsultBean> consultBeans = JsonUtil.jsonStr2Beans(consultStr, ConsultBean.class);
            // The view may be detached, so both outcomes are dropped silently when mView is null.
            if (mView != null) {
                mView.getConsultListSuccess(consultBeans);
            }
        } catch (Exception e) {
            LogUtil.info(e);
            if (mView != null) {
                mView.getConsultListFailed(e.getMessage());
            }
        }
    }
}
