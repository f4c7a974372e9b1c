/*
 * The presenter uses these callbacks to deliver the loaded center list or an error message to the
 * screen.
 */
package com.elviro.annetconsultation.activity.consultationcenterlist;

import com.elviro.annetconsultation.bean.ConsultationCenterBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface ConsultationCenterView extends BaseView {
    void showConsultationCenters(List<ConsultationCenterBean> centers);

    void showError(String errorMsg);
}
