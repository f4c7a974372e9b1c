/*
 * Three static values shared across the process, with no synchronization. Until reset runs they
 * are false, false and 0, so isBackToPatientList is false before the first reset. reset turns the
 * switch on and clears the confirmation and the type.
 */
package com.elviro.annetconsultation.util;

/**
 * 选择患者流程的开关：切换医院后（{@link #reset()}）从搜索页返回时先回到患者列表，选定患者后关闭；
 * 另记下搜索到的患者类型（0 在院，1 出院，2 门诊）和是否已确认患者。
 */
public class FeatureSwitch {
    /**
     * Cleared only by setEnabled(false); reset always sets it back to true.
     */
    private static boolean enabled;
    private static boolean patientConfirmed;
    private static int patientType;

    public static void reset() {
        enabled = true;
        patientConfirmed = false;
        patientType = 0;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static boolean isBackToPatientList() {
        return enabled;
    }

    public static void setPatientConfirmed(boolean value) {
        patientConfirmed = value;
    }

    public static boolean isPatientConfirmed() {
        return patientConfirmed;
    }

    public static void savePatientType(int type) {
        patientType = type;
    }

    public static int getPatientType() {
        return patientType;
    }
}
