/*
 * Caches one patient's data strings, each read lazily from a text file whose name starts with the
 * current patient serial number from CachePatientData. Every getter first calls
 * checkNeedReloadData, which empties all fields when the current serial number differs from the
 * one used by the last file read. The getter then reloads its own field if empty, and that read
 * records the new serial number. cleanData empties the fields and deletes the data path.
 */
package com.elviro.annetconsultation.data;

import android.text.TextUtils;

import com.elviro.annetconsultation.tools.FileTools;
import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.LogUtil;

import java.io.File;
import java.io.FileReader;
import java.util.Objects;

public class PatientData {
    private static String patientLis = "";
    /**
     * Set only by readPatientDataFromLocal and starts as null; cleanData leaves it unchanged.
     */
    private static String patientSno;
    private static String patientExamineList = "";
    private static String patientEMR = "";
    private static String patientEMRList = "";
    private static String patientDoctoradvice = "";
    private static String patientInfo = "";
    private static String patientPacsReport = "";
    private static String patientBaseInfo = "";

    private static void checkNeedReloadData(){
        // Objects.equals treats two nulls as equal, e.g. last read for "A", now "B": all eight
        // fields are emptied, and only the requested one is read again for "B"; the others reload
        // on their own getters because they are empty.
        if (!Objects.equals(CachePatientData.getPatientSno(), patientSno)) {
            //不是同一个患者，重置之前请求数据信息
            patientBaseInfo = "";
            patientLis = "";
            patientEMR = "";
            patientDoctoradvice = "";
            patientInfo = "";
            patientPacsReport = "";
            patientEMRList = "";
            patientExamineList = "";
        }
    }
    public static String getPatientBaseInfo() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientBaseInfo)) {
            resetPatientData("BASEINFO");
        }
        return patientBaseInfo;
    }

    public static String getPatientLis() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientLis)) {
            resetPatientData("LIS");
        }
        return patientLis;
    }

    public static String getPatientExamineList() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientExamineList)) {
            resetPatientData("EXAMINELIST");
        }
        return patientExamineList;
    }

    public static String getPatientEMR() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientEMR)) {
            resetPatientData("EMR");
        }
        return patientEMR;
    }
    public static String getPatientEMRList() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientEMRList)) {
            resetPatientData("EMRLIST");
        }
        return patientEMRList;
    }

    public static String getPatientDoctoradvice() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientDoctoradvice)) {
            resetPatientData("DOCTORADVICE");
        }
        return patientDoctoradvice;
    }

    public static String getPatientInfo() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientInfo)) {
            resetPatientData("PATIENTINFO");
        }
        return patientInfo;
    }

    public static String getPatientPacsReport() {
        checkNeedReloadData();
        if (TextUtils.isEmpty(patientPacsReport)) {
            resetPatientData("PACSREPORT");
        }
        return patientPacsReport;
    }

    /**
     * Unlike PatientConsultationData, no reload flags exist here; after this call every getter
     * rereads its file, which is gone unless written again.
     */
    public static void cleanData() {
        patientBaseInfo = "";
        patientLis = "";
        patientEMR = "";
        patientDoctoradvice = "";
        patientInfo = "";
        patientPacsReport = "";
        patientEMRList = "";
        patientExamineList = "";
        try {
            FileTools.deleteFile(FileAccessor.PATIENTDATA_PATH);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void resetPatientData(String file) {
        String readPatientDataFromLocal = readPatientDataFromLocal(file);
        // Keys that match no case are ignored after the read; the read still updates patientSno.
        switch (file) {
            case "LIS":
                patientLis = readPatientDataFromLocal;
                break;
            case "EMR":
                patientEMR = readPatientDataFromLocal;
                break;
            case "DOCTORADVICE":
                patientDoctoradvice = readPatientDataFromLocal;
                break;
            case "PATIENTINFO":
                patientInfo = readPatientDataFromLocal;
                break;
            case "BASEINFO":
                patientBaseInfo = readPatientDataFromLocal;
                break;
            case "PACSREPORT":
                patientPacsReport = readPatientDataFromLocal;
                break;
            case "EMRLIST":
                patientEMRList = readPatientDataFromLocal;
                break;
            case "EXAMINELIST":
                patientExamineList = readPatientDataFromLocal;
                break;
        }
    }

    private static String readPatientDataFromLocal(String fileName) {
        //每次读取对应患者的数据，需要确认是否请求对应患者数据，防止旧数据缓存造成脏读
        patientSno = CachePatientData.getPatientSno();
        StringBuilder sb = new StringBuilder();
        FileReader reader = null;
        try {
            // String concatenation gives, for serial "123" and key "EMR", PATIENTDATA_PATH +
            // "123EMR.txt"; a null serial number becomes the text "null" in the name.
            reader = new FileReader(new File(FileAccessor.PATIENTDATA_PATH + patientSno + fileName + ".txt"));
            char[] buf = new char[100 * 1024];
            int num;
            while ((num = reader.read(buf)) != -1) {
                String str = new String(buf, 0, num);
                sb.append(str);
            }

        } catch (Exception e) {
            // Any read failure is logged and yields "", discarding partial text, so the next
            // getter call tries the file again.
            LogUtil.info(e);
            return "";
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception e) {
                LogUtil.info(e);
            }
        }
        return sb.toString();
    }
}
