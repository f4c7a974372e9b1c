/*
 * Loads the three levels shown by the new patient list view and pushes results or errors back to
 * the attached view: hospitals for the current user, departments for a hospital, and patients for
 * a department. Each method returns at once when no view is attached. Each asynchronous callback
 * checks the view again, because it may have detached before the response arrives. Success
 * payloads arrive as Object and are passed on only when they are a List; anything else, including
 * null, is reported as an error. Department and patient requests each use a new PdfDownloader per
 * call.
 */
package com.elviro.annetconsultation.activity.patientlistnew;

import com.elviro.annetconsultation.bean.Interface.ResponseCallBack;
import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.request.PdfDownloader;
import com.elviro.annetconsultation.request.UserSession;
import com.elviro.annetconsultation.engine.HospitalEngineImpl;
import com.elviro.annetconsultation.mvp.BasePresenterImpl;
import com.elviro.annetconsultation.util2.LogUtils;

import java.util.List;

public class PatientListNewPresenter extends BasePresenterImpl<PatientListNewView> {

    /** 加载医院列表 */
    public void loadHospitals() {
        // With no view attached no request is started, so nothing runs for a screen that is
        // already gone.
        if (view == null) {
            return;
        }

        HospitalEngineImpl.getInstance().getAllDataAccount(UserSession.getUserId(), new ResponseCallBack() {
            @Override
            public void failCallBack(String errInfo) {
                LogUtils.logMessage("获取医院列表 errInfo：" + errInfo);
                if (view != null) {
                    view.showHospitalsError("数据错误");
                }
            }

            @Override
            public void successCallBack(Object obj) {
                if (view == null) {
                    return;
                }

                // The list's element type is not checked here; it is cast straight to hospitals,
                // while a null or non-list payload becomes the generic data error.
                if (!(obj instanceof List)) {
                    view.showHospitalsError("数据错误");
                    return;
                }

                view.showHospitals((List<NewHospitalBean>)obj);
            }
        });
    }

    /** 加载科室 */
    public void loadDepartments(NewHospitalBean tempHospital, boolean bFocus) {
        if(view==null){
            return;
        }

        PdfDownloader pdfDownloader  = new PdfDownloader();

        pdfDownloader.loadDepartments(bFocus, tempHospital, new ResponseCallBack() {
            @Override
            public void successCallBack(Object obj) {
                if(view==null){
                    return;
                }
                if (obj instanceof List){
                    // Both the success and error paths echo tempHospital back, so the view can
                    // tell which hospital the result belongs to.
                    view.showDepartments((List<PatientDepartmentBean>) obj,tempHospital);
                }else {
                    view.showDepartmentsError("加载科室列表返回类型错误",tempHospital);
                }
            }

            @Override
            public void failCallBack(final String errMsg) {
                if(view!=null) {
                    // The downloader's error message is forwarded unchanged, unlike the fixed
                    // message used for a wrong payload type.
                    view.showDepartmentsError(errMsg, tempHospital);
                }
            }
        });
    }

    public void loadPatients(NewHospitalBean hospital, String departmentCode) {
        if(view==null){
            return;
        }

        PdfDownloader pdfDownloader = new PdfDownloader();
        // The patient type defaults to "1". Department code "GZBR" maps to "2" and "GZBR1" to "4"
        // by exact match, so "gzbr" or a null code stays "1".
        String PatientType = "1";
        if ("GZBR".equals(departmentCode)) {
            PatientType = "2";
        } else if("GZBR1".equals(departmentCode)) {
            PatientType = "4";
        }

        // The org code is read from hospital before any request is made, so a null hospital throws
        // here.
        pdfDownloader.loadPatients(hospital.getOrgCode(), departmentCode, hospital, Boolean.FALSE, PatientType, new ResponseCallBack(){
            @Override
            public void successCallBack(Object obj) {
                if(view==null){
                    return;
                }

                if (obj instanceof List){
                    view.showPatients((List<PatientBean>) obj);
                } else {
                    view.showError("数据错误");
                }
            }

            @Override
            public void failCallBack(final String errMsg) {
                // On failure errMsg is dropped, and the view only gets the onPatientsLoadFailed
                // signal.
                if(view!=null) {
                    view.onPatientsLoadFailed();
                }
            }
        });
    }

    /**
     * Sends the same request with the same type mapping as loadPatients, but results go to
     * showPatientList and failures show errMsg through showError.
     */
    public void loadPatientList(NewHospitalBean hospital, String departmentCode) {
        if(view==null){
            return;
        }

        PdfDownloader pdfDownloader = new PdfDownloader();
        String PatientType = "1";
        if ("GZBR".equals(departmentCode)) {
            PatientType = "2";
        } else if("GZBR1".equals(departmentCode)) {
            PatientType = "4";
        }

        pdfDownloader.loadPatients(hospital.getOrgCode(), departmentCode, hospital, Boolean.FALSE, PatientType, new ResponseCallBack(){
            @Override
            public void successCallBack(Object obj) {
                if(view==null){
                    return;
                }

                if (obj instanceof List){
                    view.showPatientList((List<PatientBean>) obj);
                } else {
                    view.showError("数据错误");
                }
            }

            @Override
            public void failCallBack(final String errMsg) {
                if(view!=null) {
                    view.showError(errMsg);
                }
            }
        });

    }
}
