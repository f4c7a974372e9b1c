/*
 * Loads the advice class list for temporary or long-term advice through the CDS JSON data source
 * and reports the outcome to the view. A success result that is not an AdviceClasses object is
 * dropped without any view callback. Both callbacks skip the view if it has detached by the time
 * the reply arrives.
 */
package com.elviro.annetconsultation.activity.selectadviceclass;

import com.elviro.annetconsultation.bean.AdviceClassBean;
import com.elviro.annetconsultation.bean.AdviceClasses;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.util.List;

public class SelectAdviceClassPresenter extends BasePresenterImpl<SelectAdviceClassContract.View> implements SelectAdviceClassContract.Presenter {

    /**
     * Each call builds a new CdsJsonData and sends one request, so nothing is cached between
     * calls.
     */
    public void getAdviceClass(boolean isTempAdvice) {
        CdsJsonData cdsJsonData = new CdsJsonData();
        // "2" = temporary advice, "1" = long-term advice
        cdsJsonData.getOrderClass(isTempAdvice ? "2" : "1", new ResponseCallBack() {

            @Override
            public void successCallBack(Object object) {

                if (object instanceof AdviceClasses) {
                    AdviceClasses adviceClasses = (AdviceClasses) object;
                    List<AdviceClassBean> adviceClassBeans = adviceClasses.getOrderClass();
                    if (mView != null) {
                        mView.getAdviceClassSuccess(adviceClassBeans);
                    }
                }
            }

            @Override
            public void failCallBack(String errInfo) {
                if (mView != null) {
                    mView.getAdviceClassFailed(errInfo);
                }
            }
        });
    }

}
