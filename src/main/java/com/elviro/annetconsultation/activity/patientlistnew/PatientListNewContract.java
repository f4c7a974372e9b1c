/*
 * Defines the MVP contract for the newer patient list screen, where the presenter loads hospitals,
 * a hospital's departments, and a department's patients and out-patients. Each load reports back
 * through its own paired success or failure callback on the view. A hospital bean drives the
 * department load, and a hospital plus department code drive both patient loads.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.mvp.BasePresenter;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

/**
 * 患者列表界面契约
 */
public class PatientListNewContract {
    interface View extends BaseView {
        /**
         * Returns the hospital that the departments were loaded for, so the view can match the
         * result to the hospital it requested.
         */
        void loadingDepartmentSuccess(List<PatientDepartmentBean> departmentBeans, NewHospitalBean hospitalBean);

        /**
         * The hospital is passed back on failure too, so the view knows which request failed.
         */
        void loadingDepartmentFail(String errInfo, NewHospitalBean hospitalBean);

        void loadingPatientSuccess(List<PatientBean> patientBeans);

        void loadingPatientFail(String err);

        void loadingOutPatientSuccess(List<PatientBean> patientBeans);

        /**
         * Unlike the other failure callbacks, this one carries no error text.
         */
        void loadingOutPatientFail();

        void loadingHospitalSuccess(List<NewHospitalBean> hospitalBeans);

        void loadingHospitalFail(String err);
    }

    interface Presenter extends BasePresenter<PatientListNewContract.View> {
        /**
         * 加载科室列表
         *
         * @param hospitalBean 医院
         * @param isHospital   是否是看医院列表使用
         */
        void loadingDepartment(NewHospitalBean hospitalBean, boolean isHospital);

        void loadingPatient(NewHospitalBean hospitalBean, String deptCode);

        void loadingOutPatient(NewHospitalBean hospitalBeans, String deptCode);

        void loadingHospital();
    }
}
