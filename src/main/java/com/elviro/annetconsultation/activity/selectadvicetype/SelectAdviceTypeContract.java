/*
 * Pairs the advice-type screen's view with its presenter: the view receives either the loaded list
 * of advice types or a failure message.
 */
package com.elviro.annetconsultation.activity.selectadvicetype;

import com.elviro.annetconsultation.bean.AdviceTypeBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

public class SelectAdviceTypeContract {
    interface View extends BaseView {
        void getAdviceTypeSuccess(List<AdviceTypeBean> adviceTypeBeans);

        void getAdviceTypeFailed(String msg);
    }

    interface Presenter extends BasePresenter<View> {

    }
}
