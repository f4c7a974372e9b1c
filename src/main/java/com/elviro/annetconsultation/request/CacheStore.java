/*
 * A shared singleton that writes fetched text data to name.txt, in a folder chosen by type.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.utils.FileAccessor;
import com.elviro.annetconsultation.util2.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 把取到的患者资料写入本地文件 "名称.txt"，供 data.PatientData（type 1）、PatientConsultationData（2）、
 * CloudImagePatientData（3）读取。
 */
public class CacheStore {
    private static final CacheStore INSTANCE = new CacheStore();

    public static CacheStore getInstance() {
        return INSTANCE;
    }

    private static File directory(int type) {
        // Types 2 and 3 have their own folders. Any other value, including 0 and 1, uses the
        // patient data folder.
        switch (type) {
            case 2:
                return FileAccessor.getConsultationPatientDataPathName();
            case 3:
                return FileAccessor.getCloudImagePatientDataPathName();
            default:
                return FileAccessor.getPatientDataPathName();
        }
    }

    /**
     * 写入（覆盖）type 对应目录下的 name.txt；目录不可用时不写。
     */
    public boolean put(String name, String data, int type) {
        File dir = directory(type);
        // Returns false without writing when the folder is unavailable or the data is null. An
        // empty string still writes an empty file.
        if (dir == null || data == null) {
            return false;
        }
        // The stream overwrites any earlier file, and try-with-resources closes it even when the
        // write fails.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".txt"))) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            LogUtils.logExceptionMessage(e);
            return false;
        }
    }
}
