/*
 * Defines how a presenter hands consultation query results to a list screen. It covers two
 * queries, one for consultations on the user's own patients and one for transferred consultations,
 * each with its own success and failure callback, plus two switches for unread indicators. The
 * presenter interface declares nothing beyond BasePresenter.
 */
package com.elviro.annetconsultation.activity.patientconsultationlist;

import com.elviro.annetconsultation.bean.Consultation;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

/**
 * MVP 合同方法
 */
public class PatientConsultationListContract {
    /**
     * Each query reports through its own pair of methods, so the view can fill and clear the two
     * lists, and their unread tips, independently of each other.
     */
    interface View extends BaseView {
        /**
         * 查询我经手的病人申请会诊单结果
         * @param consultationList
         * @param consultationNoPageData
         */
        void getConsultationSuccess(List<Consultation> consultationList, boolean consultationNoPageData);

        /**
         * 查询我经手的病人申请会诊会诊单失败
         * @param msg
         */
        void getConsultationFail(String msg);

        /**
         * 查询转往会诊单结果
         * @param transConsultationList
         * @param transConsultationNoPageData
         */
        void getTransSuccess(List<Consultation> transConsultationList, boolean transConsultationNoPageData);

        /**
         * 查询转往会诊单失败
         * @param msg
         */
        void getTransFail(String msg);
        
        /** 
         * 显示 会诊 未读
         */ 
        void showConsultationUnReadTip(boolean show);

        /**
         * 显示 转会诊 未读
         */
        void showTransUnReadTip(boolean show);
    }
    /**
     * Declares no methods, so the queries are started through whatever the implementing presenter
     * exposes.
     */
    interface Presenter extends BasePresenter<View> {

    }
}
