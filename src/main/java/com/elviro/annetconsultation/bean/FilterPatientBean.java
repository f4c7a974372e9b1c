/*
 * Holds the on-off switches of the patient-list filter and answers two questions about them:
 * whether any switch is on, and how to turn them all off. A switch added as a new field only takes
 * part in either answer once it is added to both methods.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

/**
 * The patient-list filter: which nurse levels, critical levels, patient types and doctors to show.
 */
@Data
public class FilterPatientBean {
    private boolean nurseLevelOne;
    private boolean nurseLevelTwo;
    private boolean nurseLevelThree;
    private boolean nurseLevelSpecial;
    private boolean onlyTodayNew;
    private boolean bedsidPatient;
    private boolean treatmentDoctor;
    private boolean doctorCode;
    private boolean admittedDoctor;
    private boolean mine;
    private boolean patentTypeInHospital;
    private boolean patentTypeAppointmentHospital;
    private boolean criticalLevel1;
    private boolean criticalLevel2;
    private boolean criticalLevel3;

    /** True when any filter is on, so that there is something to reset. */
    public boolean isSelected() {
        // Returns true as soon as one switch is on; for example, with only criticalLevel2 set, it
        // returns true.
        return nurseLevelOne
                || nurseLevelTwo
                || nurseLevelThree
                || nurseLevelSpecial
                || onlyTodayNew
                || bedsidPatient
                || treatmentDoctor
                || doctorCode
                || admittedDoctor
                || mine
                || patentTypeInHospital
                || patentTypeAppointmentHospital
                || criticalLevel1
                || criticalLevel2
                || criticalLevel3;
    }

    /** Turns every filter off. */
    public void reSetAll() {
        // After this runs, isSelected returns false.
        nurseLevelOne = false;
        nurseLevelTwo = false;
        nurseLevelThree = false;
        nurseLevelSpecial = false;
        onlyTodayNew = false;
        bedsidPatient = false;
        treatmentDoctor = false;
        doctorCode = false;
        admittedDoctor = false;
        mine = false;
        patentTypeInHospital = false;
        patentTypeAppointmentHospital = false;
        criticalLevel1 = false;
        criticalLevel2 = false;
        criticalLevel3 = false;
    }
}
