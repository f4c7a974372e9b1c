/*
 * Declares the two sides of a medical-history screen. The presenter has one load method per
 * section, such as base info, lab results, summary, PACS, EMR, advice and CDS, and the view has a
 * matching update method for most of them.
 */
package com.elviro.annetconsultation.fragment.medicalhistory;

import android.content.Context;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;

class MedicalHistoryContract {
    interface Presenter {
        //基础信息
        void loadBaseInfo();

        //检验
        void loadExamineData();

        //摘要
        void loadSummary();

        //PACS
        void loadPacs();

        void loadEMR();

        //临嘱
        void loadAdvice();

        void loadCDSData();

        //获取病人信息
        void loadPatientInfo();

        void attachView(View view);

        void detachView();

        void removeCallBack();

    }

    interface View {

        /**
         * These getters let the presenter read the context, hospital and patient from the view
         * instead of holding them itself.
         */
        Context getContext();

        NewHospitalBean getHospitalBean();

        PatientBean getPatientBean();

        //基础信息
        void updateBaseInfoView(boolean isF);

        //检验
        void updateLisView(boolean isF);

        //摘要
        void updateSummaryView();

        //PACS
        void updatePacsView(boolean isF);

        void updateEmrView(boolean isF);

        void updateAdviceView(boolean isF);

        void finishLoading();
    }
}
