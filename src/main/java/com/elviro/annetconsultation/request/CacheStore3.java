/*
 * Clears the current patient's fetched data: clear and reset both just call PatientData.cleanData.
 */
package com.elviro.annetconsultation.request;

import com.elviro.annetconsultation.data.PatientData;

/**
 * 当前患者已取到的资料（文件和内存）：换患者或换医院时清除，清除交给 {@link PatientData}。
 */
public class CacheStore3 {

    public static void clear() {
        PatientData.cleanData();
    }

    public static void reset() {
        PatientData.cleanData();
    }
}
