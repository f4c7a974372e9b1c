/*
 * Each getter returns its cached string and, when that string is empty, reads it again from a text
 * file through resetPatientData and readPatientDataFromLocal. The reload flags are stored for
 * callers to set and query; no getter here consults them. cleanData empties every string, deletes
 * the data path and clears the flags, so later getters see empty strings until new files are
 * written.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.StringUtil;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Keeps one consultation patient's data in static strings. Each is loaded lazily from a text file
 * under CONSULTATION_PATIENTDATA_PATH and kept until cleanData.
 */
public class PatientConsultationData {
    private static String patientLis = "";
    private static String patientExamineList = "";
    private static String patientEMR = "";
    private static String patientEMRList = "";
    private static String patientDoctoradvice = "";
    private static String patientInfo = "";
    private static String patientPacsReport = "";
    private static String patientBaseInfo = "";
    /**
     * Plain switches for callers; only cleanData and the setters change them.
     */
    private static boolean reloadEmr = false;
    private static boolean reloadEmrList = false;
    private static boolean reloadPacs = false;
    private static boolean reloadAdvice = false;
    private static boolean reloadExamine = false;

    public static boolean isReloadPacs() {
        return reloadPacs;
    }

    public static void setReloadPacs(boolean reloadPacs) {
        PatientConsultationData.reloadPacs = reloadPacs;
    }

    public static boolean isReloadAdvice() {
        return reloadAdvice;
    }

    public static void setReloadAdvice(boolean reloadAdvice) {
        PatientConsultationData.reloadAdvice = reloadAdvice;
    }

    public static boolean isReloadExamine() {
        return reloadExamine;
    }

    public static void setReloadExamine(boolean reloadExamine) {
        PatientConsultationData.reloadExamine = reloadExamine;
    }

    public static boolean isReloadEmrList() {
        return reloadEmrList;
    }

    public static void setReloadEmrList(boolean reloadEmrList) {
        PatientConsultationData.reloadEmrList = reloadEmrList;
    }

    public static boolean isReloadEmr() {
        return reloadEmr;
    }

    public static void setReloadEmr(boolean reloadEmr) {
        PatientConsultationData.reloadEmr = reloadEmr;
    }

    public static String getPatientBaseInfo() {
        // Base info is tested with StringUtil while the other getters compare against null and ""
        // directly.
        if (StringUtil.StringisEmpty(patientBaseInfo)) {
            resetPatientData("BASEINFO");
        }
        return patientBaseInfo;
    }

    public static String getPatientLis() {
        // A missing or empty file leaves the field "", so every later call retries the file read
        // instead of caching the empty result.
        if (null == patientLis || "".equals(patientLis)) {
            resetPatientData("LIS");
        }
        return patientLis;
    }

    public static String getPatientExamineList() {
        if (null == patientExamineList || "".equals(patientExamineList)) {
            resetPatientData("EXAMINELIST");
        }
        return patientExamineList;
    }
    public static String getPatientEMR() {
        if (null == patientEMR || "".equals(patientEMR)) {
            resetPatientData("EMR");
        }
        return patientEMR;
    }

    public static String getPatientDoctoradvice() {
        if (null == patientDoctoradvice || "".equals(patientDoctoradvice)) {
            resetPatientData("DOCTORADVICE");
        }
        return patientDoctoradvice;
    }

    public static String getPatientInfo() {
        if (null == patientInfo || "".equals(patientInfo)) {
            resetPatientData("PATIENTINFO");
        }
        return patientInfo;
    }

    public static String getPatientPacsReport() {
        if (null == patientPacsReport || "".equals(patientPacsReport)) {
            resetPatientData("PACSREPORT");
        }
        return patientPacsReport;
    }

    public static String getPatientEMRList() {
        if (null == patientEMRList || "".equals(patientEMRList)) {
            resetPatientData("EMRLIST");
        }
        return patientEMRList;
    }

    public static void cleanData() {
        patientBaseInfo = "";
        patientLis = "";
        patientExamineList = "";
        patientEMR = "";
        patientEMRList = "";
        patientDoctoradvice = "";
        patientInfo = "";
        patientPacsReport = "";
        try {
            // Any deletion failure is only printed; the in-memory fields have already been cleared
            // above.
            FileTools.deleteFile(FileAccessor.CONSULTATION_PATIENTDATA_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        reloadEmr = false;
        reloadEmrList = false;
        reloadPacs = false;
        reloadAdvice = false;
        reloadExamine = false;
    }

    /**
     * Maps a key to its field; a key that matches no branch still reads the file but discards the
     * result.
     */
    private static void resetPatientData(String file) {
        String readPatientDataFromLocal = readPatientDataFromLocal(file);
        if (file.equals("LIS")){
            patientLis = readPatientDataFromLocal;
        } else if (file.equals("EMR")){
            patientEMR = readPatientDataFromLocal;
        } else if (file.equals("DOCTORADVICE")){
            patientDoctoradvice = readPatientDataFromLocal;
        } else if (file.equals("PATIENTINFO")){
            patientInfo = readPatientDataFromLocal;
        } else if (file.equals("BASEINFO")){
            patientBaseInfo = readPatientDataFromLocal;
        } else if (file.equals("PACSREPORT")){
            patientPacsReport = readPatientDataFromLocal;
        }else if(file.equals("EMRLIST")){
            patientEMRList = readPatientDataFromLocal;
        }else if(file.equals("EXAMINELIST")){
            patientExamineList = readPatientDataFromLocal;
        }
    }
    /**
     * Builds the path as CONSULTATION_PATIENTDATA_PATH + name + ".txt", e.g. "LIS" reads LIS.txt
     * under that path, and reads it in chunks of up to 102400 chars until read returns -1.
     * FileReader decodes with the platform default charset.
     */
    public static String readPatientDataFromLocal(String fileName) {
        StringBuffer sb = new StringBuffer();
        FileReader reader = null;
        try {
            reader = new FileReader(new File(FileAccessor.CONSULTATION_PATIENTDATA_PATH + fileName+".txt"));
            char[] buf = new char[100 * 1024];
            int num;
            while ((num = reader.read(buf)) != -1) {
                String str = new String(buf, 0, num);
                sb.append(str);
            }

        } catch (Exception e) {
            // Any failure, including one after some chunks were appended, yields "" and drops the
            // partial text; the finally block still closes the reader.
            return "";
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
