/*
 * Keeps the selected NewHospitalBean, which carries the focus patient, and an overview department
 * in static fields backed by JsonUtil SharedPreferences entries. Each getter loads its value from
 * storage on first use. Each setter writes both the field and storage. All patient accessors go
 * through getNewHospitalBean, and CacheUser reads the hospital configuration through it too.
 * clearData resets only the hospital bean, leaving the overview department in memory and in
 * storage.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.bean.PatientDepartmentBean;
import com.elviro.annetconsultation.utils.JsonUtil;
import com.elviro.annetconsultation.utils.LogUtil;

public class CachePatientData {
    /**
     * Storage keys handed to JsonUtil; the getter and setter of each bean must use the same key to
     * find each other's data.
     */
    private static final String HOSPITAL_BEAN_CACHE_FILE_NAME = "NewHospitalBean";
    private static final String OVERVIEW_DEPARTMENT_CACHE_FILE_NAME = "show_patient_department";

    /**
     * Null means not loaded yet or nothing stored, so every getter call retries the load until a
     * bean is found.
     */
    private static NewHospitalBean newHospitalBean;
    private static PatientDepartmentBean overviewDepartment;

    /**
     * 获取焦点病患
     *
     * @return 病患可能为空, 使用前检查
     */
    public static PatientBean getPatientBean() {
        // Null both when no hospital bean exists and when the bean has no focus patient.
        NewHospitalBean newHospitalBean = getNewHospitalBean();
        if (newHospitalBean == null) return null;

        return newHospitalBean.getFocusPatient();
    }

    public static void setPatientBean(PatientBean patientBean) {
        NewHospitalBean newHospitalBean = getNewHospitalBean();
        // Without a hospital bean the patient is dropped, neither kept in memory nor stored.
        if (newHospitalBean == null) return;

        newHospitalBean.setFocusPatient(patientBean);
        //当前病患发生变化更新缓存
        JsonUtil.saveBeanToSP(HOSPITAL_BEAN_CACHE_FILE_NAME, newHospitalBean);
    }

    public static NewHospitalBean getNewHospitalBean() {
        if (newHospitalBean == null) {
            try {
                // On an exception the field stays null and only the message is logged, so the next
                // call tries the load again.
                newHospitalBean = (NewHospitalBean) JsonUtil.getBeanFromSP(HOSPITAL_BEAN_CACHE_FILE_NAME, NewHospitalBean.class);
            } catch (Exception ex) {
                LogUtil.info("getSelectedHospital ---- " + ex.getMessage());
            }
        }
        return newHospitalBean;
    }

    public static void setNewHospitalBean(NewHospitalBean newHospitalBean) {
        CachePatientData.newHospitalBean = newHospitalBean;
        JsonUtil.saveBeanToSP(HOSPITAL_BEAN_CACHE_FILE_NAME, newHospitalBean);
    }

    public static void clearData() {
        // The overview department and its stored entry are left as they are.
        newHospitalBean = null;
        JsonUtil.clearBeanOfSP(HOSPITAL_BEAN_CACHE_FILE_NAME);
    }

    /**
     * These patient getters share one shape: an empty string when no hospital bean can be loaded,
     * otherwise the field read straight from the focus patient.
     */
    public static String getPatientSno() {
        NewHospitalBean selectedHospital = getNewHospitalBean();
        if (selectedHospital != null) {
            return selectedHospital.getFocusPatient().getPatientSno();
        }
        return "";
    }

    /**
     * Same lookup as CacheUser.getOrgCode; the value comes from the bean as stored.
     */
    public static String getOrgCode() {
        NewHospitalBean selectedHospital = getNewHospitalBean();
        if (selectedHospital != null) {
            return selectedHospital.getOrgCode();
        }
        return "";
    }

    public static String getPatientName() {
        NewHospitalBean selectedHospital = getNewHospitalBean();
        if (selectedHospital != null) {
            return selectedHospital.getFocusPatient().getPatientName();
        }
        return "";
    }

    public static String getPatientAge() {
        NewHospitalBean selectedHospital = getNewHospitalBean();
        if (selectedHospital != null) {
            return selectedHospital.getFocusPatient().getAge();
        }
        return "";
    }

    public static String getPatientBedNo() {
        NewHospitalBean selectedHospital = getNewHospitalBean();
        if (selectedHospital != null) {
            return selectedHospital.getFocusPatient().getBedNo();
        }
        return "";
    }

    public static String getPatientGender() {
        NewHospitalBean selectedHospital = getNewHospitalBean();
        if (selectedHospital != null) {
            return selectedHospital.getFocusPatient().getGender();
        }
        return "";
    }

    public static void setOverviewDepartment(PatientDepartmentBean overviewDepartment) {
        CachePatientData.overviewDepartment = overviewDepartment;
        // Stored under its own key, independent of the hospital bean.
        JsonUtil.saveBeanToSP(OVERVIEW_DEPARTMENT_CACHE_FILE_NAME, overviewDepartment);
    }

    public static PatientDepartmentBean getOverviewDepartment() {
        // Same lazy load as getNewHospitalBean: on failure it logs the message, stays null and
        // retries on the next call.
        if (overviewDepartment == null) {
            try {
                overviewDepartment = (PatientDepartmentBean) JsonUtil.getBeanFromSP(OVERVIEW_DEPARTMENT_CACHE_FILE_NAME, PatientDepartmentBean.class);
            } catch (Exception ex) {
                LogUtil.info("getOverviewDepartment ---- " + ex.getMessage());
            }
        }
        return overviewDepartment;
    }
}
