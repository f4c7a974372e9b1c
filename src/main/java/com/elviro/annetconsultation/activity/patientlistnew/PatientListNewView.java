/*
 * Declares the callbacks PatientListNewPresenter uses to hand hospitals, departments and patients,
 * or their errors, back to the screen. The two department callbacks also receive the hospital the
 * request was made for.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.mvp.BaseView;

import java.util.List;

interface PatientListNewView extends BaseView {

    /** 显示医院列表 */
    void showHospitals(List<NewHospitalBean> hospitals);

    /** 显示获取医院列表的错误消息 */
    void showHospitalsError(String msg);

    /** 显示科室列表 */
    void showDepartments(List<PatientDepartmentBean> departments, NewHospitalBean tempHospital);

    /** 显示获取科室列表的错误消息 */
    void showDepartmentsError(String msg, NewHospitalBean tempHospital);

    /** 显示患者列表 */
    void showPatients(List<PatientBean> patients);

    /**
     * Receives the results of loadPatientList, while showPatients receives those of loadPatients.
     */
    void showPatientList(List<PatientBean> patients);

    /**
     * Used both for wrong payload types and for loadPatientList failure messages.
     */
    void showError(String msg);

    /** 显示患者列表失败 */
    void onPatientsLoadFailed();
}
