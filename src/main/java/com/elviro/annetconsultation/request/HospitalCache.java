/*
 * Holds the selected hospital in a static field backed by local storage under the
 * "NewHospitalBean" key, and derives org and focus-patient values from it. Reads go through
 * getCurrentHospital, which loads from storage on first use. Writes go through
 * saveCurrentHospital, which updates the field and storage together. The many get and set names
 * are aliases of those two methods. The string getters turn a missing hospital, patient or field
 * into an empty string, so they never return null.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.bean.NewHospitalBean;
import com.elviro.annetconsultation.bean.PatientBean;
import com.elviro.annetconsultation.utils.JsonUtil;

/**
 * 当前选中的医院（含院内数据账号和焦点患者）。与 data.CachePatientData 存在同一个 "NewHospitalBean" 缓存中，
 * 进程重启后仍可读取；注销或换账号时 {@link #clear()}。
 */
public class HospitalCache {
    private static final String HOSPITAL_BEAN_CACHE_FILE_NAME = "NewHospitalBean";

    /**
     * Null means either not loaded yet or nothing stored; getCurrentHospital treats both the same
     * way.
     */
    private static NewHospitalBean hospital;

    /**
     * 没有缓存时从本地读取；从未保存过时为空。
     */
    public static NewHospitalBean getCurrentHospital() {
        // While the field is null, each call retries the storage read. Once it is non-null,
        // storage is not read again until saveCurrentHospital changes the field.
        if (hospital == null) {
            try {
                hospital = (NewHospitalBean) JsonUtil.getBeanFromSP(HOSPITAL_BEAN_CACHE_FILE_NAME, NewHospitalBean.class);
            } catch (Exception e) {
                // Any read or cast failure counts as no hospital instead of being thrown to the
                // caller.
                hospital = null;
            }
        }
        return hospital;
    }

    public static void saveCurrentHospital(NewHospitalBean bean) {
        // Field and storage change together: null removes the stored entry, and any other bean is
        // written in full.
        hospital = bean;
        if (bean == null) {
            JsonUtil.clearBeanOfSP(HOSPITAL_BEAN_CACHE_FILE_NAME);
        } else {
            JsonUtil.saveBeanToSP(HOSPITAL_BEAN_CACHE_FILE_NAME, bean);
        }
    }

    public static void clearCurrentHospital() {
        saveCurrentHospital(null);
    }

    public static void clear() {
        // clear and clearCurrentHospital both remove the hospital, and with it the focus patient
        // stored inside it.
        saveCurrentHospital(null);
    }

    public static NewHospitalBean getHospital() {
        return getCurrentHospital();
    }

    public static NewHospitalBean getCurrent() {
        return getCurrentHospital();
    }

    public static NewHospitalBean getCachedHospital() {
        return getCurrentHospital();
    }

    public static NewHospitalBean getHospitalBean() {
        return getCurrentHospital();
    }

    public static NewHospitalBean getFocusHospital() {
        return getCurrentHospital();
    }

    public static void setHospital(NewHospitalBean bean) {
        saveCurrentHospital(bean);
    }

    public static void saveHospital(NewHospitalBean bean) {
        saveCurrentHospital(bean);
    }

    public static void saveFocusHospital(NewHospitalBean bean) {
        saveCurrentHospital(bean);
    }

    public static void setFocusHospital(NewHospitalBean bean) {
        saveCurrentHospital(bean);
    }

    // ---- 焦点患者 ----

    /**
     * 当前医院的焦点患者；没有医院或没有选患者时为空。
     */
    public static PatientBean getPatient() {
        NewHospitalBean bean = getCurrentHospital();
        return bean == null ? null : bean.getFocusPatient();
    }

    public static PatientBean getCurrentPatient() {
        return getPatient();
    }

    public static PatientBean getFocusPatient() {
        return getPatient();
    }

    /**
     * 没有医院时不保存。
     */
    public static void setPatient(PatientBean patient) {
        NewHospitalBean bean = getCurrentHospital();
        // With no hospital, the patient is dropped silently and nothing is stored.
        if (bean == null) {
            return;
        }
        // Changes the cached bean in place, so any caller holding that same object sees the new
        // patient. The following save then writes the whole hospital, patient included.
        bean.setFocusPatient(patient);
        saveCurrentHospital(bean);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    public static String getOrgCode() {
        NewHospitalBean bean = getCurrentHospital();
        // nonNull turns a missing field into "". An empty result means either no hospital or no
        // org code.
        return bean == null ? "" : nonNull(bean.getOrgCode());
    }

    public static String getHospitalId() {
        // Returns the org code, the same value as getOrgCode.
        return getOrgCode();
    }

    public static String getHospitalName() {
        NewHospitalBean bean = getCurrentHospital();
        return bean == null ? "" : nonNull(bean.getOrgName());
    }

    public static String getPatientSno() {
        PatientBean patient = getPatient();
        // Goes through getPatient, so an empty result covers no hospital, no focus patient, or a
        // missing field.
        return patient == null ? "" : nonNull(patient.getPatientSno());
    }

    public static String getPatientsNo() {
        return getPatientSno();
    }

    /** 病历号 */
    public static String getPatientId() {
        PatientBean patient = getPatient();
        return patient == null ? "" : nonNull(patient.getPatientNo());
    }

    public static String getPatientName() {
        PatientBean patient = getPatient();
        return patient == null ? "" : nonNull(patient.getPatientName());
    }

    public static String getPatientGender() {
        PatientBean patient = getPatient();
        return patient == null ? "" : nonNull(patient.getGender());
    }

    public static String getPatientAge() {
        PatientBean patient = getPatient();
        return patient == null ? "" : nonNull(patient.getAge());
    }

    public static String getAge() {
        return getPatientAge();
    }

    public static String getPatientBedId() {
        PatientBean patient = getPatient();
        return patient == null ? "" : nonNull(patient.getBedNo());
    }

    public static String getBedNo() {
        return getPatientBedId();
    }

    /** 查房病房：患者床号 */
    public static String getOfficeId() {
        // getOfficeId, getBedNo and getPatientBedId all return the focus patient's bed number.
        return getPatientBedId();
    }
}
