package com.elviro.annetconsultation.activity.prescriptiondetails;

import com.elviro.annetconsultation.mvp.BasePresenterImpl;

/**
 * 处方详情界面处理
 *
 */
public class PrescriptionDetailsPresenter extends BasePresenterImpl<PrescriptionDetailsContract.View> implements PrescriptionDetailsContract.Presenter {
}
