/*
 * Loads advice types through CdsJsonData and hands them to the attached view. getAdviceType
 * chooses the order-type code from isTemp. The asynchronous callback then passes either the list
 * to getAdviceTypeSuccess or the error text to getAdviceTypeFailed.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.bean.AdviceTypes;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.data.CdsJsonData;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;

import java.util.List;

public class SelectAdviceTypePresenter extends BasePresenterImpl<SelectAdviceTypeContract.View> implements SelectAdviceTypeContract.Presenter {

    public void getAdviceType(boolean isTemp) {
        CdsJsonData cdsJsonData = new CdsJsonData();
        // isTemp true sends "2" and false sends "1".
        cdsJsonData.getOrderType(isTemp ? "2" : "1", new ResponseCallBack() {
            @Override
            public void successCallBack(Object object) {
                // A success result that is not an AdviceTypes object is dropped, so the view gets
                // neither callback.
                if (!(object instanceof AdviceTypes)) {
                    return;
                }
                AdviceTypes adviceTypesBean = (AdviceTypes) object;
                List<AdviceTypeBean> adviceTypeBeans = adviceTypesBean.getOrderType();
                // The view may be gone by the time the reply arrives, so each callback checks
                // mView first.
                if (mView != null) {
                    mView.getAdviceTypeSuccess(adviceTypeBeans);
                }

            }

            @Override
            public void failCallBack(String msg) {
                if (mView != null) {
                    mView.getAdviceTypeFailed(msg);
                }
            }
        });
    }
}
