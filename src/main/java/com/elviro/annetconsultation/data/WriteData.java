/*
 * Writes one string to a text file whose folder is chosen by a type code, replacing any earlier
 * content. Types 0, 1 and 2 pick the patient, consultation and cloud-image folders, and any other
 * type writes nothing.
 */
package com.elviro.annetconsultation.data;

import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.utils.LogUtil;

import java.io.File;
import java.io.FileWriter;

/**
 * 把从CDR取回的病历数据写到本地文件，供 PatientData（type 0，按患者流水号分文件）、
 * PatientConsultationData（type 1，会诊患者）和 CloudImagePatientData（type 2，云影像患者）读取。
 * 文件名为 键名 + ".txt"，如 "LIS.txt"。
 */
public class WriteData {
    /**
     * Created eagerly when the class loads, so getInstance always returns this same object.
     */
    private static final WriteData instance = new WriteData();

    public static WriteData getInstance() {
        return instance;
    }

    public void write2SDCard(String key, String data, int type) {
        String path;
        if (type == 0) {
            // The patient serial number sits directly before the key with no separator, so serial
            // 123 and key LIS give 123LIS.txt under PATIENTDATA_PATH.
            path = FileAccessor.PATIENTDATA_PATH + CachePatientData.getPatientSno() + key + ".txt";
        } else if (type == 1) {
            path = FileAccessor.CONSULTATION_PATIENTDATA_PATH + key + ".txt";
        } else if (type == 2) {
            path = FileAccessor.CLOUD_IMAGE_PATIENTDATA_PATH + key + ".txt";
        } else {
            return;
        }
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            // The mkdirs result is not checked, so a failure here shows up only as the writer's
            // exception below.
            dir.mkdirs();
        }
        // Append is false, so each call overwrites the file, and null data leaves an empty file.
        // Any exception is logged and swallowed, so the caller gets no sign of failure.
        try (FileWriter writer = new FileWriter(file, false)) {
            writer.write(data == null ? "" : data);
        } catch (Exception e) {
            LogUtil.info(e);
        }
    }
}
