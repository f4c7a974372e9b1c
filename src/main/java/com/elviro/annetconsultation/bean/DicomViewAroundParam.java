/*
 * Holds the DICOM details shown around an image: the patient, the modality and device, the study
 * and series, the slice geometry and the window settings. All of these are kept as text except the
 * patient position, which is an array.
 */
package com.elviro.annetconsultation.bean;

import lombok.Data;

@Data
public class DicomViewAroundParam {
    private String patientName;
    private String patientGender;
    private String patientBirthDate;
    private String patientAge;
    private String patientId;
    private String modality;
    private String manufacturer;
    private String institutionName;
    private String seriesDescription;
    private String bodyPartExamined;
    private String studyDate;
    private String studyTime;
    private String contentDate;
    private String contentTime;
    private String sliceLocation;
    private String sliceThickness;
    private String rows;
    private String columns;
    /**
     * The only array field.
     */
    private String[] patientPosition;
    private String studyID;
    private String manufacturerModelName;
    private String windowWidth;
    private String windowCenter;
}
