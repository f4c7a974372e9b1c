/*
 * Presenter that runs the order screen's server work through PdfDownloader: opening the add-order
 * screen, stopping one order, saving the combined lists, and loading the current orders. Each
 * method except openAdvice also needs the hospital bean's focus patient; if the bean or patient is
 * missing it logs and returns without a request. Requests name the patient by treat type and by
 * the org code and patient serial number joined with a comma, so org "A01" and serial "123" give
 * "A01,123". Save and load results go back to the view only while view is non-null, and stop
 * results appear only as toasts.
 */
package com.elviro.annetconsultation.activity.confirmadvice;

import android.content.Intent;

import com.elviro.annetconsultation.activity.advice.AdviceActivity;
import com.elviro.annetconsultation.bean.AdviceModelBean;
import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.util2.JsonUtils;
import com.elviro.annetconsultation.util2.LogUtils;
import com.elviro.annetconsultation.util2.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConfirmAdvicePresenter extends BasePresenterImpl<ConfirmAdviceView> {

    public void openAdvice(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "hospitalBean == null");
            return;
        }
        if (view != null) {
            // Casts the view's context, which works only when the view is hosted by
            // ConfirmAdviceActivity.
            ConfirmAdviceActivity context = (ConfirmAdviceActivity) view.getContext();
            Intent intent = new Intent(context, AdviceActivity.class);
            intent.putExtra("hospitalBean", hospitalBean);
            context.startActivity(intent);
        }
    }

    public void stopAdvice(NewHospitalBean hospitalBean, AdviceModelBean adviceModelBean) {
        if (hospitalBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "hospitalBean == null");
            return;
        }
        PatientBean patientBean = hospitalBean.getFocusPatient();
        if (patientBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "focusPatient == null");
            return;
        }
        if (adviceModelBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "adviceModelBean == null");
            return;
        }
        // The result is shown only as a toast, and the view is not told whether the stop
        // succeeded.
        new PdfDownloader().stopOrder(
                patientBean.getTreatType(),
                hospitalBean.getOrgCode() + "," + patientBean.getPatientSno(),
                adviceModelBean.getOrderId(),
                new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object result) {
                        ToastUtils.show("停止医嘱成功！！！");
                    }

                    @Override
                    public void failCallBack(String errMsg) {
                        ToastUtils.show("停止医嘱失败 ---- failCallBack：" + errMsg);
                    }
                }
        );
    }

    public void saveAdvices(List<AdviceModelBean> tempAdvices, List<AdviceModelBean> longAdvices, NewHospitalBean hospitalBean) {
        // Temp orders come first, then long ones; a null list adds nothing.
        List<AdviceModelBean> sumList = new ArrayList<>();
        if (tempAdvices != null) {
            sumList.addAll(tempAdvices);
        }
        if (longAdvices != null) {
            sumList.addAll(longAdvices);
        }
        // Nothing is sent when both lists are empty, for example after every row has been swiped
        // away.
        if (sumList.size() < 1 || hospitalBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "mData == null || mData.size() < 1 || hospitalBean == null");
            return;
        }
        PatientBean patientBean = hospitalBean.getFocusPatient();
        if (patientBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "focusPatient == null");
            return;
        }
        // The combined list is sent as one JSON string.
        new PdfDownloader().saveOrders(
                patientBean.getTreatType(),
                hospitalBean.getOrgCode() + "," + patientBean.getPatientSno(),
                JsonUtils.toJson(sumList),
                new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object result) {
                        if (view != null) {
                            view.onSaveSuccess();
                        }
                    }

                    @Override
                    public void failCallBack(String errMsg) {
                        if (view != null) {
                            view.onSaveError(errMsg);
                        }
                    }
                }
        );
    }

    public void loadOrders(NewHospitalBean hospitalBean) {
        if (hospitalBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "hospitalBean == null");
            return;
        }
        PatientBean patientBean = hospitalBean.getFocusPatient();
        if (patientBean == null) {
            LogUtils.logWithTag(ConfirmAdvicePresenter.class, "focusPatient == null");
            return;
        }
        new PdfDownloader().getOrders(
                patientBean.getTreatType(),
                hospitalBean.getOrgCode() + "," + patientBean.getPatientSno(),
                new ResponseCallBack() {
                    @Override
                    public void successCallBack(Object result) {
                        // A result that is not a List is ignored, and the list's element type is
                        // assumed rather than checked.
                        if (result instanceof List && ConfirmAdvicePresenter.this.view != null) {
                            List<AdviceModelBean> list = (List<AdviceModelBean>) result;
                            ConfirmAdvicePresenter.this.view.showAdvices(list);
                        }
                    }

                    @Override
                    public void failCallBack(String errMsg) {
                        // Load failures are only logged; the screen keeps its current lists.
                        LogUtils.logWithTag(ConfirmAdvicePresenter.class, "getOrders ---- failCallBack：" + errMsg);
                    }
                }
        );
    }
}
