/*
 * Callbacks through which the presenter passes loaded orders and save outcomes back to the order
 * screen, implemented by ConfirmAdviceActivity.
 */
package com.elviro.annetconsultation.activity.confirmadvice;

import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface ConfirmAdviceView extends BaseView {
    void showAdvices(List<AdviceModelBean> adviceModelBeanList);

    void onSaveSuccess();

    void onSaveError(String errorMsg);
}
